/*
 * Contract for results data: the event list, a league's queues, the results of one queue, and a
 * league table for a group; all methods may throw any Exception.
 */
package pl.wp.sport.data.provider;

import java.util.List;

import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.queue.QueuesList;
import pl.wp.sport.data.model.results.Table;

public interface IDataProviderResult {

    public List<ResultUniversal> downloadEventList() throws Exception;
    public QueuesList downloadQueuesList(EnumLeague league) throws Exception;
    public List<ResultUniversal> downloadResultsList(EnumLeague league, int queue) throws Exception;
    public Table downloadTable(EnumLeague league, Table.EnumGroup group) throws Exception;
}
