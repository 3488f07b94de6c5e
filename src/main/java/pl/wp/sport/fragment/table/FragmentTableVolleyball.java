/*
 * Shows volleyball league standings for the league passed to newInstance. While the table is null
 * it shows a spinner or no-connection cell. With teams present it adds a header, one row per team,
 * a legend of column keys and a closing BlankCell. Unlike the football and speedway tables, rows
 * receive only their Score and the legend has no coloured position markers.
 */
package pl.wp.sport.fragment.table;

import android.os.Bundle;

import java.util.ArrayList;

import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.LegendHeaderCell;
import pl.wp.sport.cells.NoConnectionCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.ResultLegendItemCell;
import pl.wp.sport.cells.ResultVolleyballCell;
import pl.wp.sport.cells.TableHeaderVolleyballCell;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.data.model.results.Table;

public class FragmentTableVolleyball extends AFragmentTable {

    @Override
    protected Table.EnumGroup getGroup() {
        return Table.EnumGroup.teams;
    }

    /**
     * Stores the league under the "League" argument key and keeps the instance across
     * configuration changes.
     */
    public static FragmentTableVolleyball newInstance(EnumLeague league) {
        FragmentTableVolleyball f = new FragmentTableVolleyball();
        Bundle args = new Bundle();
        args.putSerializable("League", league);
        f.setArguments(args);
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> cells = new ArrayList<IXdCell>();
        if (isAdded()) {
            if (getTable() == null) {
                // Spinner while online or before the first load finishes; otherwise the
                // no-connection cell.
                if (ApplicationSport.isNetworkConnected() || !getDataLoaded())
                    cells.add(new ProgressCell());
                else cells.add(new NoConnectionCell());
            } else {
                // Without teams nothing is shown, not even the legend.
                if (getTable().getTeams() != null && getTable().getTeams().size() > 0) {
                    cells.add(new TableHeaderVolleyballCell());
                    for (Score s : getTable().getTeams()) {
                        cells.add(new ResultVolleyballCell(s));
                    }
                    cells.addAll(getLegend());
                    cells.add(new BlankCell());
                }
            }
        }
        return cells;
    }

    private ArrayList<IXdCell> getLegend() {
        ArrayList<IXdCell> cells = new ArrayList<IXdCell>();
        cells.add(new LegendHeaderCell());
        // All three items use drawable 0, so they only explain the M, S and P column letters.
        cells.add(new ResultLegendItemCell(0, "M", "wygrane-przegrane mecze", R.color.BLACK));
        cells.add(new ResultLegendItemCell(0, "S", "zdobyte-stracone sety", R.color.BLACK));
        cells.add(new ResultLegendItemCell(0, "P", "punkty", R.color.BLACK));
        return cells;
    }

}
