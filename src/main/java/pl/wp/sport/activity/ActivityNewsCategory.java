/*
 * Shows one news category as swipeable pages: the category itself as an "all news" page, followed
 * by its visible children, where any child that has children of its own is replaced by its visible
 * grandchildren. A collapsible picker above the pager, backed by FragmentListCategoryPicker, shows
 * the current page's colour and title and slides in and out under the control of pickerCollapsed.
 * Page swipes, picker choices through selectMenu, and the ActionBarHost hide and show calls keep
 * the header, the picker's selected id and the pager in step. Adverts are loaded on the current
 * page's fragment shortly after setup and again on every page change.
 */
package pl.wp.sport.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.regex.Pattern;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActionBarHost;
import pl.wp.sport.activity.base.ActivityBaseWithSnackbar;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.fragment.FragmentListCategory;
import pl.wp.sport.fragment.FragmentListCategoryPicker;
import pl.wp.sport.fragment.FragmentVideoMaterialsRio;

public class ActivityNewsCategory extends ActivityBaseWithSnackbar implements ActionBarHost {

    /**
     * Comes from the passed Menu or from the "BUNDLE_CATEGORY_TYPE" long extra, and is 0 when
     * neither is present; it is used to look up the menu and to create the picker fragment.
     */
    private long categoryId;
    /**
     * Passed unchanged to every FragmentListCategory page the adapter creates.
     */
    private int rekId;
    private RelativeLayout headerLayout;
    private TextView titleView;
    private ViewGroup pickerWrapper;
    private FragmentListCategoryPicker pickerFragment;
    private ViewPager pager;
    private LinearLayout noConnectionLayout;

    private Menu menu;
    // true once the picker has been slid out of view
    private boolean pickerCollapsed = false;
    /**
     * True after hideHeader has slid the header and action bar away; onPageSelected uses it to
     * bring them back.
     */
    private boolean pickerHidden = false;
    /**
     * Pager positions index this list directly; buildPageMenus always puts the root menu at index
     * 0.
     */
    private ArrayList<Menu> pageMenus = new ArrayList<Menu>();
    /**
     * Set by selectMenuSkippingSync and cleared again by the next onPageSelected.
     */
    private boolean skipNextPageSync = false;
    private String selectedPageName = "";

