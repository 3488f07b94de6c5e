package pl.wp.sport.fragment.schedule;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.EmptyListCell;
import pl.wp.sport.cells.MatchResultCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.ScheduleDateCell;
import pl.wp.sport.components.AutoRefreshFragmentList;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Discipline;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.util.CategoryFormatter;

/**
 * Fragment pokazujący listę wyników
 */
public class FragmentSchedule extends AutoRefreshFragmentList {

    /**
     * Stays null until the first response arrives, which getData() shows as a progress cell.
     * Sorted in place there.
     */
    private List<ResultUniversal> mResultList;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AnalyticsHelper.analSendScreenName(7, "wyniki_terminarz");
        mLog.d("wyniki_terminarz");

    }

    /**
     * Tworzy fragment z pokazujący wyniki
     *
     * @param league     Liga
     * @param queueId    ID kolejki
     */
    public static FragmentSchedule newInstance(EnumLeague league, int queueId, Discipline discipline) {
        FragmentSchedule fragment = new FragmentSchedule();

        Bundle bundle = new Bundle();
        // Keys must match the getters below. A missing "QueueId" reads back as 0.
        bundle.putSerializable("League", league);
        bundle.putInt("QueueId", queueId);
        bundle.putSerializable("Discipline", discipline);

        fragment.setArguments(bundle);
        // Retaining the instance keeps mResultList across configuration changes, so the list is
        // not shown empty until the next fetch.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Czy zezwolić na uruchamianie live po kliknięciu w komórkę
     */
    protected boolean canStartLive() {
        return true;
    }

    /**
     * Zwraca ligę którą pokazuje ten widok.
     */
    public EnumLeague getLeague() {
        return (EnumLeague) getArguments().getSerializable("League");
    }

    /**
     * Pobiera ID kolejki.
     */
    public int getQueueId() {
        return getArguments().getInt("QueueId");
    }


    /**
     * Dyscypliny  w rio
     */
    public Discipline getDiscipline() {
        return (Discipline) getArguments().getSerializable("Discipline");
    }

    /**
     * Ponowne ładowanie fragmentu.
     */
    protected void updateData(boolean invalidateCache) {
        // The result comes back through mDataHandler, which stores it and reloads the list.
        ApplicationSport.getResultManager().getQueue(getLeague(), getQueueId(), mDataHandler, invalidateCache);
    }

    /**
     * Czy odświeżenie z cache, a prosić serwer o nowe dane
     */
    @Override
    protected boolean alwaysUpdateOnResume() {
        return true;
    }

    /**
     * Operacje po wybraniu komórki.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (canStartLive()) {
            // An item may be an IXdCell or a View. The View check runs second, so its tag wins
            // when an item is both.
            Object item = parent.getItemAtPosition(position);
            Object tag = null;

            if (item instanceof IXdCell) {
                tag = ((IXdCell) item).getTag();
            }

            if (item instanceof View) {
                tag = ((View) item).getTag();
            }

            if ((tag != null) && (tag instanceof ResultUniversal)) {
                ResultUniversal result = ((ResultUniversal) tag);

                // A live id of 0 means the match has no live view, so the click does nothing.
                if (result.getLiveId() != 0) {
                    ActivityLive.start(this.getActivity(), result.getLiveId());
                }
            }
        }
    }

    /**
     * definiujemy jakie eventy mogą być zarejestrowene
     * @return EnumSet jakie z obslugiwanych eventow jestesmy zarejestrowani.
     */
    @Override
    public EnumSet getHandledEvents() {
        return EnumSet.of(
                ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED,
                ADataManager.EnumEvent.ALARM_CHANGED
        );
    }

    /**
     * definiujemy logike
     *
     * @param event enum typu eventu
     * @param data  - przekazywana dana. Jest typowana. Patrz dokumentacja sekcji Eventy DataManagera
     */
    @Override
    public void onIncomingEvent(Enum event, Object data) {
        super.onIncomingEvent(event, data);
        // The cast assumes only ADataManager events arrive, as getHandledEvents() declares.
        // CONNECTION_STATUS_CHANGED is left to the superclass.
        ADataManager.EnumEvent evt = (ADataManager.EnumEvent) event;
        switch (evt) {
            case ALARM_CHANGED:
                reloadData();
                break;
        }
    }

    /**
     * Co się ma stać po pobraniu nowej strony.
     */
    @Override
    protected void onNewPageUpdate(int pageNumber) {
        // Pagination and pull-to-refresh are both disabled. When these hooks do fire, they always
        // skip the cache.
        updateData(true);
    }

    /**
     * Co się ma stać po pobraniu danych z góry
     */
    @Override
    protected void onTopPageUpdate(boolean newTop) {
        updateData(true);
    }

    /**
     * Czy włączyć paginację strony.
     */
    @Override
    protected boolean isPaginationEnabled() {
        return false;
    }

    /**
     * Czy włączyć przyciąganie danych z góry.
     */
    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    /**
     * Zarządza danymi na liście.
     *
     * @return Dane do prezentacji na liście.
     */
    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> cells = new ArrayList<IXdCell>();

        // getResources() and getFragmentManager() below need an attached fragment. A detached one
        // gets an empty list.
        if (isAdded()) {
            if (mResultList == null) {
                cells.add(new ProgressCell());
            } else if (mResultList.size() > 0) {
                Discipline discipline = getDiscipline();
                // Sorting makes results of one day adjacent, so each day gets a single header.
                // Order follows ResultUniversal's compareTo.
                Collections.sort(mResultList);

                Calendar calendar = Calendar.getInstance();
                int lastDay = -1;

                for (ResultUniversal item : mResultList) {
                    calendar.setTimeInMillis(item.getTimestampMillis());

                    // The year and day of year are compared, so each calendar day gets its own
                    // header.
                    int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                    if (day != lastDay) {
                        //nagłówek oddzielający w nowym dniu;
                        cells.add(new ScheduleDateCell(item.getTimestampMillis()));
                        lastDay = day;
                    }


                    boolean isSoloRace = CategoryFormatter.isSoloRace(discipline);
                    cells.add(new MatchResultCell(getFragmentManager(), item, isSoloRace, discipline));
                }

                //na końcu listy pusta komórka
                cells.add(new BlankCell());
            } else {
                // An empty list, as opposed to null, means the server returned no results.
                cells.add(new EmptyListCell(getResources(), EmptyListCell.EmptyListType.NO_DATA_UNIVERSAL));
            }
        }

        return cells;
    }

    private final IDataHandler<List<ResultUniversal>> mDataHandler = new IDataHandler<List<ResultUniversal>>() {

        @Override
        public void onData(List<ResultUniversal> data, Source source) {
            // Stored even when detached, so the next getData() after re-attaching shows it.
            mResultList = data;
            if (isAdded()) {
                mList.reloadData();
            }
        }

        @Override
        public void onError(Exception e, Source source) {
            // On error mResultList is left as it was. If the first load fails, the progress cell
            // stays.
            if (isVisible()) {
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_QUEUES_EVENTS));
            }
        }
    };
}
