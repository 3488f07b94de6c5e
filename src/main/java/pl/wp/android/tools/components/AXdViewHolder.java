package pl.wp.android.tools.components;

import android.view.View;

/**
 * Holder that builds or fills a row view for a list position.
 */
public abstract class AXdViewHolder {

	protected int mLayoutId;

	public int getLayoutId() {
		return mLayoutId;
	}

	public abstract View getView(final int position);

	public abstract void setView(final View view, final int position);
}