    /**
     * initViews reads the Menu and rekId back under these same extra keys.
     */
    public static Intent createIntent(Context ctx, Menu category, int rekId) {
        Intent intent = new Intent(ctx, ActivityNewsCategory.class);
        intent.putExtra("BUNDLE_CATEGORY_WHOLE", category);
        intent.putExtra("BUNDLE_REKID", rekId);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the first path segment in lower case, so "Football/League" gives "football"; an
        // empty path, or one that starts with "/", gives "", and the root page's name is tracked
        // instead.
        String name = menu.getCategoryPath().toLowerCase().split(Pattern.quote("/"))[0];
        String screenName = name.equals("") ? pageMenus.get(0).getName() : name;
        trackScreen(screenName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is added, so this must come
        // before super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_news_category;
    }

    @Override
    public void initViews() {
        if (getIntent() != null) {
            // A whole Menu takes precedence over a bare category id.
            if (getIntent().getExtras().containsKey("BUNDLE_CATEGORY_WHOLE")) {
                menu = (Menu) getIntent().getExtras().get("BUNDLE_CATEGORY_WHOLE");
                categoryId = menu.getCategoryId();
            } else if (getIntent().getExtras().containsKey("BUNDLE_CATEGORY_TYPE")) {
                categoryId = getIntent().getExtras().getLong("BUNDLE_CATEGORY_TYPE");
            }
            // getInt yields 0 when the key is absent.
            rekId = getIntent().getExtras().getInt("BUNDLE_REKID");
        }

        pager = (ViewPager) findViewById(R.id.layout_activity_news_category_pager);

        // if the category was not passed in extras, look it up by categoryId
        if (menu == null) {
            menu = ApplicationSport.getMaterialManager().getCategory(categoryId);
        }

        // layout
        headerLayout = (RelativeLayout) findViewById(R.id.layout_activity_news_category_picker);

        // The divider is hidden only above API 16 and stays visible on 16 and lower.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            findViewById(R.id.layout_activity_news_category_picker_divider).setVisibility(View.GONE);
        }

        titleView = (TextView) findViewById(R.id.cell_title);

        pickerWrapper = (ViewGroup) findViewById(R.id.layout_activity_news_category_picker_wrapper);

        noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_layout);
    }

    @Override
    public void loadContent() {
        // build linear menu - first item full list, then list of all children, tabs will be "all news" "category 1" "category 2", etc
        buildPageMenus();

        // picker settings - hide if current category has no children
        if (menu.getSubMenu().size() == 0) {
            headerLayout.setVisibility(View.GONE);
            // Marking the missing picker as collapsed lets onBackPressed finish straight away
            // instead of trying to collapse it.
            pickerCollapsed = true;
        } else {
            // fragment settings
            pickerFragment = FragmentListCategoryPicker.newInstance(categoryId);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_activity_news_category_picker_wrapper, pickerFragment).commit();
            // Shows the root header, jumps to page 0 and posts a collapse, so the picker starts
            // slid out of view.
            selectMenu(menu);
        }

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's data is reloaded on every tap, whichever way the picker then moves.
                pickerFragment.reloadData();
                if (!pickerCollapsed) {
                    collapsePicker();
                } else {
                    expandPicker();
                }
            }
        });

        // The adapter reads pageMenus, so buildPageMenus must already have run, as it does at the
        // top of this method.
        pager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPageName = pageMenus.get(position).getName();
                trackScreen(selectedPageName);

                if (!skipNextPageSync) {
                }
                skipNextPageSync = false;

                // Recolours the header, retitles it and moves the picker's selection to the new
                // page; a header hidden by hideHeader is brought back together with the action
                // bar.
                applyMenuHeader(pageMenus.get(position));
                if (pickerHidden) {
                    showHeader();
                }

                loadAdvertsForCurrentPage();
            }
        });
        // This loads adverts for the page shown at start; page changes after that load them from
        // onPageSelected.
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAdvertsForCurrentPage();
            }
        }, 500);
    }

    private void loadAdvertsForCurrentPage() {
        try {
            // Finds the page fragment by the tag FragmentPagerAdapter gives it,
            // "android:switcher:<pager id>:<position>"; a page not created yet gives null, and a
            // video page fails the cast, and either case ends in the catch.
            FragmentListCategory fragment = (FragmentListCategory) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.layout_activity_news_category_pager + ":" + pager.getCurrentItem());
            fragment.loadAdverts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a root with children A (visible, childless), B (children B1 visible, B2 hidden) and
     * C (hidden, childless) yields [root, A, B1]. A child that has children is never added itself,
     * whatever its visibility. The list is appended to, not cleared, so this runs once.
     */
    private void buildPageMenus() {
        pageMenus.add(menu);
        for (Menu child : menu.getSubMenu()) {
            if (child.getSubMenu().size() > 0) {
                for (Menu grandChild : child.getSubMenu()) {
                    if (grandChild.isVisible()) {
                        pageMenus.add(grandChild);
                    }
                }
            } else if (child.isVisible()) {
                pageMenus.add(child);
            }
        }
    }

    /**
     * The root page takes its first child's colour when it has children and its own colour
     * otherwise, and it is titled with the "all news" string; every other page uses its own colour
     * and name.
     */
    private void applyMenuHeader(Menu newMenu) {
        if (newMenu == menu) {
            if (!newMenu.getSubMenu().isEmpty()) {
                headerLayout.setBackgroundColor(newMenu.getSubMenu().get(0).getColour());
            } else {
                headerLayout.setBackgroundColor(newMenu.getColour());
            }
            titleView.setText(R.string.STR_ALL_NEWS);
        } else {
            headerLayout.setBackgroundColor(newMenu.getColour());
            titleView.setText(newMenu.getName());
        }
        pickerFragment.setSelectedCategoryId(newMenu.getCategoryId());
    }

    /**
     * Applies the same header rules as applyMenuHeader, then jumps the pager to newMenu's index in
     * pageMenus without animating. newMenu must be one of those pages.
     */
    public void selectMenu(Menu newMenu) {
        if (newMenu == menu) {
            if (!newMenu.getSubMenu().isEmpty()) {
                headerLayout.setBackgroundColor(newMenu.getSubMenu().get(0).getColour());
            } else {
                headerLayout.setBackgroundColor(newMenu.getColour());
            }
            titleView.setText(R.string.STR_ALL_NEWS);
        } else {
            headerLayout.setBackgroundColor(newMenu.getColour());
            titleView.setText(newMenu.getName());
        }

        pager.setCurrentItem(pageMenus.indexOf(newMenu), false);
        // Posting defers the collapse until the jump and layout have happened, so pickerWrapper
        // has a measured height to slide by.
        pager.post(new Runnable() {
            @Override
            public void run() {
                collapsePicker();
            }
        });
    }

    /**
     * expandPicker and collapsePicker both invert pickerCollapsed instead of setting it, so each
     * must be called only from the opposite state for the flag to match what is on screen.
     */
    public void expandPicker() {
        ImageView arrowView = (ImageView) findViewById(R.id.layout_activity_news_category_picker_arrow);
        AnimatorSet anim = new AnimatorSet();
        // Slides the wrapper down to the action bar's height; the int cast truncates that
        // dimension, so 56.7 px becomes 56.
        ObjectAnimator animationSlide = ObjectAnimator.ofFloat(pickerWrapper, View.TRANSLATION_Y, (int) getResources().getDimension(R.dimen.DIM_ACTION_BAR_HEIGHT));
        // Turns the arrow from 0 to 180 degrees about its centre; fillAfter keeps it turned once
        // the animation ends.
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(300);
        rotateAnim.setFillAfter(true);
        arrowView.startAnimation(rotateAnim);
        anim.playTogether(animationSlide);
        anim.setDuration(300);
        anim.start();
        pickerCollapsed = !pickerCollapsed;
    }

    public void collapsePicker() {
        ImageView arrowView = (ImageView) findViewById(R.id.layout_activity_news_category_picker_arrow);

        final RotateAnimation rotateAnim = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(300);
        rotateAnim.setFillAfter(true);

        arrowView.startAnimation(rotateAnim);

        AnimatorSet anim = new AnimatorSet();
        // Moves the wrapper up by its own height, so it sits just out of view; getHeight is 0
        // before layout.
        ObjectAnimator animationSlide = ObjectAnimator.ofFloat(pickerWrapper, View.TRANSLATION_Y, -pickerWrapper.getHeight());
        anim.playTogether(animationSlide);
        anim.setDuration(300);
        anim.start();
        pickerCollapsed = !pickerCollapsed;
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // The theme, action bar colour and title always come from the root menu, whichever page is
        // showing.
        int color = menu.getColour();
        applyThemeColor(color);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(menu.getName());
        ab.setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public EnumSet getHandledEvents() {
        return EnumSet.of(ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED);
    }

    @Override
    public void onIncomingEvent(Enum event, Object data) {
        switch ((ADataManager.EnumEvent) event) {
            case CONNECTION_STATUS_CHANGED:
                // Only a return of the network hides the snackbar; losing the connection changes
                // nothing here.
                if (ApplicationSport.isNetworkConnected()) {
                    hideSnackbar();
                }
                break;
        }
    }

    @Override
    public void showHeader() {
        AnimatorSet anim = new AnimatorSet();
        ObjectAnimator animationSlide = ObjectAnimator.ofFloat(headerLayout, View.TRANSLATION_Y, 0.0f);
        anim.playTogether(animationSlide);
        anim.setDuration(300);
        anim.start();
        pickerHidden = false;
        getSupportActionBar().show();
    }

    @Override
    public void hideHeader() {
        AnimatorSet anim = new AnimatorSet();
        // Moves the header up by its height plus twice the action bar height, for example 120 + 56
        // × 2 = 232 px, giving a translation of -232.
        ObjectAnimator animationSlide = ObjectAnimator.ofFloat(headerLayout, View.TRANSLATION_Y, -headerLayout.getHeight() - (int) getResources().getDimension(R.dimen.DIM_ACTION_BAR_HEIGHT) * 2);
        anim.playTogether(animationSlide);
        anim.setDuration(300);
        anim.start();
        pickerHidden = true;
        getSupportActionBar().hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isFinishing()) {
                    // Calls the superclass back handling directly, so an open picker does not take
                    // the home press the way it takes the back key.
                    super.onBackPressed();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an open picker, and only a press with the picker
        // collapsed leaves the screen.
        if (!pickerCollapsed) {
            collapsePicker();
        } else {
            super.onBackPressed();
        }
    }

    public void selectMenuSkippingSync(Menu newMenu) {
        skipNextPageSync = true;
        selectMenu(newMenu);
    }

    @Override
    public View getSnackbarView() {
        return noConnectionLayout;
    }

    /**
     * Creates one page for each pageMenus entry, in the same order.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageMenus != null ? pageMenus.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // this category shows the video list instead of the article list
            if (179601L == pageMenus.get(position).getCategoryId()) {
                log.d("Odpalam FragmentVideo");
                fragment = FragmentVideoMaterialsRio.newInstance();
            } else {
                log.d("Odpalam FragmentListCategory");
                // The last argument is true only when the category has no visible subpages,
                // leaving the root as the single page.
                fragment = FragmentListCategory.newInstance(pageMenus.get(position).getCategoryId(), pageMenus.get(position).getName(), rekId, pageMenus.size() == 1);
            }
            return fragment;
        }
    }

}
