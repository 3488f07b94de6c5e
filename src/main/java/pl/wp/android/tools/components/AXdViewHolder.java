package pl.wp.android.tools.components;

import android.view.View;

/**
 * Holder that gives or keeps a row's view by its view id.
 */
public abstract class AXdViewHolder {

	protected int mLayoutId;

	public int getLayoutId() {
		return mLayoutId;
	}

	public abstract View getView(final int id);

	public abstract void setView(final View view, final int id);
}
