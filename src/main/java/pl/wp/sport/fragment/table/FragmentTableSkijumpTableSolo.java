/*
 * Lists individual ski-jumping standings for EnumLeague.sj. Unlike the other AFragmentTable
 * screens here, it selects the jumpers group and reads getJumpers. It builds a header, one row per
 * jumper and a closing BlankCell, and shows a spinner or no-connection cell before the table
 * exists.
 */
package pl.wp.sport.fragment.table;

import android.os.Bundle;

import java.util.ArrayList;

import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.NoConnectionCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.ResultSkijumpSoloCell;
import pl.wp.sport.cells.TableHeaderSkijumpSoloCell;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.data.model.results.Table;

public class FragmentTableSkijumpTableSolo extends AFragmentTable {

	/**
	 * This is the only fragment in this package whose group is jumpers rather than teams.
	 */
	@Override
	protected Table.EnumGroup getGroup() {
		return Table.EnumGroup.jumpers;
	}

	public static FragmentTableSkijumpTableSolo newInstance() {

		FragmentTableSkijumpTableSolo f = new FragmentTableSkijumpTableSolo();
		Bundle args = new Bundle();
		args.putSerializable("League", EnumLeague.sj);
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
				// An empty or null jumper list leaves the cell list empty.
				if (getTable().getJumpers() != null && getTable().getJumpers().size() > 0) {
					cells.add(new TableHeaderSkijumpSoloCell());
					for (Score s : getTable().getJumpers()) {
						cells.add(new ResultSkijumpSoloCell(s));
					}
					cells.add(new BlankCell());
				}
			}
		}
		return cells;
	}
}
