/*
 * Opens one material described by the extras that createIntent builds, and picks the display by
 * type. A live blog is shown at once, article-like types are fetched first, and any other type
 * falls back to a web view of the URL. initViews reads the extras and starts loading straight
 * away, which leaves loadContent empty. Every fragment commit is posted through postAction and
 * skipped once the activity is finishing. The material handler may retry once when the local
 * database returns nothing, and an error both blocks that retry and shows a snackbar.
 */
package pl.wp.sport.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.EnumSet;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBaseWithSnackbar;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.fragment.FragmentArticle;
import pl.wp.sport.fragment.FragmentWebView;
import pl.wp.sport.fragment.live.FragmentLiveBlog;
import pl.wp.sport.util.ImageShareHelper;

public class ActivityArticlePush extends ActivityBaseWithSnackbar {

    /**
     * Set only by showMaterial; sharing prefers it over the live blog.
     */
    private Material material;
    /**
     * Starts as UNKNOWN so that extras without a type fall through to the web-view branch.
     */
    private Material.Type materialType = Material.Type.UNKNOWN;
    private long articleId;
    private long categoryId;
    /**
     * Kept so that sharing can reach the live blog the fragment has loaded.
     */
    private FragmentLiveBlog liveBlogFragment;
    private String materialUrl;

    private LinearLayout progressLayout;
    private LinearLayout noConnectionLayout;

    public static Intent createIntent(Context context, long categoryId, long articleId, Material.Type materialType, String articleUrl)
    {
        Intent intent = new Intent(context, ActivityArticlePush.class);
        intent.putExtra("KEY_BUNDLE_CATEGORY_ID", categoryId);
        intent.putExtra("KEY_BUNDLE_ARTICLE_ID", articleId);
        intent.putExtra("KEY_BUNDLE_TYPE", materialType);
        intent.putExtra("KEY_BUNDLE_MATERIAL_URL", articleUrl);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_article_push;
    }

    @Override
    public void initViews()
    {
        // Fixed green until the material's or category's own colour is applied.
        applyThemeColor(0xFF43A52A);
        progressLayout = (LinearLayout) findViewById(R.id.layout_activity_article_push_progress);
        progressLayout.setVisibility(View.VISIBLE);

        noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_layout);

