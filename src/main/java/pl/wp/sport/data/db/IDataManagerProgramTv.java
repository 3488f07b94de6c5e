package pl.wp.sport.data.db;

import java.util.List;

import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.ProgramTV;

/**
 * Interfejs dla danych wywierdzających zachowanie się managera podczas pracy z programem TV.
 */
public interface IDataManagerProgramTv {

    /**
     * Tournament passed to getEventPrograms. Each constant carries a fixed name set once in its
     * constructor, for example EURO gives "euro" from getName.
     */
    public enum TvEvent {
        EURO("euro"), NONE("");

        private String mName;

        private TvEvent(String pName) {
            mName = pName;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * Pobiera program TV relacji. Jeżeli lista relacji transmitowanych wydarzeń sportowych zostanie wywołana z parametrem <code>pUpdateData</code>, wówczas inicjowane jest zapytanie do serwera
     * 
     * @param pTvEvent
     *            identyfikator turnieju sportowego
     * @param pHandler
     *            handler wykonania szukanej metody
     * @param pUpdateData
     *            jeżeli <code>true</code> nastąpi zapytanie o aktualizację relacji
     */
    public void getEventPrograms(TvEvent pTvEvent, IDataHandler<List<ProgramTV>> pHandler, boolean pUpdateData);

    /**
     * Pobiera listę wszystkich programów TV o sporcie.
     * 
     * @param pUpdateData
     *            jeżeli {@code true} to zostanie wywołane zapytanie do serwera
     */
    public void getAllPrograms(IDataHandler<List<ProgramTV>> pHandler, boolean pUpdateData);
}
