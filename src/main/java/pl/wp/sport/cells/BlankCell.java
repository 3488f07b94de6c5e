package pl.wp.sport.cells;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.cells.ACell;
import pl.wp.sport.R;

public class BlankCell extends ACell {

    /**
     * A height of 0 means the inflated layout's own size is kept unchanged.
     */
    private int height = 0;
    private int backgroundColor = 0;
    private boolean hasBackground = false;

    public BlankCell() { }

    public BlankCell(int height) {
        this.height = height;
    }

    /**
     * Adds up the pixel sizes of the given dimensions; for example, dimensions of 8px and 16px
     * give a height of 24. With no ids the height stays 0.
     */
    public BlankCell(Resources resources, int... dimensionResIds) {
        for (int id : dimensionResIds) {
            this.height += resources.getDimensionPixelSize(id);
        }
    }

    public BlankCell(int height, int backgroundColor) {
        this(height);
        this.backgroundColor = backgroundColor;
        hasBackground = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_blank;
    }

    @Override
    public View updateView(View view, LayoutInflater inflater, IRefreshable refreshable) {
        LinearLayout linearLayout = (LinearLayout) super.updateView(view, inflater, refreshable);
        // The background color is only applied inside this branch, so a zero-height cell never
        // gets its color even when hasBackground is true.
        if (height > 0) {
            // AbsListView params fit a list row: full width and the fixed height. The minimum
            // height also holds that height inside the row.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            linearLayout.setLayoutParams(params);
            linearLayout.setMinimumHeight(height);
            if (hasBackground) {
                linearLayout.setBackgroundColor(backgroundColor);
            }
        }
        return linearLayout;
    }
}
