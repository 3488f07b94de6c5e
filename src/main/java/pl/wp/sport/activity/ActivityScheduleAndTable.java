/*
 * Shows a league's schedule and standings as swipeable tabs. initViews reads the extras written by
 * createIntent and builds the tab adapter from the league. It then attaches the adapter to the
 * pager and tab strip, hiding the strip when only one tab exists. loadContent, the snackbar's
 * refresh action and a connection coming back all request the league's queue list, except for f1
 * and rio. When that list arrives, the first tab's placeholder is swapped for a schedule pager and
 * the adapter is told to rebuild its pages. setupActionBar colors tabLayout for rio, so it needs
 * initViews to have run first.
 */
package pl.wp.sport.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBaseWithSnackbar;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Discipline;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.queue.QueuesList;
import pl.wp.sport.fragment.FragmentListProgress;
import pl.wp.sport.fragment.schedule.FragmentSchedulePager;
import pl.wp.sport.fragment.table.AFragmentTable;
import pl.wp.sport.fragment.table.FragmentTableBasketball;
import pl.wp.sport.fragment.table.FragmentTableF1Group;
import pl.wp.sport.fragment.table.FragmentTableF1Solo;
import pl.wp.sport.fragment.table.FragmentTableFootball;
import pl.wp.sport.fragment.table.FragmentTableRioPager;
import pl.wp.sport.fragment.table.FragmentTableSkijumpTableGroup;
import pl.wp.sport.fragment.table.FragmentTableSkijumpTableSolo;
import pl.wp.sport.fragment.table.FragmentTableSpeedway;
import pl.wp.sport.fragment.table.FragmentTableVolleyball;

/**
 * Activity used to display multiple tabs. Every tab is represented by separate fragment.
 */
public class ActivityScheduleAndTable extends ActivityBaseWithSnackbar {

    /**
     * Read from the intent and only passed on to the schedule pager built in queuesHandler.
     */
    private Discipline discipline;

    /**
     * Tab to open first; defaults to 0 when the extra is absent.
     */
    private int tabPosition;

    /**
     * Adapter used for filling tabs with fragments.
     */
    private TabsPagerAdapter tabsAdapter;

    private TabLayout tabLayout;

    private LinearLayout noConnectionLayout;

    private ViewPager viewPager;

    private String title;

    private EnumLeague league;


    /**
     * Opens the first tab (position 0).
     */
    public static Intent createIntent(Context context, EnumLeague league, String title, Discipline discipline) {
        return createIntent(context, league, title, discipline, 0);
    }

    /**
     * The extra keys here must match those read in initViews; league and discipline travel as
     * Serializable extras.
     */
    public static Intent createIntent(Context context, EnumLeague league, String title, Discipline discipline, int tabPosition) {
        Intent intent = new Intent(context, ActivityScheduleAndTable.class);
        intent.putExtra("KEY_LEAGUE", league);
        intent.putExtra("KEY_NAME", title);
        intent.putExtra("KEY_DISCIPLINE", discipline);
        intent.putExtra("KEY_TAB_POSITION", tabPosition);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_schedule_and_table_design;
    }

