/*
 * A GridView whose cells come from an XdUniversalAdapter built over an IListDataProvider. init,
 * called by the four-argument constructor or by hand after XML inflation, sets the column count,
 * fills the parent and installs the adapter, passing the view itself. reloadData depends on init
 * having run.
 */
package pl.wp.android.tools.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

public class XdGridView extends GridView implements IRefreshable {

	private static final String TAG = "XdGridView";

	private XdUniversalAdapter mAdapter;

	private LayoutInflater mLayoutInflater;
	private IListDataProvider mListDataProvider;

	public XdGridView(Context context) {
		super(context);
	}

	public XdGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XdGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XdGridView(Context context, LayoutInflater layoutInflater,
			IListDataProvider listDataProvider, int columns) {
		super(context);
		init(layoutInflater, listDataProvider, columns);
	}

	public void init(LayoutInflater layoutInflater,
			IListDataProvider listDataProvider, int columns) {
		mLayoutInflater = layoutInflater;
		mListDataProvider = listDataProvider;

		setNumColumns(columns);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		mAdapter = new XdUniversalAdapter(mLayoutInflater, mListDataProvider,
				this);
		setAdapter(mAdapter);
	}

	@Override
	public void refresh(View caller) {
		// Redraws visible cells without refetching data.
		invalidateViews();
	}

	/**
	 * Needs init first, since mAdapter is set only there.
	 */
	public void reloadData() {
		mAdapter.reinit();
		mAdapter.notifyDataSetChanged();
	}
}
