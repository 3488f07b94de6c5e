/*
 * Hosts the two Rio medal tables in a ViewPager with a tab indicator. setupLogic attaches a
 * TableAdapter built on the child fragment manager, then binds the indicator to the pager and
 * fills its tabs. The adapter creates one FragmentTableRioMedal per page and uses the page
 * position as its table type.
 */
package pl.wp.sport.fragment.table;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.EnumSet;

import pl.wp.sport.R;
import pl.wp.sport.components.ViewPagerRioTableIndicator;
import pl.wp.sport.fragment.base.FragmentBase;

public class FragmentTableRioPager extends FragmentBase {
	
	private ViewPagerRioTableIndicator mIndicator;
	private ViewPager mViewPager;

	public static FragmentTableRioPager newInstance() {
		return new FragmentTableRioPager();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_table_rio_pager;
	}

	@Override
	protected void setupLogic(View v) {
		mIndicator = (ViewPagerRioTableIndicator) v.findViewById(R.id.indicator);
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		// The child fragment manager is used because the pages are nested inside this fragment.
		mViewPager.setAdapter(new TableAdapter(getChildFragmentManager()));
		mIndicator.setViewPager(mViewPager);
		mIndicator.populateTabs();
	}

	@Override
	public EnumSet getHandledEvents() {
		return null;
	}

	@Override
	public void onIncomingEvent(Enum event, Object data) {
		// no events
	}
	
	private static class TableAdapter extends FragmentPagerAdapter {

		public TableAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// There are two pages: in FragmentTableRioMedal.getTableType, position 0 becomes
			// GENERAL and position 1 becomes MULTIMEDALISTS.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			return FragmentTableRioMedal.newInstance(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Evaluated left to right, so the integer addition happens first: position 0 gives "1"
			// and position 1 gives "2", not "01" or "11".
			return position + 1 + "";
		}
		
	}

}
