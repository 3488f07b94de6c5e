/*
 * Shows speedway league standings for the league passed to newInstance. getData falls back to a
 * spinner or no-connection cell while the table is null. Once teams are present it emits a header,
 * one row per team, a fixed legend and a closing BlankCell.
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
import pl.wp.sport.cells.ResultSpeedwayCell;
import pl.wp.sport.cells.TableHeaderSpeedwayCell;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.data.model.results.Table;

public class FragmentTableSpeedway extends AFragmentTable {

	@Override
	protected Table.EnumGroup getGroup() {
		return Table.EnumGroup.teams;
	}

	/**
	 * Stores the league under the "League" argument key and keeps the instance across
	 * configuration changes.
	 */
	public static FragmentTableSpeedway newInstance(EnumLeague league) {

		FragmentTableSpeedway f = new FragmentTableSpeedway();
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
				// Spinner while online or before the first load completes; otherwise the
				// no-connection cell.
				if (ApplicationSport.isNetworkConnected() || !getDataLoaded())
					cells.add(new ProgressCell());
				else cells.add(new NoConnectionCell());
			} else {
				// The legend and spacer appear only with at least one team; a table with no teams
				// produces no cells.
				if (getTable().getTeams() != null && getTable().getTeams().size() > 0) {
					cells.add(new TableHeaderSpeedwayCell());
					for (Score s : getTable().getTeams()) {
						// Every row receives the total team count.
						cells.add(new ResultSpeedwayCell(s, getTable().getTeams().size()));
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
		// The coloured items carry the fixed position labels "1", "7" and "8" for every speedway
		// league; the last three items are column keys with drawable 0.
		cells.add(new ResultLegendItemCell(R.drawable.background_circle_green, "1", "awans do play-off", R.color.COLOR_WHITE));
		cells.add(new ResultLegendItemCell(R.drawable.background_circle_drop_playoff, "7", "baraż o utrzymanie", R.color.COLOR_WHITE));
		cells.add(new ResultLegendItemCell(R.drawable.background_circle_drop, "8", "spadek", R.color.COLOR_WHITE));
		cells.add(new ResultLegendItemCell(0, "M", "rozegrane mecze", R.color.BLACK));
		cells.add(new ResultLegendItemCell(0, "P", "punkty", R.color.BLACK));
		cells.add(new ResultLegendItemCell(0, "±", "bilans punktów biegowych", R.color.BLACK));
		return cells;
	}
}
