/*
 * Builds a fixed, static list: a blank spacer cell followed by one EuroNoMatchesCell, created
 * afresh on each getData call. Item clicks, incoming events and data updates all have empty
 * handlers, so the list never changes once it is built.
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
import pl.wp.sport.R;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.EuroNoMatchesCell;

public class FragmentEuroNoMatches extends AXdFragmentList implements AdapterView.OnItemClickListener {

	public static FragmentEuroNoMatches newInstance() {
		return new FragmentEuroNoMatches();
	}

	@Override
	public EnumSet getHandledEvents() {
		return null;
	}

	@Override
	protected void init(XdList listView) {
		listView.setOnItemClickListener(this);
		// A zero divider, a transparent selector and a transparent cache hint let the cells sit
		// flush, with no visible separator or press highlight.
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public ArrayList<IXdCell> getData() {
		ArrayList<IXdCell> data = new ArrayList<>();
		// remain room for ActionBar
		BlankCell blankCell = new BlankCell(getResources(), R.dimen.DIM_ACTION_BAR_DOUBLE_SIZE, R.dimen.DIM_VIEWPAGER_INDICATOR_HEIGHT, R.dimen.DIM_VIEWPAGER_INDICATOR_TITLE_HEIGHT);
		// The spacer is added first so it sits at the top; its height is built from three
		// dimensions: the double action bar size and the pager indicator and title heights.
		data.add(blankCell);
		EuroNoMatchesCell euroNoMatchesCell = new EuroNoMatchesCell();
		data.add(euroNoMatchesCell);
		return data;
	}


	protected void updateData(boolean showProgress) {

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// not used here
	}

	@Override
	public void onIncomingEvent(Enum event, Object data) {

	}

}
