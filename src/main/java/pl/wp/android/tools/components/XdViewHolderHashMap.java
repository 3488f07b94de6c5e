/*
 * A view holder that caches child views by id in a HashMap and records the layout id it was
 * created for, so an adapter can compare that id before reusing a view.
 */
package pl.wp.android.tools.components;

import android.view.View;

import java.util.HashMap;

public class XdViewHolderHashMap extends AXdViewHolder {
    private HashMap<Integer, View> mViews = new HashMap<Integer, View>();

    public XdViewHolderHashMap(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public View getView(int id) {
        // Returns null for an id that has not been cached yet.
        return mViews.get(id);
    }

    @Override
    public void setView(View view, int id) {
        mViews.put(id, view);
    }
}
