/*
 * Builds the Formula 1 constructors' standings from the teams group of the table: a header, one
 * F1GroupResultCell per team and a trailing blank cell. Nothing is built while the fragment is not
 * attached. With no table yet, a progress or no-connection cell is shown, and an empty teams list
 * yields an empty list.
 */
package pl.wp.sport.fragment.table;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.F1GroupResultCell;
import pl.wp.sport.cells.NoConnectionCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.TableHeaderF1GroupCell;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.data.model.results.Table;

/**
 * Zajmuje się logiką tabel Formuły 1 (konstruktorzy)
 */

public class FragmentTableF1Group extends AFragmentTable {
    /**
     * Besides packing the league under "League" and retaining the instance, this sends an
     * analytics screen name and a log line each time it is called, at creation and not when the
     * screen is shown.
     */
    public static FragmentTableF1Group newInstance(EnumLeague league){
        FragmentTableF1Group fragment = new FragmentTableF1Group();

        Bundle bundle = new Bundle();
        bundle.putSerializable("League", league);

        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);

        AnalyticsHelper.analSendScreenName(7, "wyniki_tabela");
        Log.d("FragmentTableF1Group", "SendGemiusRequestPartial(): wyniki_tabela");

        return fragment;
    }


    @Override
    protected Table.EnumGroup getGroup() {
        return Table.EnumGroup.teams;
    }

    /**
     * Zarządza danymi na liście.
     *
     * @return Dane do prezentacji na liście.
     */
    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> cells = new ArrayList<IXdCell>();

        // When detached, an empty list is returned.
        if (isAdded()) {
            if (getTable() == null) {
                // NoConnectionCell appears only when the device is offline and a load has already
                // finished; otherwise a progress cell is shown.
                if(!ApplicationSport.isNetworkConnected() && getDataLoaded()){
                    cells.add(new NoConnectionCell());
                } else {
                    cells.add(new ProgressCell());
                }
            } else if (getTable().getTeams() != null && getTable().getTeams().size() > 0) {
                //nagłówek
                cells.add(new TableHeaderF1GroupCell());

                //rekordy
                for (Score score : getTable().getTeams()) {
                    cells.add(new F1GroupResultCell(score));
                }

                //na końcu listy pusta komórka
                cells.add(new BlankCell());
            }
        }

        return cells;
    }
}
