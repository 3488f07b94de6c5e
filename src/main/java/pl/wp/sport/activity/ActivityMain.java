/*
 * The main screen: a tabbed action bar kept in step with a three-page ViewPager (news, match
 * results and a promoted category's list), a start-side navigation drawer holding the menu
 * fragment, and one-time tutorials per page. onCreate requests cookies when online, hands any
 * deep-link URI in the launching intent to the parser and starts data sync. View lookup, drawer
 * and pager setup, and tab creation happen in overridden hooks. The promotedCategory field is
 * shared state: it sets the third tab's text, the third page's fragment, its colour and which
 * tutorial it gets. A categories-updated event replaces it and rebuilds that tab. tutorialRunning
 * keeps a second tutorial from starting while one is in progress.
 */
package pl.wp.sport.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.EnumSet;

import pl.gwp.saggitarius.cookies.SaggitariusCookiesMergingHelper;
import pl.wp.android.gwpupdatechecker.GWPUpdateChecker;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.data.Settings;
import pl.wp.sport.activity.base.ActivityBaseWithSnackbar;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.fragment.FragmentListMainExtra;
import pl.wp.sport.fragment.FragmentListMainMatchResults;
import pl.wp.sport.fragment.FragmentListMainNews;
import pl.wp.sport.fragment.FragmentListMenu;
import pl.wp.sport.util.DataSyncStarter;
import pl.wp.sport.util.TutorialHelper;
import pl.wp.sport.util.helpers.DeepLinkParser;
import pl.wp.sport.util.helpers.ScreenTracker;

public class ActivityMain extends ActivityBaseWithSnackbar {

    private ViewPager viewPager;
    private LinearLayout noConnectionLayout;
    private FragmentListMenu menuFragment;
    private ViewGroup menuContainer;
    private Menu optionsMenu;

    /**
     * Replaced with the selected tab's text each time a tab is selected; starts empty until the
     * first selection.
     */
    private String currentTabTitle = "";
    /**
     * Holds the third tab, the one labelled with the promoted category's name. setupActionBar
     * creates it, and the CATEGORIES_UPDATED handler swaps it for a new tab when the name changes.
     */
    private ActionBar.Tab newsTab;

