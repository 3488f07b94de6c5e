/*
 * Shows a Rio medal table in one of two forms, chosen by an integer argument, refreshed by
 * pull-to-refresh and without pagination. onTopPageUpdate asks the Rio 2016 manager for general or
 * multi-medalist data and hands it mDataHandler. The handler stores the list in mMedals and
 * reloads, and getData turns mMedals into header and row cells. mMedals stays null until the first
 * non-null response.
 */
package pl.wp.sport.fragment.table;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.EmptyListCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.RioResultCell;
import pl.wp.sport.cells.TableHeaderRioCell;
import pl.wp.sport.components.AutoRefreshFragmentList;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Medal;
import pl.wp.sport.util.DisplayUtils;

public class FragmentTableRioMedal extends AutoRefreshFragmentList {

	private static final String KEY_TYPE = "KEY_TYPE";

	private enum TableType {

		GENERAL, MULTIMEDALISTS;

	}

	private List<Medal> mMedals;

	/**
	 * The type is stored as a plain int; FragmentTableRioPager passes its page position here.
	 */
	public static FragmentTableRioMedal newInstance(int type) {
		FragmentTableRioMedal f = new FragmentTableRioMedal();
		Bundle b = new Bundle();
		b.putInt(KEY_TYPE, type);
		f.setArguments(b);
		return f;
	}

	private TableType getTableType() {
		Bundle args = getArguments();
		// 0 maps to GENERAL and any other value to MULTIMEDALISTS.
		switch (args.getInt(KEY_TYPE)) {
			case 0:
				return TableType.GENERAL;
			default:
				return TableType.MULTIMEDALISTS;
		}
	}

	@Override
	protected void onNewPageUpdate(int page) {
		// no pagination support
	}

	@Override
	protected void onTopPageUpdate(boolean forceUpdate) {
		// Both branches pass mDataHandler, so each response lands in onData or onError below.
		switch (getTableType()) {
			case GENERAL:
				ApplicationSport.getRio2016Manager().getMedalsGeneral(mDataHandler, true);
				break;
			case MULTIMEDALISTS:
				ApplicationSport.getRio2016Manager().getMedalsMulti(mDataHandler, true);
				break;
		}
	}

	@Override
	protected boolean isPullToRefreshEnabled() {
		return true;
	}

	@Override
	protected boolean isPaginationEnabled() {
		return false;
	}

	@Override
	public ArrayList<IXdCell> getData() {
		ArrayList<IXdCell> result = new ArrayList<>();
		if (isAdded()) {
			// Null means nothing has arrived yet and gives a 24 dp spacer above a spinner; an
			// empty list gives the same spacer above a no-data message.
			if (mMedals == null) {
				result.add(new BlankCell((int) DisplayUtils.dpToPx(24.0F)));
				result.add(new ProgressCell());
			} else if (mMedals.isEmpty()) {
				result.add(new BlankCell((int) DisplayUtils.dpToPx(24.0F)));
				result.add(new EmptyListCell(getResources(), EmptyListCell.EmptyListType.NO_DATA_UNIVERSAL));
			} else {
				TableType type = getTableType();
				// The first column header reads "Kraj" for GENERAL and "Zawodnik" otherwise, and
				// each row is told whether it is a multi-medalist row.
				result.add(new TableHeaderRioCell(type == TableType.GENERAL ? "Kraj" : "Zawodnik"));
				for (Medal medal : mMedals) {
					result.add(new RioResultCell(medal, type == TableType.MULTIMEDALISTS));
				}
			}
			result.add(new BlankCell());
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Results that arrive after the fragment is detached are dropped.
	 */
	private IDataHandler<List<Medal>> mDataHandler = new IDataHandler<List<Medal>>() {

		@Override
		public void onData(List<Medal> data, Source source) {
			// A null result is ignored and the previous list is kept.
			if (data != null) {
				if (isAdded()) {
					mMedals = data;
					reloadData();
					setLoadingData(false);
				}
			}
		}

		@Override
		public void onError(Exception ex, Source source) {
			// mMedals is left as it was, so the list rebuilt after an error still shows the
			// spinner if no data arrived earlier.
			if (isAdded()) {
				setLoadingData(false);
				reloadData();
			}
		}

	};

}
