package pl.wp.sport.data.db;

import java.util.List;

import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.queue.QueuesList;
import pl.wp.sport.data.model.results.Table;

/**
 * Interfejs dla danych wywierdzających zachowanie się managera podczas pracy wynikami (ale nie relacjami!). Całość odbywa się na podstawie ramowego kalendarza rozgrywek sportowych.
 */
public interface IDataManagerResult {

    /**
     * Zwraca liste wszystkich transmisji do momentu wywołania metody z parametrem <code>pUpdateData</code>, wówczas inicjowane jest zapytanie do serwera
     * 
     * @param pHandler
     *            handler wykonania szukanej metody
     * @param pUpdateData
     *            jeżeli <code>true</code> nastąpi zapytanie o aktualizację relacji
     */
    public void getEventsList(IDataHandler<List<ResultUniversal>> pHandler, boolean pUpdateData);

    /**
     * Pobiera informację o kolejnych listach startowych transmisji i zawodów sportowych na daną dyscyplinę.
     *
     * @param pEnumLeague
     *            identyfikator turnieju sportowego
     * @param pHandler
     *            handler wykonania szukanej metody
     * @param pUpdateData
     *            jeżeli <code>true</code> nastąpi zapytanie o aktualizację listy
     */
    public void getQueuesList(EnumLeague pEnumLeague, IDataHandler<QueuesList> pHandler, boolean pUpdateData);

    /**
     * Pobiera informację o kolejnej liście startowej transmisji i zawodów sportowych
     * 
     * @param pEnumLeague
     *            identyfikator turnieju sportowego
     * @param position
     *            pozycja kolejki dla danej dyscypliny
     * @param pHandler
     *            handler wykonania szukanej metody
     * @param pUpdateData
     *            jeżeli <code>true</code> nastąpi zapytanie o aktualizację relacji
     */
    public void getQueue(EnumLeague pEnumLeague, int position, IDataHandler<List<ResultUniversal>> pHandler, boolean pUpdateData);

    /**
     * Pobiera informację o wyniku tabelarycznym dla danej dyscypliny
     * 
     * @param pEnumLeague
     *            identyfikator turnieju sportowego
     * @param pGroup
     *            nazwa grupowa np. A dla danej dyscykliny
     * @param pHandler
     *            handler wykonania szukanej metody
     * @param pUpdateData
     *            jeżeli <code>true</code> nastąpi zapytanie o aktualizację relacji
     */
    public void getTable(EnumLeague pEnumLeague, Table.EnumGroup pGroup, IDataHandler<Table> pHandler, boolean pUpdateData);
}
