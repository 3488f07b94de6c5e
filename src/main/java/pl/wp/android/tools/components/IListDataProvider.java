/*
 * Supplies the cell list that XdList and XdGridView hand to their adapter.
 */
package pl.wp.android.tools.components;

import java.util.ArrayList;

import pl.wp.android.tools.components.cells.IXdCell;

public interface IListDataProvider {
	public ArrayList<IXdCell> getData();
}
