/*
 * Adapts a list of IXdCell objects, which may use different layouts, to an AdapterView. reinit
 * pulls the current cells from the IListDataProvider and gives each distinct layout id a view type
 * number. getItemViewType and getViewTypeCount read that map. getView either inflates a new view
 * or updates a recycled one whose holder records the same layout id. Until reinit is called the
 * list is empty, so getCount returns 0.
 */
package pl.wp.android.tools.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import pl.wp.android.tools.components.cells.IXdCell;

/**
 * Universal cell adapter. Cells can be different types.
 */
class XdUniversalAdapter extends BaseAdapter {
    private static final String TAG = "XdUniversalAdapter";
    private final LayoutInflater mInflater;

    /**
     * Maps each layout id to a view type index, numbered 0, 1, 2 and so on in order of first
     * appearance among the cells.
     */
    private HashMap<Integer, Integer> mTypesMap = new HashMap<Integer, Integer>();

    private final IListDataProvider mDataProvider;

    private final IRefreshable mRefreshable;

    private ArrayList<IXdCell> mCells = new ArrayList<IXdCell>();

    public XdUniversalAdapter(LayoutInflater inflater,
            IListDataProvider dataProvider,
            IRefreshable refreshable) {

        mInflater = inflater;
        mDataProvider = dataProvider;
        mRefreshable = refreshable;
    }

    /**
     * Reloads the cells from the data provider and rebuilds the view type map.
     */
    public synchronized void reinit() {
        mCells = mDataProvider.getData();
        // The type map is rebuilt right away so every current cell's layout id has a type index
        // before the list asks for one.
        checkViewsCount();
    }

    // Assigns a view type index to each distinct layout id.
    private void checkViewsCount() {
        mTypesMap.clear();

        for (IXdCell cell : mCells) {
            Integer layoutId = cell.getLayoutId();

            if (mTypesMap.containsKey(layoutId) == false) {
                // The map's current size becomes the new index, so the indices stay dense: layouts
                // A, B, A, C map to A=0, B=1 and C=2.
                mTypesMap.put(layoutId, mTypesMap.size());
            }
        }
    }

    @Override
    public int getCount() {
        return mCells.size();
    }

    @Override
    public Object getItem(int position) {
        return mCells.get(position);
    }

    /**
     * Returned by getItemId for positions outside the list.
     */
    final int INVALID_ID = -1;

    @Override
    public long getItemId(int pos) {
        long ret = INVALID_ID;

        if (pos >= 0 && pos < mCells.size()) {
            // Ids come from hashCode and can repeat or change, which is why hasStableIds reports
            // false.
            ret = mCells.get(pos).hashCode();
        }

        return ret;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int pos) {
        IXdCell cell = mCells.get(pos);
        int layoutId = cell.getLayoutId();
        Integer typeId = mTypesMap.get(layoutId);

        if (typeId != null) {
            return typeId.intValue();
        } else {
            // A layout id that is missing from the map, such as one from a cell added after the
            // last reinit, falls back to type 0.
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        int size = mTypesMap.size();

        // With no cells the map is empty, but an adapter must report at least one view type, so
        // the count is raised to 1.
        if (size < 1) {
            size = 1;
        }

        return size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IXdCell cell = mCells.get(position);

        // reuse existing or create new view
        if (convertView != null) {
            // A recycled view is expected to carry the holder set below; its layout id decides
            // whether the view can be refilled in place or a fresh one must be inflated.
            AXdViewHolder vh = (AXdViewHolder) convertView.getTag();

            if (vh.getLayoutId() == cell.getLayoutId()) {
                cell.updateView(convertView, mInflater, mRefreshable);
            } else {
                convertView = cell.getView(mInflater, mRefreshable, parent);
                // The new holder starts empty; cell elements fill its view cache on their first
                // lookup.
                convertView.setTag(new XdViewHolderHashMap(cell.getLayoutId()));
            }
        } else {
            convertView = cell.getView(mInflater, mRefreshable, parent);
            convertView.setTag(new XdViewHolderHashMap(cell.getLayoutId()));
        }

        return convertView;
    }

    /**
     * Exchanges two cells in place; both positions must be valid indices. The type map needs no
     * rebuild because the same set of cells remains.
     */
    public void swapElements(int posA, int posB) {
        IXdCell temp;
        temp = mCells.get(posA);
        mCells.set(posA, mCells.get(posB));
        mCells.set(posB, temp);
    }
}
