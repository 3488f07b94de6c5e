/*
 * Builds a placeholder list with a top spacer one double action-bar height tall, then either a
 * loading cell or a no-connection cell depending on network state at the moment getData runs.
 * Clicks and events are ignored, and updateData does nothing, so the list changes only when the
 * base class calls getData again.
 */
package pl.wp.sport.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.EnumSet;

import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.android.tools.components.fragments.AXdFragmentList;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.NoConnectionCell;
import pl.wp.sport.cells.ProgressCell;

public class FragmentListProgress extends AXdFragmentList implements AdapterView.OnItemClickListener {

    public static FragmentListProgress newInstance() {
        return new FragmentListProgress();
    }

    @Override
    public EnumSet getHandledEvents() {
        return null;
    }

    @Override
    public void onIncomingEvent(Enum anEvent, Object anObject) {
    }

    @Override
    protected void init(XdList listview) {
        // Registers itself as click listener, but onItemClick is empty, so taps have no effect.
        listview.setOnItemClickListener(this);
        // Zero divider height and transparent selector and cache hint make the cells draw as one
        // continuous block.
        listview.setDividerHeight(0);
        listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listview.setCacheColorHint(Color.TRANSPARENT);
    }

    protected void updateData(boolean forceRefetch) {
    }

    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> arrayList = new ArrayList<IXdCell>();
        // The spacer keeps the spinner or message from sitting under the action bar.
        arrayList.add(new BlankCell(getResources(), new int[]{R.dimen.DIM_ACTION_BAR_DOUBLE_SIZE}));

        // Connectivity is read once per getData call, so the choice between the two cells changes
        // only when getData runs again.
        if (ApplicationSport.isNetworkConnected()) {
            arrayList.add(new ProgressCell());
        } else {
            arrayList.add(new NoConnectionCell());
        }

        return arrayList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
