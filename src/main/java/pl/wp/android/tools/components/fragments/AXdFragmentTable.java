/*
 * Fragment whose view is an XdTable, built anew on each onCreateView with this fragment as its
 * table data provider and the subclass's getColumnMinHeight() value.
 */
package pl.wp.android.tools.components.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.wp.android.tools.components.ITableDataProvider;
import pl.wp.android.tools.components.XdTable;

public abstract class AXdFragmentTable extends AXdFragment implements ITableDataProvider {

	private XdTable mTableLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		mTableLayout = new XdTable(activity, inflater, this, getColumnMinHeight());

		return mTableLayout;
	}

	public abstract int getColumnMinHeight();

}
