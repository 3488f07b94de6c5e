/*
 * Declares the data operations behind the Rio 2016 screens. Disciplines, events for a day, the
 * general and multi medal tables and video materials are each requested with a handler that
 * receives the resulting list. The chosen discipline ids and the selected discipline id are read
 * and written directly.
 */
package pl.wp.sport.data.db;

import java.util.List;

import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Medal;
import pl.wp.sport.data.model.rio2016.EventRio;
import pl.wp.sport.data.model.rio2016.RioDiscipline;

public interface IDataManagerRio2016
{
    void getDisciplines(IDataHandler<List<RioDiscipline>> iDataHandler, boolean forced);

    void getEventsForDay(IDataHandler<List<EventRio>> iDataHandler, long timestampInMillis, boolean forced);

    void getMedalsGeneral(IDataHandler<List<Medal>> iDataHandler, boolean forced);

    void getMedalsMulti(IDataHandler<List<Medal>> iDataHandler, boolean forced);

    void getRioVideoBox(IDataHandler<List<Material>> iDataHandler, boolean forced);

    /**
     * Unlike the other loaders, this one also receives a material data manager plus a category id
     * and page number.
     */
    void getVideoMaterialsForRio(IDataHandler<List<Material>> iDataHandler, boolean forced, IDataManagerMaterial iDataManagerMaterial, long categoryId, int page);

    long getSelectedRioDisciplineId();

    List<Long> getChosenDisciplines();

    void updateChosenDisciplines(List<Long> chosenDisciplinesList);

    void setSelectedRioDisciplineId(RioDiscipline discipline);
}
