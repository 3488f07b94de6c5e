/*
 * Contract for downloading the TV schedule of one sports event, which may throw any Exception.
 */
package pl.wp.sport.data.provider;

import java.util.List;

import pl.wp.sport.data.db.IDataManagerProgramTv;
import pl.wp.sport.data.model.ProgramTV;

public interface IDataProviderProgramTv {
    public List<ProgramTV> downloadProgramTvForEvent(IDataManagerProgramTv.TvEvent event) throws Exception;
}
