/*
 * Builds a one-column GridLayout in which each row is a TableRow filled with the views of the
 * cells the provider gives for that row. The constructor does all the work: it stores the
 * inflater, provider and minimum height, then setView asks the provider for the row count, each
 * row's cells and each cell's width. Each cell is inflated through IXdCell.getView, with this
 * table passed as both the refresher and the parent.
 */
package pl.wp.android.tools.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;

import pl.wp.android.tools.components.cells.IXdCell;

/**
 * Single-column grid whose rows are built once, in the constructor, from the cells
 * returned by an {@link ITableDataProvider}.
 */
public class XdTable extends GridLayout implements IRefreshable {
    private final ITableDataProvider mProvider;
    private final LayoutInflater mInflater;
    private final int mColumnsMinHeigth;

    public XdTable(Context context,
            LayoutInflater layoutInflater,
            ITableDataProvider provider,
            int columnsMinHeight) {

        super(context);

        // The table fills its parent in both directions.
        super.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        setColumnCount(1);
        mInflater = layoutInflater;
        mProvider = provider;
        mColumnsMinHeigth = columnsMinHeight;

        // setView must come last because it reads mProvider, mInflater and mColumnsMinHeigth,
        // which are only set by the assignments above.
        setView(context);
    }

    private void setView(Context context) {
        removeAllViews();

        // getRowsNumber is called again on each pass, so the provider should return a stable count
        // while the table is built.
        for (int row = 0; row < mProvider.getRowsNumber(); row++) {
            TableRow dataRow = new TableRow(context);

            // position is the cell's index within its row and is passed with the row index to
            // getCellWidth; for example, the third cell of row 1 asks for getCellWidth(1, 2).
            int position = 0;
            for (IXdCell rowCell : mProvider.getData(row)) {
                int width = mProvider.getCellWidth(row, position);

                TableRow.LayoutParams params =
                        new TableRow.LayoutParams(width, mColumnsMinHeigth);

                // The params set next replace whatever layout params the cell's inflation
                // produced, so the TableRow sizes every cell the same way.
                View itemView = rowCell.getView(mInflater, this, this);
                itemView.setLayoutParams(params);

                dataRow.addView(itemView);
                position++;
            }

            addView(dataRow);
        }
    }

    @Override
    public void refresh(View extraView) {
    }
}
