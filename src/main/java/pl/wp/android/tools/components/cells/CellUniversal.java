package pl.wp.android.tools.components.cells;

import pl.wp.android.tools.components.elements.ACellElement;

/**
 * Universal cell, use it if you need a simple cell for inflating xml and
 * get some default functionality from ACell.
 * <p>
 * Cell is a View + Model + Controller in one class
 * 1) with custom xml
 * 2) with custom visual elements you can add cell elements and get default functionality
 * Useful to inflate some views ( eq. dialog )
 */
public class CellUniversal extends ACell {

    /**
     * Fixed at construction, so all instances with the same id share one view type in the adapter.
     */
    private final int mLayoutId;

    public CellUniversal(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public int getLayoutId() {
        return mLayoutId;
    }

    // Returns CellUniversal so calls can be chained.
    @Override
    public CellUniversal addElements(ACellElement... elements) {
        super.addElements(elements);
        return this;
    }

}