    private pl.wp.sport.data.model.Menu promotedCategory;
    private boolean tabSwitchEnabled = true;
    /**
     * Set to true before a tutorial is requested and back to false on dismissal. While true,
     * settling on a page starts no further tutorial.
     */
    private boolean tutorialRunning = false;
    private ScreenTracker screenTracker = new ScreenTracker();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * One listener shared by all three tabs. Selecting a tab jumps the pager to the tab's index
     * without animation, closes the drawer, records the tab text and reports the navigation
     * change. Reselecting only closes the drawer.
     */
    private final ActionBar.TabListener tabListener = new ActionBar.TabListener() {

        private boolean enabled = true;

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            viewPager.setCurrentItem(tab.getPosition(), false);
            closeDrawerIfOpen();
            currentTabTitle = tab.getText().toString();
            ActivityMain.this.onNavigationChanged();
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            ActivityMain.this.closeDrawerIfOpen();
        }
    };

    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call comes
        // ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        // Cookie request, deep-link handling and sync start run only after super.onCreate returns.
        requestCookiesIfNeeded();
        handleIntentData();
        startDataSync();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_main;
    }

    @Override
    public void initViews() {
        // Later code reads promotedCategory without a null check, so this must run before
        // setupActionBar and loadContent.
        promotedCategory = ApplicationSport.getMaterialManager().getPromotedCategory();
        drawerLayout = (DrawerLayout) findViewById(R.id.layout_activity_main_drawer);
        viewPager = (ViewPager) findViewById(R.id.layout_activity_main_view_pager);
        noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_layout);
        menuContainer = (ViewGroup) findViewById(R.id.layout_activity_main_menu);

        // The divider between drawer and action bar is hidden on platform versions before
        // Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.drawer_ab_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void loadContent() {
        GWPUpdateChecker.getInstance(this).checkForUpdate();
        screenTracker.attach(this);
        // The toggle links the home button to the drawer. The application name string serves as
        // both the open and the close description.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout,
                R.drawable.ic_drawer,
                R.string.STR_APPLICATION_NAME,
                R.string.STR_APPLICATION_NAME
        ) {

            // Closing the drawer rebuilds the options menu and collapses the menu fragment found
            // later in this method.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                ActivityMain.this.invalidateOptionsMenu();
                menuFragment.collapse();
            }

            // The navigation change is reported before the base toggle handles the opening.
            public void onDrawerOpened(View drawerView) {
                ActivityMain.this.onNavigationChanged();
                super.onDrawerOpened(drawerView);
                ActivityMain.this.invalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // With three pages, a limit of 3 on each side keeps every page alive, so none is recreated
        // by swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of exactly 0 means the pager has settled on the page at position. For
                // example, a swipe from page 0 to page 1 passes offsets between 0 and 1 and picks
                // a screen only on reaching page 1 with offset 0, which gives TAB_RESULT.
                // Positions outside 0 to 2 leave screen null, so no tutorial is shown.
                if (positionOffset == 0 && !tutorialRunning) {
                    TutorialHelper.TutorialScreen screen = null;
                    switch (position) {
                        case 0:
                            screen = TutorialHelper.TutorialScreen.MAIN_ACTIVITY;
                            break;
                        case 1:
                            screen = TutorialHelper.TutorialScreen.TAB_RESULT;
                            break;
                        case 2:
                            // Category id 10863 selects TAB_EURO and any other id selects
                            // TAB_EKSTRAKLASA. The CATEGORIES_UPDATED handler uses the same
                            // mapping.
                            int catId = (int) promotedCategory.getCategoryId();
                            switch (catId) {
                                case 10863:
                                    screen = TutorialHelper.TutorialScreen.TAB_EURO;
                                    break;
                                default:
                                    screen = TutorialHelper.TutorialScreen.TAB_EKSTRAKLASA;
                                    break;
                            }
                            break;
                    }
                    if (screen != null && !ApplicationSport.getTutorialManager().wasTutorialShown(screen)) {
                        // Set before the call so that further onPageScrolled calls at offset 0
                        // cannot request the same tutorial again before onShown arrives.
                        tutorialRunning = true;
                        TutorialHelper.showTutorial(screen, ActivityMain.this, 10, new TutorialHelper.TutorialListener() {
                            @Override
                            public void onShown() {
                                tabSwitchEnabled = false;
                                tutorialRunning = true;
                            }

                            @Override
                            public void onDismissed() {
                                tabSwitchEnabled = true;
                                tutorialRunning = false;
                            }
                        });
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected action bar tab in step when the page changes by swiping.
                getSupportActionBar().setSelectedNavigationItem(position);
                long categoryId = promotedCategory.getCategoryId();
                // Only page 2 takes the promoted category's colour, and only when its id is not
                // 1732. Every other case uses the default colour 0xFF43A52A for both the action bar
                // and the menu container.
                if (position == 2 && categoryId != 1732L) {
                    int colour = promotedCategory.getColour();
                    setActionBarColour(colour);
                    menuContainer.setBackgroundColor(colour);
                } else {
                    setActionBarColour(0xFF43A52A);
                    menuContainer.setBackgroundColor(0xFF43A52A);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The menu fragment is looked up by a tag equal to its class name, and only if no
        // reference is held yet.
        if (menuFragment == null) {
            menuFragment = (FragmentListMenu) getSupportFragmentManager().findFragmentByTag(FragmentListMenu.class.getName());
        }

        // Picks the starting state. If the promoted id is not 1732 and the main tutorial was
        // already shown, the third tab is selected. If the main tutorial was never shown, it is
        // shown now, whatever the id. With id 1732 and the tutorial already shown, nothing changes
        // and the current tab stays.
        if (promotedCategory.getCategoryId() != 1732L
                && ApplicationSport.getTutorialManager().wasTutorialShown(TutorialHelper.TutorialScreen.MAIN_ACTIVITY)) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSelectedNavigationItem(2);
            }
        } else if (!ApplicationSport.getTutorialManager().wasTutorialShown(TutorialHelper.TutorialScreen.MAIN_ACTIVITY)) {
            // Set before showing so the pager's onPageScrolled does not stack another tutorial on
            // top of this one.
            tutorialRunning = true;
            TutorialHelper.showTutorial(TutorialHelper.TutorialScreen.MAIN_ACTIVITY, this, 10, new TutorialHelper.TutorialListener() {
                @Override
                public void onShown() {
                    tabSwitchEnabled = false;
                    tutorialRunning = true;
                }

                @Override
                public void onDismissed() {
                    tabSwitchEnabled = true;
                    tutorialRunning = false;
                }
            });
        }
    }

    private void requestCookiesIfNeeded() {
        // Without a network connection no cookie request is made.
        if (ApplicationSport.isNetworkConnected()) {
            SaggitariusCookiesMergingHelper.requestForCookiesIfNeeded(this, "https://onas.example/thankyou");
        }
    }

    private void startDataSync() {
        DataSyncStarter.start(getApplicationContext(), false, false);
    }

    /**
     * Applies one colour to the theme, the action bar background and the stacked background, which
     * is where the tab row is drawn in tab navigation mode. Nothing happens when there is no
     * action bar.
     */
    private void setActionBarColour(int color) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            applyThemeColor(color);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void closeDrawerIfOpen() {
        postAction(new Runnable() {
            @Override
            public void run() {
                // The open check runs inside the Runnable handed to postAction, not at the moment
                // this method is called.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does it finish the
        // activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawerIfOpen();
        } else {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is only assigned in loadContent, so that method must have run
        // before this point.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item, which covers the home button.
        // Settings and pin are handled only when the toggle declines. After either one, control
        // reaches the final return, which still calls the superclass. Any other item goes straight
        // to the superclass.
        boolean handled = drawerToggle.onOptionsItemSelected(item);

        if (!handled) {
            switch (item.getItemId()) {
                case R.id.action_settings:
                    startActivity(new Intent(getApplicationContext(), ActivitySettings.class));
                    // The custom slide animations replace the default transition into the settings
                    // screen.
                    overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
                    break;
                case R.id.action_pin:
                    showMatchEventsToast(item);
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Creates pinned matches info in floating window similar to toast
     *
     * @param item Menu item to align view to
     */
    private void showMatchEventsToast(MenuItem item) {

        // Places a toast below the action bar, aligned to the top end of the screen. It is shown
        // only when the theme resolves actionBarSize. The message is a fixed string, and the pin
        // view's location is read but not used for placement.
        View v = findViewById(R.id.action_pin);
        TypedValue tv = new TypedValue();

        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            final int[] loc = new int[2];
            v.getLocationOnScreen(loc);
            // Converts the resolved dimension to pixels for the current display, to use as the
            // toast's vertical offset.
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            Context context = v.getContext();
            CharSequence text = "\n23' Asysta: Michał Żyro (Legia Warszawa)\n\n20' Żółta kartka dla Seweryna Gancarczyka\n\n21' Zmiana w drużynie Górnik Zabrze";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            // The x offset of 50 is measured in from the end edge, and the y offset is the action
            // bar height, so the toast sits just under the bar.
            toast.setGravity(Gravity.TOP | Gravity.END, 50, actionBarHeight);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is kept so that a later pin or unpin event can update the pin item's visibility
        // without rebuilding the menu.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);

        updateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The pin item shows only while a relation is pinned.
     */
    private void updateMenu(Menu menu) {
        MenuItem pinItem = menu.findItem(R.id.action_pin);
        if (pinItem != null) {
            // The pin item is visible exactly when Settings holds a pinned relation, and it is
            // left alone if the menu has no such item.
            pinItem.setVisible(Settings.getInstance().getPinnedRelation() != null);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public EnumSet getHandledEvents() {
        // The three events this screen subscribes to; onIncomingEvent has a case for each.
        return EnumSet.of(
                ADataManager.EnumEvent.LIVE_PINNED_UNPINNED,
                ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED,
                ADataManager.EnumEvent.CATEGORIES_UPDATED
        );
    }

    @Override
    public void onIncomingEvent(Enum event, Object data) {
        // The cast expects every incoming event to be an ADataManager.EnumEvent.
        ADataManager.EnumEvent evt = (ADataManager.EnumEvent) event;

        switch (evt) {
            case LIVE_PINNED_UNPINNED:

                if (optionsMenu != null) {
                    updateMenu(optionsMenu);
                }
                return;
            case CONNECTION_STATUS_CHANGED:
                // A connection change hides the no-connection snackbar only once the network is
                // back. Losing the connection does nothing here.
                if (ApplicationSport.isNetworkConnected()) {
                    hideSnackbar();
                }

                return;
            case CATEGORIES_UPDATED:
                // When the third tab exists, the promoted category is refreshed first. If the new
                // name equals the tab text, the handler returns with nothing rebuilt and the
                // adapter not notified. Otherwise the old tab is removed. For example, a change
                // from a category named A to one with id 10863 named B removes tab A, adds tab B
                // tagged TAB_EURO, and notifies the adapter.
                if (newsTab != null) {
                    pl.wp.sport.data.model.Menu newPromotedCategory = ApplicationSport.getMaterialManager().getPromotedCategory();
                    promotedCategory = newPromotedCategory;

                    // The tab text is a CharSequence, so this equality holds only when it compares
                    // equal to the String name.
                    if (newsTab.getText().equals(newPromotedCategory.getName())) {
                        return;
                    } else {
                        getSupportActionBar().removeTab(newsTab);
                    }
                }
                // When newsTab is null, promotedCategory is not refreshed, and the tab below is
                // built from the category already held.
                TutorialHelper.TutorialScreen tutorialScreen;
                switch ((int) promotedCategory.getCategoryId()) {
                    case 10863:
                        tutorialScreen = TutorialHelper.TutorialScreen.TAB_EURO;
                        break;
                    default:
                        tutorialScreen = TutorialHelper.TutorialScreen.TAB_EKSTRAKLASA;
                        break;
                }

                newsTab = getSupportActionBar().newTab()
                        .setText(promotedCategory.getName())
                        .setTabListener(tabListener)
                        .setTag(tutorialScreen)
                        .setContentDescription(tutorialScreen.toString());
                // The new tab is appended after the two fixed tabs, so it takes index 2, matching
                // pager page 2.
                getSupportActionBar().addTab(newsTab);
                if (viewPager.getAdapter() != null) {
                    // notifyDataSetChanged makes the adapter call getItemPosition. The old extra
                    // page is rebuilt if its category id no longer matches.
                    viewPager.getAdapter().notifyDataSetChanged();
                }
                return;
        }
    }

    private void handleIntentData() {
        Intent intent = getIntent();

        if (intent != null) {
            Uri data = intent.getData();

            if (data != null) {
                // Only an intent that carries a data URI reaches the deep-link parser.
                new DeepLinkParser().parse(this, data);
            }
        }
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // Sets the default colour and tab navigation, then adds the news and results tabs followed
        // by the promoted category tab, in the order the pager's pages use.
        applyThemeColor(0xFF43A52A);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setBackgroundDrawable(new ColorDrawable(0xFF43A52A));

        actionBar.addTab(
                actionBar.newTab().setText(getString(R.string.STR_ACTION_BAR_TAB_NEWS))
                        .setTabListener(tabListener)
                        .setContentDescription(TutorialHelper.TutorialScreen.TAB_NEWS.toString())
        );
        actionBar.addTab(
                actionBar.newTab().setText(getString(R.string.STR_ACTION_BAR_TAB_RESULTS))
                        .setTabListener(tabListener)
                        .setContentDescription(TutorialHelper.TutorialScreen.TAB_RESULT.toString())
        );
        // Unlike the tab built on CATEGORIES_UPDATED, this tab has no tag, and its content
        // description is always TAB_EKSTRAKLASA whatever the category id.
        newsTab = getSupportActionBar().newTab()
                .setText(promotedCategory.getName())
                .setTabListener(tabListener)
                .setContentDescription(TutorialHelper.TutorialScreen.TAB_EKSTRAKLASA.toString());
        actionBar.addTab(newsTab);
    }

    @Override
    public View getSnackbarView() {
        // The no-connection layout is the view the base class uses as the snackbar.
        return noConnectionLayout;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because handleIntentData reads getIntent and would otherwise
        // see the previous intent.
        setIntent(intent);
        SaggitariusCookiesMergingHelper.handleCookieMergingDeeplink(this);
        handleIntentData();
    }

    /**
     * Supplies the three pages and lets page 2 be recreated when the promoted category changes. It
     * reads promotedCategory from the enclosing activity.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = FragmentListMainNews.newInstance();
                    break;
                case 1:
                    fragment = FragmentListMainMatchResults.newInstance();
                    break;
                case 2:
                    // Page 2 is built from the current promoted category's id and name. If the
                    // third tab already exists, its text is set to the same name.
                    long categoryId = promotedCategory.getCategoryId();
                    String name = promotedCategory.getName();

                    if (getSupportActionBar().getTabCount() > 2) {
                        getSupportActionBar().getTabAt(2).setText(name);
                    }
                    fragment = FragmentListMainExtra.newInstance(categoryId, name);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // The page count is fixed at three, matching the three tabs.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is empty; the labels the user sees are the action bar tabs' text.
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // Only the extra-category fragment can report POSITION_NONE, and only when its
            // category id differs from the current promoted category. The adapter then drops it
            // and calls getItem(2) for a new one. All other pages stay unchanged.
            if (object instanceof FragmentListMainExtra) {
                FragmentListMainExtra fragment = (FragmentListMainExtra) object;

                if (promotedCategory.getCategoryId() != fragment.getCategoryId()) {
                    return POSITION_NONE;
                }
            }

            return POSITION_UNCHANGED;
        }
    }
}
