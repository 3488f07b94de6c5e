/*
 * Shows one FragmentSchedule page per queue from a QueuesList in a ViewPager, with a numbered
 * indicator above it. setupLogic takes the queue list, league and discipline from the arguments,
 * builds a FragmentStatePagerAdapter on the child fragment manager and opens on the first active
 * queue. A single page-change listener is attached to both the pager and the indicator and records
 * the selected index in mCurrentQueue. The adapter reads mQueuesList on every call, so the fields
 * must be filled before the adapter is attached, which setupLogic does first.
 */
package pl.wp.sport.fragment.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.EnumSet;

import pl.wp.sport.R;
import pl.wp.sport.components.ViewPagerFootballIndicator;
import pl.wp.sport.data.model.Discipline;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.queue.Queue;
import pl.wp.sport.data.model.queue.QueuesList;
import pl.wp.sport.fragment.base.FragmentBase;

/**
 * Pager dla FragmentSchedule - pokazuje przez ViewPager FragmentSchedule dla kolejnych kolejek
 */

public class FragmentSchedulePager extends FragmentBase {

    private static final String KEY_QUEUESLIST = "KEY_QUEUESLIST";
    private static final String KEY_LEAGUE = "KEY_LEAGUE";

    private static final String KEY_DISCIPLINE = "KEY_DISCIPLINE";

    private ViewPager mViewPager;
    private ViewPagerFootballIndicator mIndicator;
    private QueuesList mQueuesList;
    private EnumLeague mLeague;
    private int mCurrentQueue;
    private Discipline mDiscipline;

    /**
     * All three values go into the arguments bundle, so they outlive recreation of the fragment;
     * unlike the per-queue fragments, this one does not call setRetainInstance.
     */
    public static FragmentSchedulePager newInstance(QueuesList queuesList, EnumLeague league, Discipline discipline){
        FragmentSchedulePager fragmentSchedulePager = new FragmentSchedulePager();

        Bundle bundle = new Bundle();

        bundle.putSerializable(KEY_QUEUESLIST, queuesList);
        bundle.putSerializable(KEY_LEAGUE, league);
        bundle.putSerializable(KEY_DISCIPLINE, discipline);

        fragmentSchedulePager.setArguments(bundle);

        return fragmentSchedulePager;
    }

    private QueuesList getQueuesList(){
        return (QueuesList) getArguments().get(KEY_QUEUESLIST);
    }

    private EnumLeague getLeague(){
        return (EnumLeague) getArguments().get(KEY_LEAGUE);
    }

    private Discipline getDiscipline(){
        return (Discipline) getArguments().getSerializable(KEY_DISCIPLINE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_schedule_pager;
    }

    /**
     * Metoda ustawiająca logike widoku.
     */
    @Override
    protected void setupLogic(View rootView) {
        // Fields are read from the arguments only while still null, so values this instance
        // already holds are kept when setupLogic runs again for a new view.
        if(mQueuesList == null){
            mQueuesList = getQueuesList();
        }

        if(mLeague == null){
            mLeague = getLeague();
        }

        if(mDiscipline == null){
            mDiscipline = getDiscipline();
        }

        mIndicator = (ViewPagerFootballIndicator) rootView.findViewById(R.id.schedule_indicator);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // The child fragment manager nests the per-queue fragments inside this one, and
        // FragmentStatePagerAdapter may destroy off-screen pages and keep only their saved state.
        ScheduleAdapter adapter = new ScheduleAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // This runs before the indicator is set up, so setCurrentItem opens on the active queue;
        // it overwrites any index recorded by onPageSelected.
        determineCurrentQueueNumber();

        // The indicator is attached after the adapter is set, and notifyDataSetChanged makes it
        // read the current page count and titles.
        mIndicator.setViewPager(mViewPager);
        mIndicator.notifyDataSetChanged();
        mIndicator.setCurrentItem(mCurrentQueue);
        mIndicator.setOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * definiujemy jakie eventy mogą być zarejestrowene
     *
     * @return EnumSet jakie z obslugiwanych eventow jestesmy zarejestrowani.
     */
    @Override
    public EnumSet getHandledEvents() {
        return null;
    }

    /**
     * definiujemy logike
     *
     * @param event enum typu eventu
     * @param data  - przekazywana dana. Jest typowana. Patrz dokumentacja sekcji Eventy DataManagera
     */
    @Override
    public void onIncomingEvent(Enum event, Object data) {}

    private class ScheduleAdapter extends FragmentStatePagerAdapter {

        public ScheduleAdapter(FragmentManager fm){
            super(fm);
        }


        @Override
        public int getCount() {
            // One page per queue; an empty queue list gives zero pages.
            return mQueuesList.getData().size();
        }

        @Override
        public Fragment getItem(final int position) {
            // Each page is built with the queue id at the same position, so pages follow the order
            // of the queue list.
            return FragmentSchedule.newInstance(mLeague,
                    mQueuesList.getData().get(position).getId(),
                    mDiscipline);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based: position 0 shows "1", position 4 shows "5".
            return "" + (position+1);
        }
    }

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d(this.getClass().getName(), "wyniki_terminarz");
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentQueue = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Linear scan for the first active queue: for queues [inactive, active, active] the result is
     * 1; if none is active, or the list is empty, it is 0.
     */
    private void determineCurrentQueueNumber() {

        for (int i = 0; i < mQueuesList.getData().size(); i++) {
            Queue s = mQueuesList.getData().get(i);

            if (s.isActive()) {
                mCurrentQueue = i;
                return;
            }
        }

        mCurrentQueue = 0;
    }


}