    @Override
    public void initViews() {
        if (getIntent() != null) {
            // setupTabsContent and loadQueues both switch on league, so the intent is expected to
            // carry KEY_LEAGUE.
            league = (EnumLeague) getIntent().getSerializableExtra("KEY_LEAGUE");
            title = getIntent().getStringExtra("KEY_NAME");
            discipline = (Discipline) getIntent().getSerializableExtra("KEY_DISCIPLINE");
            tabPosition = getIntent().getIntExtra("KEY_TAB_POSITION", 0);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // create adapter for viewpager with proper fragments
        setupTabsContent();

        // The adapter is built by setupTabsContent before this point, so setupViewPager can attach
        // it at once.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager();
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // and setup it to display tabs from it
        tabLayout.setupWithViewPager(viewPager);

        // With a single tab, as for rio's "Tabele medalowe", the tab strip is hidden and only the
        // page shows.
        if (viewPager.getAdapter().getCount() < 2) {
            tabLayout.setVisibility(View.GONE);
        }

        noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_layout);

        // This listener moves the pager itself on selection and also sends an analytics screen
        // name.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The screen name is picked by tab title: only "Terminarz" reports the schedule
                // screen, while every other title, including the f1, ski jump and medal tabs,
                // reports "wyniki_tabela".
                switch (tab.getText().toString()) {
                    case "Terminarz":
                        AnalyticsHelper.analSendScreenName(7, "terminarz");
                        log.d("sendGemiusRequestPartial(): wyniki_terminarz");
                        break;
                    default:
                        AnalyticsHelper.analSendScreenName(7, "wyniki_tabela");
                        log.d("sendGemiusRequestPartial(): wyniki_tabela");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupViewPager() {
        // No league adds more than three tabs, so a limit of 3 keeps every tab's page alive while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(tabsAdapter);
        // Must follow setAdapter, since the position is resolved against the adapter's pages.
        viewPager.setCurrentItem(tabPosition);
    }

    /**
     * Create tabs content basing on selected league.
     */
    private void setupTabsContent() {
        // A new adapter is built on each call; tab order matters because queuesHandler replaces
        // index 0.
        tabsAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        // For sj and the default case, index 0 is a progress placeholder that is later replaced by
        // the schedule pager; f1 and rio never load queues, so their first tab stays a table.
        switch (league) {
            case f1:
                tabsAdapter.addTab(FragmentTableF1Solo.newInstance(league), "Tabela ogólna");
                tabsAdapter.addTab(FragmentTableF1Group.newInstance(league), "Tabela konstruktorów");
                break;
            case sj:
                tabsAdapter.addTab(FragmentListProgress.newInstance(), "Wyniki");
                tabsAdapter.addTab(FragmentTableSkijumpTableSolo.newInstance(), "Tabela ogólna");
                tabsAdapter.addTab(FragmentTableSkijumpTableGroup.newInstance(), "Tabela zespołowa");
                break;
            case rio:
                tabsAdapter.addTab(FragmentTableRioPager.newInstance(), "Tabele medalowe");
                break;
            // Any league not listed above gets a placeholder schedule tab plus one standings tab.
            default:
                // dodaj terminarz
                tabsAdapter.addTab(FragmentListProgress.newInstance(), "Terminarz");

                // a obok niego dodaj tabele
                AFragmentTable fragmentTable;
                // Chooses the standings fragment by league; any league other than vb, sw or nba
                // falls to the football table.
                switch (league) {
                    case vb:
                        fragmentTable = FragmentTableVolleyball.newInstance(league);
                        break;
                    case sw:
                        fragmentTable = FragmentTableSpeedway.newInstance(league);
                        break;
                    case nba:
                        fragmentTable = FragmentTableBasketball.newInstance(league);
                        break;
                    default:
                        fragmentTable = FragmentTableFootball.newInstance(league);
                        break;
                }
                tabsAdapter.addTab(fragmentTable, "Tabela");
                break;
        }
    }

    @Override
    public void loadContent() {
        // A forced load is passed to the result manager.
        loadQueues(true);
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // For rio one color is applied to the theme, the action bar and the tab strip; tabLayout
        // must already be set by initViews.
        if (league == EnumLeague.rio) {
            applyThemeColor(0xFF15A5D8);

            actionBar.setBackgroundDrawable(new ColorDrawable(0xFF15A5D8));
            tabLayout.setBackgroundColor(0xFF15A5D8);
        }
        actionBar.setLogo(R.drawable.ic_logo);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    @Override
    public EnumSet getHandledEvents() {
        // Only connection status changes are delivered to onIncomingEvent.
        return EnumSet.of(ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED);
    }

    @Override
    public void onIncomingEvent(Enum eventType, Object data) {
        switch ((ADataManager.EnumEvent) eventType) {
            case CONNECTION_STATUS_CHANGED:
                // The no-connection snackbar stays until a later status change brings the network
                // back or its refresh action reloads.
                if (ApplicationSport.isNetworkConnected()) {
                    // The snackbar is hidden first, then the queues are reloaded with a forced
                    // request.
                    hideSnackbar();
                    loadQueues(true);
                } else {
                    showSnackbarIndefinitelyWithAction(getString(R.string.STR_ERROR_NO_CONNECTION), getString(R.string.STR_REFRESH));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSnackbarAction() {
        // The snackbar's refresh action repeats the forced load.
        loadQueues(true);
    }

    @Override
    public void onSnackbarDismiss() {

    }

    /**
     * f1 and rio return without a request, since their tabs do not use the queue list; forced is
     * handed on unchanged.
     */
    private void loadQueues(boolean forced) {
        switch (league) {
            case f1:
            case rio:
                break;
            default:
                ApplicationSport.getResultManager().getQueuesList(league, queuesHandler, forced);
                break;
        }
    }

    /**
     * Shared by every queue load, so each successful reply rebuilds tab 0 with a fresh schedule
     * pager.
     */
    private final IDataHandler<QueuesList> queuesHandler = new IDataHandler<QueuesList>() {
        @Override
        public void onData(final QueuesList data, Source source) {
            handleQueues(data, source);
        }

        public void handleQueues(final QueuesList data, Source source) {
            // A null list leaves the current first tab as it is.
            if (data != null) {
                FragmentSchedulePager fragmentSchedulePager = FragmentSchedulePager.newInstance(data, league, discipline);
                tabsAdapter.replaceTab(0, fragmentSchedulePager);
                // Combined with getItemPosition returning POSITION_NONE, this makes the pager drop
                // its old pages and show the new fragment.
                tabsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Exception e, Source source) {
            // Failures are logged and reported with a short snackbar; the placeholder tab stays.
            log.e(e.getMessage());
            showSnackbar(getString(R.string.STR_ERROR_NO_QUEUES_EVENTS));
        }
    };

    @Override
    public View getSnackbarView() {
        // Snackbars are anchored to the no-connection layout found in initViews.
        return noConnectionLayout;
    }

    /**
     * Holds fragments and titles in two parallel lists that addTab keeps the same length;
     * replaceTab changes only the fragment, so a tab keeps its title.
     */
    private class TabsPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating one, so a replaced fragment is what
            // the pager shows.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public void replaceTab(int position, Fragment fragment) {
            // The position must already exist, or List.set throws IndexOutOfBoundsException.
            fragments.set(position, fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed on notifyDataSetChanged, so all fragments
            // are requested again from getItem.
            return POSITION_NONE;
        }
        }
}
