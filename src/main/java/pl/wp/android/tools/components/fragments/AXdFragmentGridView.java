/*
 * Fragment whose whole view is an XdGridView, built with this fragment as its data provider and
 * getColumns() as the column count, then handed to the subclass's init for setup.
 */
package pl.wp.android.tools.components.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.wp.android.tools.components.IListDataProvider;
import pl.wp.android.tools.components.XdGridView;

public abstract class AXdFragmentGridView extends AXdFragment implements IListDataProvider {
	private XdGridView mGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mGridView = new XdGridView(getActivity(), inflater, this, getColumns());
		init(mGridView);
		return mGridView;
	}

	/**
	 * mGridView is set only in onCreateView, so this must not run before the view exists.
	 */
	public void reloadData() {
		mGridView.reloadData();
	}

	protected abstract void init(XdGridView grid);

	public abstract int getColumns();

}
