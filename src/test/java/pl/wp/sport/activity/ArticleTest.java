/*
 * Opens the article screens against the local content server and checks what they show and do. The
 * cases are paging through a category, single and pushed materials, orientation, adverts, links,
 * the photo preview, the gallery button, full-screen video, the Rio video pager and sharing. The
 * static helpers build a bare host activity to tap from, call ActivityArticle's static starters,
 * take the started intent with started(), then open it and wait until its progress view is gone.
 * Waits go through until, which steps the main looper so the managers' network answers arrive;
 * page() then reads the fragment at the pager's current position.
 */
package pl.wp.sport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.liveblog.LiveBlog;
import pl.wp.sport.fragment.FragmentArticle;
import pl.wp.sport.fragment.live.FragmentLiveBlog;
import pl.wp.sport.fragment.live.FragmentLiveRelation;
import pl.wp.sport.util.ImageShareHelper;
import pl.wp.sport.views.article.ViewPagerEx;
import pl.wp.sport.views.video.VideoEnabledWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleTest extends ArticleTestBase {

    /** The screen a list or a live cell is on when a material is tapped. */
    static Activity host() {
        // A bare Activity stands in for the screen the tap comes from; the starters only use it to
        // start the next activity, which started() then picks up.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits until the pager shows its pages. */
    static <T extends ActivityArticle> T open(Class<T> type, Intent intent) {
        T article = start(type, intent);
        // The progress view going GONE marks the pages as loaded. The extra idle runs whatever the
        // pager posted after that, so that page() finds the current fragment.
        until(() -> article.findViewById(R.id.layout_activity_article_progress).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return article;
    }

    static ViewPagerEx pager(Activity article) {
        return (ViewPagerEx) article.findViewById(R.id.layout_activity_article_pager);
    }

    static Fragment page(ActivityArticle article) {
        // Asks the pager's adapter for the item at its current position, which is the page these
        // tests check.
        return (Fragment) pager(article).getAdapter().instantiateItem(pager(article), pager(article).getCurrentItem());
    }

    /** The news category as the list fetched it, then the tap on material 1002 (its 2nd row). */
    static ActivityArticle openNews(long id) {
        Got<List<Material>> news = new Got<>();
        // The category list is fetched and awaited first, so the manager holds that list when the
        // article screen pages through it.
        ApplicationSport.getMaterialManager().getMaterialList(1035299, 1, news, true);
        news.await();
        ActivityArticle.startArticle(host(), 1035299L, "Newsy", true, id, 1, 234981);
        return open(ActivityArticle.class, started(ActivityArticle.class));
    }

    static FragmentArticle openSingle(long id, Material.Type type) {
        ActivityArticle.startSingleArticle(host(), id, type, 1732, "", 234981);
        ActivityArticle article = open(ActivityArticle.class, started(ActivityArticle.class));
        // A single material opens a pager with exactly one page.
        assertEquals(1, pager(article).getAdapter().getCount());
        return (FragmentArticle) page(article);
    }

    @Test
    public void pagesThroughTheCategoryLeavingLiveOut() {
        ActivityArticle article = openNews(1002);
        ViewPagerEx pager = pager(article);
        assertEquals(7, pager.getAdapter().getCount()); // 8 materials, the one of type live left out
        assertTrue(page(article) instanceof FragmentArticle);
        assertEquals("Newsy", article.getSupportActionBar().getTitle());
        assertEquals(0xFF43A52A, article.getWindow().getStatusBarColor()); // the gallery's category

        List<Class<?>> pages = new ArrayList<>();
        // Each page is made current without smooth scrolling, and the looper is idled so the pager
        // creates its fragment. The 7 pages split as 1 live blog, 2 live relations and 4 articles.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            pages.add(page(article).getClass());
        }
        assertTrue(pages.contains(FragmentLiveBlog.class));
        assertEquals(2, pages.stream().filter(FragmentLiveRelation.class::equals).count()); // football, ski jumping
        assertEquals(4, pages.stream().filter(FragmentArticle.class::equals).count());
    }

    @Test
    public void oneMaterialTakesItsCategoryNameAndSharesIt() {
        FragmentArticle fragment = openSingle(1001, Material.Type.ARTICLE);
        ActivityArticle article = (ActivityArticle) fragment.getActivity();
        assertEquals("Ekstraklasa", article.getSupportActionBar().getTitle()); // its main category

        Intent share = GalleryTest.share(() -> shadowOf(article).clickMenuItem(R.id.action_share));
        // The share text is the title, a newline, then the material's page under the server's base
        // URL.
        assertEquals("Wisła prowadzi z Cracovią\n" + server.getBaseUrl() + "www/1001.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void swipingIsOffInLandscape() {
        ActivityArticle.startSingleArticle(host(), 1001, Material.Type.ARTICLE, 1732, "", 234981);
        ActivityController<ActivityArticle> controller = Robolectric.buildActivity(ActivityArticle.class, started(ActivityArticle.class)).setup();
        // The rotation waits until the pager has pages. The same Configuration object is then set
        // back to portrait for the second change.
        until(() -> pager(controller.get()).getAdapter().getCount() > 0);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // In landscape the pager refuses the down event that starts a swipe; back in portrait it
        // takes that event again.
        assertFalse(takesTouch(pager(controller.get())));
        landscape.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(landscape);
        assertTrue(takesTouch(pager(controller.get())));
    }

    @Test
    public void aPushedArticleShowsAgainWhenItsScreenIsRecreatedAndAMissingOneSaysSo() {
        ActivityController<ActivityArticlePush> push = Robolectric.buildActivity(ActivityArticlePush.class,
                ActivityArticlePush.createIntent(host(), 0, 1001, Material.Type.ARTICLE, null)).setup();
        // The title appearing in the push container marks the article as loaded. The same check
        // after recreate shows that the new activity instance displays it as well.
        until(() -> find(push.get().findViewById(R.id.layout_activity_article_push_container), "Wisła prowadzi z Cracovią") != null);
        push.recreate(); // as a change the manifest leaves to the system, e.g. night mode, does
        until(() -> find(push.get().findViewById(R.id.layout_activity_article_push_container), "Wisła prowadzi z Cracovią") != null);

        ActivityArticlePush missing = start(ActivityArticlePush.class,
                ActivityArticlePush.createIntent(host(), 0, 9999, Material.Type.ARTICLE, null)); // no such article
        // For an id the server does not have, the screen ends its progress and shows the error
        // message instead of an article.
        until(() -> missing.findViewById(R.id.layout_activity_article_push_progress).getVisibility() == View.GONE);
        assertNotNull(find(missing.getWindow().getDecorView(), "Nie udało się pobrać materiałów"));
    }

    /** Whether the pager takes a finger put down on it, the start of a swipe. */
    private static boolean takesTouch(ViewPagerEx pager) {
        // Sends a down event at (10, 10); onTouchEvent returns whether the pager consumed it.
        return pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void readsAnArticleWithAdvertsLinksAndThePhoto() {
        FragmentArticle fragment = openSingle(1001, Material.Type.ARTICLE);
        View view = fragment.getView();
        assertEquals("Wisła prowadzi z Cracovią", text(view, R.id.layout_fragment_article_title));
        assertEquals(View.GONE, view.findViewById(R.id.layout_fragment_article_lead).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.layout_fragment_article_button_gallery).getVisibility());

        ViewGroup paragraphs = (ViewGroup) view.findViewById(R.id.layout_fragment_article_paragraphs_and_ads_container);
        WebView paragraph = (WebView) view.findViewById(R.id.layout_fragment_article_webview);
        assertEquals(3, paragraphs.getChildCount()); // the slots of adverts 003 and 005 around the paragraphs
        // The paragraph WebView is not a direct child of the container: its parent is the middle
        // one of the three children.
        assertEquals(paragraph.getParent(), paragraphs.getChildAt(1));
        // the adverts arrive after the article is on screen, each into its holder
        until(() -> find(paragraphs.getChildAt(0), "Reklama 003") != null && find(paragraphs.getChildAt(2), "Reklama 005") != null);
        // The paragraph HTML is read from the last loadDataWithBaseURL call; it must reference the
        // bundled font asset and carry the article text.
        String html = shadowOf(paragraph).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("file:///android_asset/Roboto-Light.ttf") && html.contains("Druga połowa za chwilę."));

        // a link opens the in-app browser in the category's colour
        shadowOf(paragraph).getWebViewClient().shouldOverrideUrlLoading(paragraph, "http://127.0.0.1/link");
        ActivityWebView browser = start(ActivityWebView.class, started(ActivityWebView.class));
        WebView web = (WebView) browser.findViewById(R.id.layout_activity_webview_webview);
        assertEquals("http://127.0.0.1/link", shadowOf(web).getLastLoadedUrl());
        // The browser loads the URL with a User-Agent header that contains the app's package name,
        // and it has JavaScript and DOM storage turned on.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("User-Agent").contains("pl.wp.sport/"));
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        assertEquals(0xFF43A52A, browser.getWindow().getStatusBarColor()); // the colour of the material's category
        // A progress of 70 is enough to hide the progress wrapper.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 70);
        assertEquals(View.GONE, browser.findViewById(R.id.layout_activity_webview_progress_wrapper).getVisibility());
        shadowOf(browser).clickMenuItem(android.R.id.home); // the up arrow leaves it
        assertTrue(browser.isFinishing());

        // the photo opens in the preview
        view.findViewById(R.id.layout_fragment_article_image).performClick();
        ActivityPhotoPreview preview = start(ActivityPhotoPreview.class, started(ActivityPhotoPreview.class));
        assertEquals("Wisła prowadzi z Cracovią", text(preview.getWindow().getDecorView(), R.id.layout_activity_photo_preview_title));
        assertEquals("Zdjęcie", text(preview.getWindow().getDecorView(), R.id.action_bar_text_title));
        ImageView photo = (ImageView) preview.findViewById(R.id.layout_activity_photo_preview_image);
        until(() -> photo.getDrawable() != null); // a photo arriving later would start unzoomed
        GalleryTest.tap(photo, 2);
        android.view.animation.Transformation faded = new android.view.animation.Transformation();
        View caption = preview.findViewById(R.id.layout_activity_photo_preview_title);
        // Calling getTransformation at Long.MAX_VALUE reads the caption's animation at its end,
        // which gives the alpha the caption settles at.
        caption.getAnimation().getTransformation(Long.MAX_VALUE, faded);
        assertEquals(0f, faded.getAlpha(), 0f); // the caption fades while the photo is zoomed

        // the hidden debug button shows the material
        view.findViewById(R.id.layout_fragment_article_debug).performClick();
        ActivityTest debug = start(ActivityTest.class, started(ActivityTest.class));
        assertTrue(text(debug.getWindow().getDecorView(), R.id.layout_activity_test_text).contains("Wisła prowadzi z Cracovią"));
    }

    @Test
    public void theGalleryButtonOpensTheGalleryOnlyOnline() {
        FragmentArticle fragment = openSingle(1002, Material.Type.GALLERY);
        View button = fragment.getView().findViewById(R.id.layout_fragment_article_button_gallery);
        assertEquals(View.VISIBLE, button.getVisibility());

        // With the connection off, the button shows the offline message and starts nothing; once
        // online again, it starts the gallery with the material's id and type.
        online(false);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(fragment.getActivity().getWindow().getDecorView(), "Galeria jest niedostępna bez połączenia z internetem"));
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        online(true);
        button.performClick();
        Intent gallery = started(ActivityGallery.class);
        assertEquals(1002L, gallery.getLongExtra("BundleArticleId", 0));
        assertEquals(Material.Type.GALLERY, gallery.getSerializableExtra("BundleArticleType"));
    }

    @Test
    public void aVideoWithoutVideoListOpensItsPageAndFullScreenVideoLeavesWithBack() throws IOException {
        // The posted document gives material 5101 a content link to a video page; the article
        // screen then reads the document from the same path.
        post("api/v1/video/5101?item=1", "{\"title\":\"Skrót meczu\",\"photo\":\"{{base}}/img/ball.png\",\"published\":1,"
                + "\"content\":[{\"data\":\"<a href=\\\"http://sport.tvp.pl/5101/skrot\\\">wideo</a>\"}]}");
        FragmentArticle fragment = openSingle(5101, Material.Type.VIDEO);
        fragment.getView().findViewById(R.id.layout_fragment_article_image).performClick();
        // Tapping the image opens that link in ActivityWebView, passing it under KEY_BUNDLE_URL.
        assertEquals("http://sport.tvp.pl/5101/skrot", started(ActivityWebView.class).getStringExtra("KEY_BUNDLE_URL"));

        ActivityArticle article = (ActivityArticle) fragment.getActivity();
        VideoEnabledWebView paragraph = (VideoEnabledWebView) fragment.getView().findViewById(R.id.layout_fragment_article_webview);
        WebChromeClient chrome = shadowOf(paragraph).getWebChromeClient();
        // Showing a custom view, as the WebView does for full-screen video, makes the video layout
        // visible, requests landscape and hides the action bar.
        chrome.onShowCustomView(new View(article), () -> { });
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.videoLayout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, article.getRequestedOrientation());
        assertFalse(article.getSupportActionBar().isShowing());

        // The first back only leaves full screen: the article wrapper comes back, portrait is
        // requested and the activity stays open. The second back finishes the activity.
        article.onBackPressed();
        assertFalse(article.isFinishing());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layout_fragment_article_wrapper).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, article.getRequestedOrientation());
        article.onBackPressed();
        assertTrue(article.isFinishing());
    }

    @Test
    public void rioVideosPageUnderTheirOwnTitle() {
        Got<List<Material>> videos = new Got<>();
        // The video list is fetched first. The screen is started at the first fetched video, and
        // its pager must then have one page per fetched video under the WIDEO title.
        ApplicationSport.getRio2016Manager().getVideoMaterialsForRio(videos, true, ApplicationSport.getMaterialManager(), 17960, 1);
        List<Material> fetched = videos.await();
        ActivityArticleRioVideo.startRioVideo(host(), fetched.get(0).getId(), 0);
        ActivityArticleRioVideo rio = open(ActivityArticleRioVideo.class, started(ActivityArticleRioVideo.class));
        assertEquals(fetched.size(), pager(rio).getAdapter().getCount());
        assertEquals("WIDEO", rio.getSupportActionBar().getTitle());
    }

    @Test
    public void sharesALiveBlogAndALiveRelation() {
        Got<LiveBlog> blog = new Got<>();
        ApplicationSport.getLiveManager().getLiveBlog(1005, blog, true);
        Activity host = host();
        Intent shared = GalleryTest.share(() -> ImageShareHelper.share(host, blog.await()));
        assertEquals("Transfery na żywo\n" + server.getBaseUrl() + "www/1005.html", shared.getStringExtra(Intent.EXTRA_TEXT));

        Got<Live> live = new Got<>();
        ApplicationSport.getLiveManager().getLiveRelation(1006, live, true);
        ImageShareHelper.share((Context) host, live.await());
        // For the live relation, the share intent is read directly from the EXTRA_INTENT of the
        // started activity. The subject is the match title, and the text is that title, a newline
        // and the page URL.
        shared = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Wisła Kraków - Cracovia", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Wisła Kraków - Cracovia\n" + server.getBaseUrl() + "www/1006.html", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    static TextView find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches as
        // well. The search is depth first and returns the first exact match, or null if there is
        // none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
