/*
 * Runs the article pager for fixed category 17960 with the title "WIDEO", filled from the Rio 2016
 * manager's video materials through the inherited materials handler. After the parent's
 * updateArticles, the bar is reset to the fixed green and that title. Page selection skips the
 * parent's per-page recolouring, so the colour stays the same while swiping.
 */
package pl.wp.sport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;

public class ActivityArticleRioVideo extends ActivityArticle {

    @Override
    protected long getCategoryId()
    {
        return 17960L;
    }

    @Override protected String getCategoryName()
    {
        return "WIDEO";
    }

    /**
     * Passes no category extras, because the overridden getters supply the category id and name;
     * the parent's categoryId field therefore reads the default 0.
     */
    public static void startRioVideo(Context context, long articleId, int articleIndex) {
        Intent intent = new Intent(context, ActivityArticleRioVideo.class);
        intent.putExtra("BUNDLE_ARTICLE_ID", articleId);
        intent.putExtra("BUNDLE_ARTICLE_INDEX", articleIndex);
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity sourceActivity = (Activity) context;
            sourceActivity.overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
        }
    }

    @Override
    public void loadContent()
    {
        // The data reaches the parent's handler, so its list replacement and updateArticles run
        // unchanged.
        ApplicationSport.getRio2016Manager().getVideoMaterialsForRio(getMaterialsHandler(), false, ApplicationSport.getMaterialManager(), getCategoryId(), -1);
    }

    @Override
    protected void updateArticles()
    {
        // The parent runs first, so this title and colour replace the ones it set, including the
        // first-material category title used when no name was passed.
        super.updateArticles();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(getCategoryName());
            applyThemeColor(0xFF43A52A);
            actionBar.setBackgroundDrawable(new ColorDrawable(0xFF43A52A));
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        onNavigationChanged();
    }
}