        // Without extras nothing is loaded, and the progress layout stays visible.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            readExtras(getIntent().getExtras());
            loadContent(materialUrl);
        }
    }

    private void loadContent(String url)
    {
        // LIVEBLOG needs no material fetch. The four listed types are fetched first, and every
        // other type, including UNKNOWN, opens the URL. A null URL shows nothing and leaves the
        // progress visible.
        switch (materialType)
        {
            case LIVEBLOG:
                showLiveBlog(articleId, categoryId);
                break;

            case VIDEO:
            case PHOTOARTICLE:
            case GALLERY:
            case ARTICLE:
                ApplicationSport.getMaterialManager().getMaterial(articleId, materialType, materialHandler, false);
                break;

            default:
                if (url != null)
                {
                    showWebView(url);
                }
        }
    }

    private void readExtras(Bundle bundle)
    {
        try
        {
            // The assignments run in order, so a failing getSerializable still keeps the values
            // read before it, and materialType keeps its earlier value.
            materialUrl = bundle.getString("KEY_BUNDLE_MATERIAL_URL", null);
            categoryId = bundle.getLong("KEY_BUNDLE_CATEGORY_ID", 0);
            articleId = bundle.getLong("KEY_BUNDLE_ARTICLE_ID", 0);
            materialType = (Material.Type) bundle.getSerializable("KEY_BUNDLE_TYPE");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A missing type extra gives null, which is mapped to UNKNOWN so that no later switch on
        // it throws.
        if (materialType == null)
        {
            materialType = Material.Type.UNKNOWN;
        }
    }

    private void showMaterial(final Material material) {
        // The runnable reads the field when it runs, not the parameter, so a later call replaces
        // what a still-pending earlier runnable will show.
        this.material = material;
        // The fragment is committed through postAction, and only while the activity is not
        // finishing.
        postAction(new Runnable()
        {

            @Override
            public void run()
            {
                if (ActivityArticlePush.this.material != null && !isFinishing())
                {
                    int colour = ActivityArticlePush.this.material.getCategoryColor();
                    applyThemeColor(colour);
                    setActionBarColor(colour);

                    FragmentArticle fragment = FragmentArticle.newInstance(ActivityArticlePush.this.material, 234981);

                    // commitAllowingStateLoss does not throw if the post lands after the state is
                    // saved; the transaction may then be lost on recreation.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layout_activity_article_push_container, fragment)
                            .commitAllowingStateLoss();
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setActionBarColor(int colour)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setBackgroundDrawable(new ColorDrawable(colour));
        }
    }

    private void showLiveBlog(final long articleId, final long categoryId)
    {
        // An unknown category keeps the default green. The live blog fragment gets the additional
        // colour derived from the darker one, while the bar and theme use the darker one.
        Menu category = ApplicationSport.getMaterialManager().getCategory(categoryId);
        int colorDarker = 0xFF43A52A;

        if (category != null)
        {
            colorDarker = category.getColour();
        }
        setActionBarColor(colorDarker);

        applyThemeColor(colorDarker);

        final int colorLighter = Menu.getAdditionalColor(colorDarker);
        postAction(new Runnable()
        {

            @Override
            public void run()
            {
                if (!isFinishing())
                {
                    liveBlogFragment = FragmentLiveBlog.newInstance(articleId, colorLighter);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layout_activity_article_push_container, liveBlogFragment)
                            .commitAllowingStateLoss();
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void showWebView(final String url)
    {
        postAction(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isFinishing())
                {
                    FragmentWebView fragmentWebView = FragmentWebView.newInstance(url);
                    // Uses the framework fragment manager, while the other two paths use the
                    // support manager, in the same container.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.layout_activity_article_push_container, fragmentWebView)
                            .commitAllowingStateLoss();
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Left empty because initViews already starts loading through loadContent(String).
     */
    @Override
    public void loadContent() {

    }

    @Override
    public void setupActionBar(ActionBar ab) {
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_article, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts true, so home and share count as handled even when there is nothing to share.
        boolean handled = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                if (!isFinishing())
                {
                    onBackPressed();
                }
                break;

            case R.id.action_share:
                if (material != null)
                {
                    ImageShareHelper.share(this, material);
                }
                else
                {
                    // A liveblog has no Material here, so the share uses the fragment's live blog
                    // instead, once it has loaded.
                    if (materialType == Material.Type.LIVEBLOG && liveBlogFragment != null && liveBlogFragment.getLiveBlog() != null)
                    {
                        ImageShareHelper.share(this, liveBlogFragment.getLiveBlog());
                    }
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public EnumSet getHandledEvents()
    {
        // Returns null rather than a set, and onIncomingEvent below does nothing, so this screen
        // reacts to no data events.
        return null;
    }

    @Override
    public void onIncomingEvent(Enum event, Object data)
    {
    }

    @Override
    public View getSnackbarView() {
        return noConnectionLayout;
    }


    /**
     * Set by onError and cleared when a material arrives; while it is set, an empty local result
     * starts no further request.
     */
    private boolean hasError;
    private final IDataHandler<Material> materialHandler = new IDataHandler<Material>()
    {
        @Override
        public void onData(Material material, Source source)
        {
            handleMaterial(material, source);
        }

        public void handleMaterial(Material material, Source source)
        {
            // A null from the local database with no earlier error asks again with the flag set to
            // true. For example, cache miss then material shows the article, while error then
            // cache miss stops without a retry.
            if (material == null && source == Source.LOCAL_DB && !hasError)
            {
                ApplicationSport.getMaterialManager().getMaterial(articleId, materialType, ActivityArticlePush.this.materialHandler, true);
            }

            if (material != null)
            {
                hasError = false;
                showMaterial(material);
            }
        }

        @Override
        public void onError(Exception e, IDataHandler.Source source)
        {
            // The UI work is posted because the error may arrive off the main thread, and it is
            // dropped if the activity is finishing.
            hasError = true;
            postAction(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isFinishing())
                    {
                        progressLayout.setVisibility(View.GONE);
                        showSnackbar(getString(R.string.STR_ERROR_NO_MATERIALS));
                    }
                }
            });
        }
    };
}
