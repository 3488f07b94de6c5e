/*
 * Callback to redraw a view; XdList and XdGridView invalidate their rows.
 */
package pl.wp.android.tools.components;

import android.view.View;

public interface IRefreshable {

	void refresh(final View caller);
}
