/*
 * Fragment whose view is an XdList fed by this fragment as its data provider; onCreateView builds
 * the list, lets the subclass configure it in init, then loads the data once.
 */
package pl.wp.android.tools.components.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.wp.android.tools.components.IListDataProvider;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;

public abstract class AXdFragmentList extends AXdFragment implements IListDataProvider {
	protected XdList mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = new XdList(getActivity(), inflater, this);
		init(mList);
		reloadData();
		return mList;
	}

	public void reloadData() {
		if (mList != null)
			mList.reloadData();
	}

	/**
	 * Reloads first so the selection refers to the new data; both steps are skipped before
	 * onCreateView.
	 */
	public void reloadData(int selectPosition) {
		if (mList != null) {
			mList.reloadData();
			mList.setSelection(selectPosition);
		}
	}

	protected abstract void init(XdList list);

	/**
	 * Child views are indexed from the first visible position, so visible positions 5 to 8 map to
	 * children 0 to 3; needs mList to exist and every visible item to be an IXdCell.
	 */
	protected void updateVisibleCells() {
		int first = mList.getFirstVisiblePosition();
		int last = mList.getLastVisiblePosition();

		IXdCell cell;
		for (int i = first; i <= last; i++) {
			cell = (IXdCell) mList.getItemAtPosition(i);
			cell.updateViewAndData(mList.getChildAt(i - first));
		}
	}

}
