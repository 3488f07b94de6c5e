/*
 * Shared base for league-table fragments. It asks the result manager for the Table of the league
 * stored under "League" and of the group chosen by the subclass, keeps the result in mTable and
 * redraws the list. Subclasses build their cells in getData from getTable and getDataLoaded.
 * Automatic updates, pagination and pull-to-refresh are all off, and the page-update callbacks
 * request data with the cache invalidated.
 */
package pl.wp.sport.fragment.table;

import android.view.View;
import android.widget.AdapterView;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.components.AutoRefreshFragmentList;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.results.Table;

/**
 * Zajmuje się logiką tabel.
 */

abstract public class AFragmentTable extends AutoRefreshFragmentList {
    /**
     * Stays null until the first onData call.
     */
    private Table mTable;
    /**
     * Set true on the first delivery and never cleared, so subclasses can tell "still loading"
     * apart from "a load has already finished".
     */
    private boolean mDataLoaded;

    /**
     * Chooses which part of the table is requested, such as teams or drivers.
     */
    protected abstract Table.EnumGroup getGroup();

    /**
     * Liga dla której są wyniki.
     * Bundle : "League"
     */
    protected EnumLeague getLeague() {
        return (EnumLeague) getArguments().getSerializable("League");
    }

    @Override
    public boolean isAutoUpdate() {
        return false;
    }

    protected Table getTable() {
        return mTable;
    }

    protected boolean getDataLoaded() {
        return mDataLoaded;
    }

    protected void updateData(boolean invalidateCache) {
        ApplicationSport.getResultManager().getTable(getLeague(), getGroup(), mDataHandler, invalidateCache);
    }

    /**
     * Co się ma stać po pobraniu nowej strony.
     */
    @Override
    protected void onNewPageUpdate(int pageNumber) {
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
     * Operacje po wybraniu komórki.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * onData stores the table before the list is redrawn, so getData sees it; on error the
     * previous table stays and a snackbar appears only while the fragment is visible.
     */
    protected IDataHandler<Table> mDataHandler = new IDataHandler<Table>() {
        @Override
        public void onData(Table data, Source source) {
            mTable = data;
            mDataLoaded = true;
            if (isAdded()) mList.reloadData();
        }

        @Override
        public void onError(Exception e, Source source) {
            if (isVisible()) {
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_TABLE_RESULTS));
            }
        }
    };
}
