/*
 * Contract for Rio 2016 data: two medal tables, the events of a day, the disciplines, and two sets
 * of video materials, one of them paged by category; every method may throw any Exception.
 */
package pl.wp.sport.data.provider;

import java.util.List;
import java.util.Set;

import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Medal;
import pl.wp.sport.data.model.rio2016.EventRio;
import pl.wp.sport.data.model.rio2016.RioDiscipline;

public interface IDataProviderRio2016 {
    public List<Medal> downloadMedalsGeneral() throws Exception;
    public List<Medal> downloadMedalsMulti() throws Exception;
    public List<EventRio> downloadEventsForDay(long day) throws Exception;
    public List<RioDiscipline> downloadDiscipline() throws Exception;
    public Set<Material> downloadRioVideoBox() throws Exception;
    public Set<Material> downloadVideoMaterialsForRio(long categoryId, int page) throws Exception;
}
