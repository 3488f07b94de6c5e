/*
 * Builds the Formula 1 drivers' standings from the drivers group of the table: a header, one
 * F1SoloResultCell per driver and a trailing blank cell. Nothing is built while the fragment is
 * not attached. With no table yet, a progress or no-connection cell is shown, and an empty drivers
 * list yields an empty list.
 */
package pl.wp.sport.fragment.table;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.F1SoloResultCell;
import pl.wp.sport.cells.NoConnectionCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.TableHeaderF1SoloCell;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.data.model.results.Table;

/**
 * Zajmuje się logiką tabel Formuły 1 (kierowcy)
 */

public class FragmentTableF1Solo extends AFragmentTable {
    /**
     * Besides packing the league under "League" and retaining the instance, this sends an
     * analytics screen name and a log line on every call, at creation rather than at display.
     */
    public static FragmentTableF1Solo newInstance(EnumLeague league){
        FragmentTableF1Solo fragment = new FragmentTableF1Solo();

        Bundle bundle = new Bundle();
        bundle.putSerializable("League", league);

        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);

        AnalyticsHelper.analSendScreenName(7, "wyniki_tabela");
        Log.d("FragmentTableF1Solo", "SendGemiusRequestPartial(): wyniki_tabela");


        return fragment;
    }

    @Override
    protected Table.EnumGroup getGroup() {
        // Selects the drivers group, which getData reads through getDrivers.
        return Table.EnumGroup.drivers;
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
                // NoConnectionCell appears only when offline after a finished load; otherwise a
                // progress cell is shown.
                if(!ApplicationSport.isNetworkConnected() && getDataLoaded()){
                    cells.add(new NoConnectionCell());
                } else {
                    cells.add(new ProgressCell());
                }
            } else if (getTable().getDrivers() != null && getTable().getDrivers().size() > 0) {
                //nagłówek
                cells.add(new TableHeaderF1SoloCell());
                //rekordy
                for (Score score : getTable().getDrivers()) {
                    cells.add(new F1SoloResultCell(score));
                }
                //na końcu listy pusta komórka
                cells.add(new BlankCell());
            }
        }

        return cells;
    }
}
