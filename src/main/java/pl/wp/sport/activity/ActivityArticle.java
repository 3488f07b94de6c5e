/*
 * Shows a swipeable pager of sport materials, either one material fetched by id or a category's
 * list opened at a given material. The static start helpers pack category, article id, index and
 * ad id into intent extras; initViews reads them back and builds the pager, and loadContent asks
 * the material manager for data. Both data handlers replace the shared materials list and call
 * updateArticles. That method drops LIVE items, selects the page of the requested article and
 * colours the action bar. The same list backs the adapter, the share action and the per-page
 * colour, and page changes recolour the bar and track the screen again.
 */
package pl.wp.sport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBaseWithSnackbar;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.fragment.FragmentArticle;
import pl.wp.sport.fragment.live.FragmentLiveBlog;
import pl.wp.sport.fragment.live.FragmentLiveRelation;
import pl.wp.sport.util.ImageShareHelper;
import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.views.article.ViewPagerEx;

public class ActivityArticle extends ActivityBaseWithSnackbar implements ViewPager.OnPageChangeListener {  
    private ArticlePagerAdapter pagerAdapter;
    private Material.Type materialType;
    private boolean isGloEnabled = false;
    private boolean isSingleArticle = false;
    /**
     * A value of -1 means no target article, and updateArticles then keeps articleIndex as read
     * from the intent.
     */
    private long articleId = -1;
    private long categoryId;
    private String categoryName;
    /**
     * Passed unchanged to every FragmentArticle the adapter builds.
     */
    private int rekId;
    /**
     * Subclasses override these getters. In this class, getCategoryName names the tracked screen;
     * everything else reads the fields.
     */
    protected long getCategoryId() { return categoryId; }
    protected String getCategoryName() { return categoryName; }
    private int articleIndex;
    private ViewPagerEx pager;
    /**
     * The one list behind the pager: the handlers replace its contents and updateArticles prunes
     * it in place, so getCount, sharing and the colour lookup all read the same items.
     */
    private ArrayList<Material> materials = new ArrayList<Material>();
    private LinearLayout progressLayout;
    private LinearLayout noConnectionLayout;

    protected IDataHandler<List<Material>> getMaterialsHandler() { return materialsHandler; }

    /**
     * onData replaces the whole list. onError only shows the snackbar and leaves the progress
     * layout visible, unlike the single-material handler.
     */
    private final IDataHandler<List<Material>> materialsHandler = new IDataHandler<List<Material>>() {
        public void onData(List<Material> materialsList, Source source) {
            handleMaterials(materialsList, source);
        }

        @Override
        public void onError(Exception e, Source source) {
            showSnackbar(getString(R.string.STR_ERROR_NO_MATERIALS));
        }

        public void handleMaterials(List<Material> materialsList, Source source) {
            // Clearing before addAll makes each delivery a full replacement, so a second callback
            // (for example a newer copy after a cached one) does not duplicate items.
            materials.clear();
            materials.addAll(materialsList);
            updateArticles();
        }
    };

    /**
     * Used only on the single-article path started by startSingleArticle.
     */
    private final IDataHandler<Material> materialHandler = new IDataHandler<Material>() {

        @Override
        public void onData(Material material, Source source) {
            handleMaterial(material, source);
        }

        @Override
        public void onError(Exception e, Source source) {
            progressLayout.setVisibility(View.GONE);
            showSnackbar(getString(R.string.STR_ERROR_NO_MATERIALS));
        }

        public void handleMaterial(Material material, Source source) {
            // A null material is ignored, so the progress layout stays visible and the list keeps
            // whatever it held before.
            if (material != null) {
                materials.clear();
                materials.add(material);
                updateArticles();
            }
        }

    };

    /**
     * The single-article flag makes loadContent fetch one material by id and type. No index extra is
     * set, and loadContent forces the index to 0.
     */
    public static void startSingleArticle(Activity sourceActivity, long articleId, Material.Type type, long categoryId, String categoryName, int rekId) {
        Intent intent = new Intent(sourceActivity, ActivityArticle.class);
        intent.putExtra("BUNDLE_SINGLE_ARTICLE_FLAG", true);
        intent.putExtra("BUNDLE_MATERIAL_TYPE", type);
        intent.putExtra("BUNDLE_ARTICLE_ID", articleId);
        intent.putExtra("BUNDLE_CATEGORY_TYPE", categoryId);
        intent.putExtra("BUNDLE_CATEGORY_NAME", categoryName);
        intent.putExtra("BUNDLE_REKID", rekId);
        sourceActivity.startActivity(intent);
        sourceActivity.overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
    }

