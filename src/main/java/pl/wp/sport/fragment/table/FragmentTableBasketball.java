/*
 * Builds the basketball standings list from the table requested as the teams group. A non-empty
 * flat teams list gives a header, one row per team, the legend and a trailing blank cell. Only
 * when that list is missing or empty does the groups map take over: each group gets a spacer
 * carrying its name, then its rows, with the same header, legend and blank cell. While no table
 * exists a progress or no-connection cell is shown. A table with neither teams nor groups yields
 * an empty list.
 */
package pl.wp.sport.fragment.table;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.BasketballResultCell;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.LegendHeaderCell;
import pl.wp.sport.cells.MatchResultSpacerCell;
import pl.wp.sport.cells.NoConnectionCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.ResultLegendItemCell;
import pl.wp.sport.cells.TableHeaderBasketballCell;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.data.model.results.Table;

/**
 * Widok tabeli dla koszykówki
 */
public class FragmentTableBasketball extends AFragmentTable {

    /**
     * The league goes under "League", the key AFragmentTable reads, and the fragment is retained
     * across configuration changes.
     */
    public static FragmentTableBasketball newInstance(EnumLeague league) {
        FragmentTableBasketball fragment = new FragmentTableBasketball();

        Bundle bundle = new Bundle();
        bundle.putSerializable("League", league);

        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Zarządza danymi na liście.
     *
     * @return Dane do prezentacji na liście.
     */
    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> cells = new ArrayList<IXdCell>();

        // With no table yet, NoConnectionCell appears only when the device is offline and a load
        // has already finished; in every other case a progress cell is shown.
        if (getTable() == null) {
            if(!ApplicationSport.isNetworkConnected() && getDataLoaded()){
                cells.add(new NoConnectionCell());
            } else {
                cells.add(new ProgressCell());
            }
        } else if (getTable().getTeams() != null && getTable().getTeams().size() > 0) {
            //nagłówek
            cells.add(new TableHeaderBasketballCell());
            //rekordy
            for (Score score : getTable().getTeams()) {
                cells.add(new BasketballResultCell(score));
            }

            //legenda
            cells.addAll(getLegend());
            //na końcu listy pusta komórka
            cells.add(new BlankCell());
        } else if (getTable().getGroups() != null && getTable().getGroups().size() > 0) {
            //nagłówek
            cells.add(new TableHeaderBasketballCell());
            //rekordy
            for (Map.Entry<String, List<Score>> item : getTable().getGroups().entrySet()) {
                // Groups appear in the iteration order of the map returned by getGroups.
                cells.add(new MatchResultSpacerCell(item.getKey()));

                for (Score score : item.getValue()) {
                    cells.add(new BasketballResultCell(score));
                }
            }

            //legenda
            cells.addAll(getLegend());
            //na końcu listy pusta komórka
            cells.add(new BlankCell());
        }

        return cells;
    }

    /**
     * The legend is a header followed by two entries explaining the column abbreviations "M" and
     * "B".
     */
    private ArrayList<IXdCell> getLegend() {
        ArrayList<IXdCell> cells = new ArrayList<IXdCell>();

        //1. nagłówek legendy
        cells.add(new LegendHeaderCell());
        cells.add(new ResultLegendItemCell(0, "M", "rozegrane mecze", R.color.BLACK));
        cells.add(new ResultLegendItemCell(0, "B", "wygrane-przegrane mecze", R.color.BLACK));

        return cells;
    }

    @Override
    protected Table.EnumGroup getGroup() {
        // The teams group is requested even when the groups map ends up being rendered.
        return Table.EnumGroup.teams;
    }
}
