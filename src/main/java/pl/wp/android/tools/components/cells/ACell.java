package pl.wp.android.tools.components.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;

import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.ACellElement;

/**
 * Base class for cells used by list and table components such as XdTable.
 * <p>
 * Cell is a View + Model + Controller in one class
 * <p>
 * Model is set of elements which are put around View.
 * <p>
 * To create your custom Cell, you need do the following:
 * 1) Extend ACell class
 * 2) Define XML layout and give Ids to each element
 * 3) Implement constructor
 * 4) Implement getLayoutId()
 * 5) Add elements
 */
public abstract class ACell implements IXdCell {
    /**
     * Each subclass logs under its own simple class name.
     */
    private final String TAG = getClass().getSimpleName();

    public XdLog Log = XdLog.getInstance(TAG);
    private static final boolean sDebugMode = false;

    /**
     * Elements are updated in the order they were added. Duplicates are kept, so the last one to
     * touch a view wins.
     */
    private ArrayList<ACellElement> mCellElements = new ArrayList<ACellElement>();
    private HashSet<Integer> mResourceIds = new HashSet<Integer>();
    private Object mTag;

    public ACell() {
    }

    /**
     * Add cell elements.
     */
    protected ACell addElements(ACellElement... elements) {
        for (ACellElement e : elements) {
            mCellElements.add(e);
        }

        return this;
    }

    /**
     * Remove all cell elements.
     */
    protected ACell removeAllElements() {
        mCellElements.clear();
        mResourceIds.clear();
        return this;
    }

    protected ArrayList<ACellElement> getCellElements() {
        return mCellElements;
    }

    /**
     * Inflates with the parent for layout params but does not attach to it. Then the view is
     * filled like a recycled one.
     */
    public View getView(LayoutInflater inflater, IRefreshable refreshable, ViewGroup parent) {
        View retView;
        int layoutId = getLayoutId();

        retView = inflater.inflate(layoutId, parent, false);

        updateView(retView, inflater, refreshable);
        return retView;
    }

    public View updateView(View view, LayoutInflater inflater, IRefreshable refreshable) {
        // The tag may be null. Elements then look up their views by id.
        AXdViewHolder vh = (AXdViewHolder) view.getTag();

        // Every element is applied on each update, so one recycled view shows this cell's data in
        // full.
        for (ACellElement e : mCellElements) {
            e.updateViewEx(view, vh, refreshable);
        }

        return view;
    }

    public Object getTag() {
        return mTag;
    }

    public ACell setTag(Object tag) {
        mTag = tag;

        return this;
    }

    /**
     * Passes a null inflater and a null refreshable, so elements get a null refresh.
     */
    public void updateViewAndData(View view) {
        updateView(view, null, null);
    }

}