    /**
     * Opens the category list at articleIndex, or at the material whose id is articleId once the
     * list has loaded.
     */
    public static void startArticle(Context context, long categoryId, String categoryName, boolean isGloEnabled, long articleId, int articleIndex, int rekId) {
        Intent intent = new Intent(context, ActivityArticle.class);
        intent.putExtra("BUNDLE_CATEGORY_TYPE", categoryId);
        intent.putExtra("BUNDLE_CATEGORY_NAME", categoryName);
        intent.putExtra("BUNDLE_IS_GLO_ENABLED", isGloEnabled);
        intent.putExtra("BUNDLE_ARTICLE_ID", articleId);
        intent.putExtra("BUNDLE_ARTICLE_INDEX", articleIndex);
        // When rekId is -1 the extra is left out, and initViews then reads the getInt default of
        // 0.
        if (rekId != -1) {
            intent.putExtra("BUNDLE_REKID", rekId);
        }

        context.startActivity(intent);

        // overridePendingTransition exists only on Activity, so a plain Context starts the screen
        // with the default animation.
        if (context instanceof Activity)
        {
            Activity sourceActivity = (Activity) context;
            sourceActivity.overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
        }
    }

    /**
     * Linear scan by id that returns the first match, or -1 when none matches, so duplicate ids
     * resolve to the earliest position.
     */
    private int findMaterialIndex() {
        for (int i = 0; i < materials.size(); i++) {
            Material material = materials.get(i);

            if (material.getId() == articleId) {
                return i;
            }
        }
        return -1;
    }

    protected void onResume()
    {
        super.onResume();
        // A null or empty category name falls back to "newsy"; for example "TENIS" is tracked as
        // "TENIS_artykul".
        trackScreen((getCategoryName() == null || "".equals(getCategoryName()) ? "newsy" : getCategoryName()) +"_artykul");
    }


