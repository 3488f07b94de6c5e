/*
 * Supplies table rows: each row's cells, the row count, and per-cell widths.
 */
package pl.wp.android.tools.components;

import java.util.ArrayList;

import pl.wp.android.tools.components.cells.IXdCell;

public interface ITableDataProvider {

	public ArrayList<IXdCell> getData(final int row);
	
	public int getRowsNumber();
	
	public int getCellWidth(final int row, final int cellPos);
}
