/*
 * A ListView backed by an XdUniversalAdapter over an IListDataProvider, mirroring XdGridView
 * without columns. The three-argument constructor also fills the parent and turns off fading edges
 * before init; the XML constructors do neither, and init must be called before reloadData.
 */
package pl.wp.android.tools.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

public class XdList extends ListView implements IRefreshable {

	private static final String TAG = "XdList";

	private XdUniversalAdapter mAdapter;
	private IListDataProvider mListDataProvider;

	public XdList(Context context) {
		super(context);
	}

	public XdList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XdList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XdList(Context context, LayoutInflater layoutInflater,
			IListDataProvider listDataProvider) {
		super(context);
		mListDataProvider = listDataProvider;
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		init(layoutInflater, listDataProvider);
	}

	public void init(LayoutInflater layoutInflater,
			IListDataProvider listDataProvider) {
		// Replaces any previous adapter; the provider is kept only to build it.
		mListDataProvider = listDataProvider;
		mAdapter = new XdUniversalAdapter(layoutInflater, mListDataProvider,
				this);
		setAdapter(mAdapter);
	}

	@Override
	public void refresh(View caller) {
		// Only redraws rows; use reloadData when provider data changes.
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
