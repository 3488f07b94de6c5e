/*
 * Lists ski-jumping team standings for EnumLeague.sj from the base class's teams table. getData
 * shows a spinner or no-connection cell until the table exists, then a header, one row per team
 * and a closing BlankCell.
 */
package pl.wp.sport.fragment.table;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.NoConnectionCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.ResultSkijumpGroupCell;
import pl.wp.sport.cells.TableHeaderSkijumpGroupCell;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.data.model.results.Table;

public class FragmentTableSkijumpTableGroup extends AFragmentTable {

	@Override
	protected Table.EnumGroup getGroup() {
		return Table.EnumGroup.teams;
	}

	/**
	 * The league is fixed to EnumLeague.sj. Each call also sends an analytics screen name and
	 * writes a debug log line, so both fire when the fragment is created rather than when it is
	 * shown.
	 */
	public static FragmentTableSkijumpTableGroup newInstance() {
		FragmentTableSkijumpTableGroup f = new FragmentTableSkijumpTableGroup();
		Bundle args = new Bundle();
		args.putSerializable("League", EnumLeague.sj);
		f.setArguments(args);
		f.setRetainInstance(true);
		AnalyticsHelper.analSendScreenName(7,"wyniki");
		Log.d("FragmentTableSkijumpTab","sendGemiusRequestPartial() : wyniki");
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
				// A loaded table with no teams yields an empty list, with no closing BlankCell.
				if (getTable().getTeams() != null && getTable().getTeams().size() > 0) {
					cells.add(new TableHeaderSkijumpGroupCell());
					for (Score s : getTable().getTeams()) {
						cells.add(new ResultSkijumpGroupCell(s));
					}
					cells.add(new BlankCell());
				}
			}
		}
		return cells;
	}
}