    @Override	public int getLayoutId() {
        return R.layout.layout_activity_article;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes ahead
        // of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        // getExtras() is used without a null check, so the screen must be started with extras.
        // Missing values come back as index 0, article id -1, category id 0, ad id 0 and both
        // flags false.
        articleIndex = getIntent().getExtras().getInt("BUNDLE_ARTICLE_INDEX");
        materialType = (Material.Type) getIntent().getExtras().getSerializable("BUNDLE_MATERIAL_TYPE");
        articleId = getIntent().getExtras().getLong("BUNDLE_ARTICLE_ID", -1);
        categoryId = getIntent().getExtras().getLong("BUNDLE_CATEGORY_TYPE");
        isGloEnabled = getIntent().getExtras().getBoolean("BUNDLE_IS_GLO_ENABLED", false);
        categoryName = getIntent().getExtras().getString("BUNDLE_CATEGORY_NAME");
        rekId = getIntent().getExtras().getInt("BUNDLE_REKID");
        isSingleArticle = getIntent().getExtras().getBoolean("BUNDLE_SINGLE_ARTICLE_FLAG", false);

        progressLayout = (LinearLayout) findViewById(R.id.layout_activity_article_progress);
        progressLayout.setVisibility(View.VISIBLE);

        pagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager());
        pager = (ViewPagerEx) findViewById(R.id.layout_activity_article_pager);
        // This activity listens for page changes so it can recolour the bar and track swipes.
        pager.setOnPageChangeListener(this);
        pager.setSwipeEnabled(true);
        pager.setAdapter(pagerAdapter);
        noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_layout);
    }

    @Override
    public void loadContent() {
        if (!isSingleArticle) {
            ApplicationSport.getMaterialManager().getMaterialList(categoryId, -1, materialsHandler, false);
        } else {
            // The single-article list holds exactly one material, so any index other than 0 would
            // be out of range.
            articleIndex = 0;
            ApplicationSport.getMaterialManager().getMaterial(articleId, materialType, materialHandler, true);
        }
    }

    @Override
    public void setupActionBar(ActionBar ab) {
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(categoryName);
        // Category 17960 gets a fixed colour on the bar and the theme here, and
        // updateActionBarColor applies the same colour to each page of that category.
        if (categoryId == 17960L) {
            applyThemeColor(0xFF15A5D8);
            ab.setBackgroundDrawable(new ColorDrawable(0xFF15A5D8));
        }
        ab.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_article, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swiping is off in landscape and on in portrait; any other orientation value leaves the
        // setting as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pager.setSwipeEnabled(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            pager.setSwipeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case android.R.id.home:
                // Skips the back handling while the activity is already finishing, so a second tap
                // does not trigger it again.
                if (!isFinishing())
                {
                    onBackPressed();
                }
                handled = true;
                break;

            case R.id.action_share:
                // Shares the item at the pager's current position, which relies on pager positions
                // matching list indices.
                if (materials != null && materials.size() > 0)
                {
                    ImageShareHelper.share(this, materials.get(pager.getCurrentItem()));
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public EnumSet<ADataManager.EnumEvent> getHandledEvents()
    {
        return EnumSet.of(
                ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED
        );
    }

    @Override
    public void onIncomingEvent(Enum event, Object data)
    {
        ADataManager.EnumEvent eventId = (ADataManager.EnumEvent) event;

        switch (eventId)
        {
            case CONNECTION_STATUS_CHANGED:
                boolean isConnected = ApplicationSport.isNetworkConnected();
                // Only a restored connection hides the snackbar here; load failures are reported
                // by the data handlers.
                if (isConnected)
                {
                    hideSnackbar();
                }
                break;
        }
    }

    protected void updateArticles() {

        // Stepping i back after a removal re-checks the item that shifted into the gap. For
        // example, [A, LIVE, LIVE, B] checks index 1 twice and ends as [A, B].
        for (int i = 0; i < materials.size(); i++) {
            Material material = materials.get(i);
            if(material.getType() == Material.Type.LIVE) {
                materials.remove(i);
                i--;
            }
        }

        progressLayout.setVisibility(View.GONE);

        // The adapter is notified before setCurrentItem, so the pager knows the new count when the
        // page is chosen.
        pagerAdapter.notifyDataSetChanged();
        // A found id wins over the intent's index. If the id is missing from the list, the
        // intent's index is used as given, so id 99 absent with index 3 still opens page 3.
        if (articleId != -1) {
            int newIndex = findMaterialIndex();
            if (newIndex >= 0) {
                articleIndex = newIndex;
            }
        }
        pager.setCurrentItem(articleIndex, false);
        updateActionBarColor(articleIndex);

        ActionBar ab = getSupportActionBar();

        // With no category name from the intent, the title comes from the first material's main
        // category and is also kept for later screen tracking.
        if(TextUtils2.isBlank(categoryName) && ab != null && materials.size() > 0) {
            categoryName = materials.get(0).getMainCategoryName();
            ab.setTitle(categoryName);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateActionBarColor(position);

        // Also reports the navigation to the base class; its effect is not visible here.
        onNavigationChanged();
    }

    /**
     * Colours the bar for one page. Any position at or past the list's end (for example 0 in an
     * empty list) keeps the default green. A LIVEBLOG page uses its own category colour, category
     * 17960 uses its fixed colour, and any other page uses the material's category colour. The
     * switch reads the categoryId field, not getCategoryId().
     */
    private void updateActionBarColor(int position) {
        ActionBar ab = getSupportActionBar();

        if (ab != null)
        {
            int color = 0xFF43A52A;
            if (position < materials.size())
            {
                Material material = materials.get(position);
                if (material.getType() == Material.Type.LIVEBLOG) {
                    color = getMaterialColor(material);
                }
                else {
                    switch ((int) categoryId)
                    {
                        case 17960:
                            color = 0xFF15A5D8;
                            break;
                        default:
                            color = material.getCategoryColor();
                            break;
                    }
                }

            }
            applyThemeColor(color);
            ab.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Tracks when a released swipe settles toward a page, so a jump from setCurrentItem
        // without smooth scrolling is not tracked here.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            trackScreen((getCategoryName() == null || "".equals(getCategoryName()) ? "newsy" : getCategoryName()) +"_artykul");
        }
    }


    private class ArticlePagerAdapter extends FragmentStatePagerAdapter
    {
        private Fragment currentFragment;

        public ArticlePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public Fragment getCurrentFragment()
        {
            return currentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // Keeps the pager's primary fragment so that onBackPressed can offer the back press to
            // it first.
            if (getCurrentFragment() != object)
            {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Material material = materials.get(position);
            log.d("FragmentCategory", categoryName);

            // Any type not listed, including VIDEO, ARTICLE and GALLERY, gets a FragmentArticle. A
            // live blog gets the additional colour derived from its category colour, and the two
            // live relations get the category colour unchanged.
            switch (material.getType()) {
                case VIDEO:
                case ARTICLE:
                case GALLERY:
                default:
                    fragment = FragmentArticle.newInstance(material, rekId);
                    break;
                case LIVEBLOG:
                    fragment = FragmentLiveBlog.newInstance(material.getId(), pl.wp.sport.data.model.Menu.getAdditionalColor(material.getCategoryColor()));
                    break;
                case LIVE_FOOTBALL:
                case LIVE_SKIJUMP:
                    fragment = FragmentLiveRelation.newInstance(material.getId(), material.getCategoryColor());
                    break;
            }

            return fragment;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // A FragmentArticle on screen gets the first chance to handle back; when its onBackPressed
        // returns true the activity stays open.
        Fragment currentFragment = pagerAdapter.getCurrentFragment();

        if (currentFragment instanceof FragmentArticle)
        {
            if (!((FragmentArticle) currentFragment).onBackPressed())
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    private int getMaterialColor(Material material) {
        return material.getCategoryColor();
    }

    @Override
    public View getSnackbarView() {
        return noConnectionLayout;
    }
}
