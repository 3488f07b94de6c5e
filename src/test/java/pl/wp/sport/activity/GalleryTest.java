/*
 * Tests of the gallery screen, run under Robolectric against the local content server. Each test
 * either posts a gallery built by gallery() to the server or uses one the server already has, then
 * opens ActivityGallery with open(). It moves through the ViewPager with select() and reads the
 * current page's fragment and the title and subtitle views. Touches go through tap(), waiting
 * through pass() and the shared step, and sharing through share(), which registers two fake apps
 * and unpacks the chooser intent.
 */
package pl.wp.sport.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.components.gallery.TouchableImageView;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.fragment.FragmentGalleryItem;
import pl.wp.sport.fragment.FragmentGalleryItemAdvert;
import pl.wp.sport.fragment.FragmentGallerySocialItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends ArticleTestBase {

    /** The gallery of a material, as the article's gallery button opens it. */
    static ActivityGallery open(long id) {
        // The screen gets only the material's id and type, so the pages come from whatever the
        // server answers for that id.
        Intent intent = new Intent(app(), ActivityGallery.class)
                .putExtra("BundleArticleId", id).putExtra("BundleArticleType", Material.Type.GALLERY);
        ActivityGallery gallery = start(ActivityGallery.class, intent);
        // The test counts a set adapter as the material having arrived. Idling the main looper
        // afterwards runs the work the screen posted, so the first page and its titles are in
        // place before anything is read.
        until(() -> pager(gallery).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    static ViewPager pager(ActivityGallery gallery) {
        return (ViewPager) gallery.findViewById(R.id.layout_gallery_pager);
    }

    static String text(ActivityGallery gallery, int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    static void select(ActivityGallery gallery, int page) {
        // Passing false jumps straight to the page with no scroll animation. The idle then runs
        // the page-change work, so the title views match the new page.
        pager(gallery).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page fragment shown at the current page. */
    static Fragment current(ActivityGallery gallery) {
        // Asking the adapter to instantiate the current position is how the test reaches that
        // page's fragment. This relies on the adapter handing back the fragment it already holds
        // for a page in view.
        return (Fragment) pager(gallery).getAdapter().instantiateItem(pager(gallery), pager(gallery).getCurrentItem());
    }

    /** The names of the slides, "ADVERT" for the advert. */
    static List<String> slides(ActivityGallery gallery) {
        List<String> names = new ArrayList<>();
        // The loop selects every page in turn, so it leaves the pager on the last page. Callers
        // that check a particular page must select it again afterwards.
        for (int i = 0; i < pager(gallery).getAdapter().getCount(); i++) {
            select(gallery, i);
            // The advert page has no title of its own, so it is named by its fragment type. Every
            // other page is named by the title view that select() has just updated.
            names.add(current(gallery) instanceof FragmentGalleryItemAdvert ? "ADVERT"
                    : text(gallery, R.id.layout_activity_gallery_text_title));
        }
        return names;
    }

    @Test
    public void pagesThePhotosWithTheAdvertAsThirdSlide() throws IOException {
        // The builder gives five photos named "Zdjęcie 1" to "Zdjęcie 5", each with the
        // description "<b>opis i</b>".
        post("api/v1/gallery/5005?item=1", gallery(5005, 5));
        ActivityGallery gallery = open(5005);

        // Five photos plus one advert make six slides, and the counter counts the advert too. The
        // subtitle shows the description's text without its tags, so "<b>opis 1</b>" reads "opis
        // 1".
        assertEquals("Slajd 1 z 6", text(gallery, R.id.action_bar_text_title));
        assertEquals("opis 1", text(gallery, R.id.layout_activity_gallery_text_subtitle));
        assertTrue(current(gallery) instanceof FragmentGalleryItem);
        assertEquals(Arrays.asList("Zdjęcie 1", "Zdjęcie 2", "ADVERT", "Zdjęcie 3", "Zdjęcie 4", "Zdjęcie 5"), slides(gallery));
        select(gallery, 2);
        assertEquals("Slajd 3 z 6", text(gallery, R.id.action_bar_text_title));
        // On the advert slide (index 2) the photo description wrapper is not visible.
        assertNotEquals(View.VISIBLE, gallery.findViewById(R.id.layout_activity_gallery_description_wrapper).getVisibility());
    }

    @Test
    public void aFailedAdvertLeavesEveryPhoto() throws IOException {
        post("api/v1/gallery/5006?item=1", gallery(5006, 4));
        ActivityGallery gallery = open(5006);
        // Four photos plus the advert give five pages before the advert is removed.
        assertEquals(5, pager(gallery).getAdapter().getCount());

        // The idle lets the adapter's change take effect before slides() walks the pages.
        gallery.removeAdvert(); // what the advert page does when its advert can't be shown
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Zdjęcie 1", "Zdjęcie 2", "Zdjęcie 3", "Zdjęcie 4"), slides(gallery));
    }

    @Test
    public void theStoredGalleryShownAgainHasOneAdvert() throws IOException {
        post("api/v1/gallery/5009?item=1", gallery(5009, 4));
        // Opening once makes the app store the gallery, and finish() closes that first screen.
        open(5009).finish();
        post("api/v1/article/5009?item=1", "{\"title\":\"x\",\"content\":[{\"data\":\"x\"}]}"); // no gallery 5009 now
        // The second open still shows the four photos with exactly one advert in third place, not
        // an advert added on top of the stored one.
        assertEquals(Arrays.asList("Zdjęcie 1", "Zdjęcie 2", "ADVERT", "Zdjęcie 3", "Zdjęcie 4"), slides(open(5009)));
    }

    @Test
    public void threeSlidesGetNoAdvertAndSocialPostsShowAsPages() throws IOException {
        // Two photos plus one social post make three slides. Per this test, three slides get no
        // advert, so index 2 is the social post.
        post("api/v1/gallery/5007?item=1", gallery(5007, 2, "<blockquote class='twitter-tweet'>gol!</blockquote>"));
        ActivityGallery gallery = open(5007);
        assertEquals(3, pager(gallery).getAdapter().getCount());
        select(gallery, 2);
        assertTrue(current(gallery) instanceof FragmentGallerySocialItem);
        // The social page's WebView receives its page through loadDataWithBaseURL, and
        // Robolectric's shadow records the data of the last such call.
        String page = shadowOf((android.webkit.WebView) current(gallery).getView().findViewById(R.id.item_gallery_social))
                .getLastLoadDataWithBaseURL().data;
        // The page is passed as the failure message, so a failing run prints the HTML that was
        // built around the post.
        assertTrue(page, page.contains("platform.twitter.com/widgets.js") && page.contains("gol!"));
    }

    @Test
    public void aTapOrAZoomHidesTheBars() throws IOException {
        // Gallery 1002 is not posted here, so it comes from the server's own data.
        ActivityGallery gallery = open(1002);
        // A photo page's root view is the TouchableImageView itself.
        TouchableImageView image = (TouchableImageView) current(gallery).getView();
        // the photo (8 px) in place of the placeholder: a new image starts unzoomed
        until(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 8);

        // One tap hides the bars and a second single tap shows them again. The 400 ms wait in
        // tap() is what lets a single tap be told from a double one.
        tap(image, 1);
        assertFalse(gallery.getSupportActionBar().isShowing());
        tap(image, 1);
        assertTrue(gallery.getSupportActionBar().isShowing());

        // Two taps 100 ms apart count as a double tap, which zooms and hides the bars. The next
        // double tap zooms out and brings the bars back.
        tap(image, 2); // zooms in
        assertFalse(gallery.getSupportActionBar().isShowing());
        tap(image, 2); // and out
        assertTrue(gallery.getSupportActionBar().isShowing());
    }

    @Test
    public void sharesTheCurrentPhoto() throws IOException {
        ActivityGallery gallery = open(1002);
        // Index 1 is the second photo. Its share text is the photo's name, a newline, and its
        // image URL on the local server.
        select(gallery, 1);
        Intent share = share(() -> gallery.findViewById(R.id.action_bar_button_share).performClick());
        assertEquals("Kibice na stadionie\n" + server.getBaseUrl() + "img/photo2.png", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reloadsWhenTheGalleryIsUpdated() throws IOException {
        // Two photos give two pages and no advert, matching the three-slide case above.
        post("api/v1/gallery/5008?item=1", gallery(5008, 2));
        ActivityGallery gallery = open(5008);
        assertEquals(2, pager(gallery).getAdapter().getCount());

        // a newer copy with more photos, fetched as the article screen fetches its material: the open
        // gallery reloads once, its advert slide included
        post("api/v1/gallery/5008?item=1", gallery(5008, 4));
        // Events is created before the fetch, so the events it collects start with this update.
        Events events = new Events();
        // The last argument asks for a fresh fetch. The Got callback only receives the result,
        // which this test does not read.
        ApplicationSport.getMaterialManager().getMaterial(5008, Material.Type.GALLERY, new Got<>(), true);
        // Four photos plus the advert give five pages. Waiting on that count is how the test sees
        // the reload.
        until(() -> pager(gallery).getAdapter().getCount() == 5);
        assertEquals("Slajd 1 z 5", text(gallery, R.id.action_bar_text_title));
        // Another 500 ms gives any second GALLERY_UPDATED time to arrive, so a count of 1 shows
        // the gallery reloads only once.
        pass(500);
        assertEquals(1, events.seen.stream().filter(ADataManager.EnumEvent.GALLERY_UPDATED::equals).count());
    }

    /** Lets the app work for that many ms. */
    static void pass(int ms) {
        // The loop runs on wall-clock time. Each step moves the main looper's clock by 5 ms and
        // pauses, so the looper usually advances by less than ms.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            step.run();
        }
    }

    /**
     * Touches the view once, or twice in quick succession, then lets 400 ms pass (a single tap is
     * told from a double one, the bars' animations end).
     */
    static void tap(View view, int times) {
        // The events are stamped from the current uptime. Each touch lasts 50 ms and starts 100 ms
        // after the previous one, always at point (50, 50).
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < times; i++, t += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        // Moving the looper's clock 400 ms runs its delayed messages, such as the single-tap
        // confirmation and the end of the bars' animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Runs the share with two apps that take text: a mail app and Facebook. Returns what the mail
     * app is given, after checking Facebook gets the bare link.
     */
    static Intent share(Runnable action) {
        // Both fake apps are registered against this plain-text ACTION_SEND intent, so the app's
        // share query resolves to exactly these two.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String pkg : new String[]{"com.example.mail", "com.facebook.katana"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Share";
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, info);
        }
        action.run();
        // The share is expected to start a chooser as the next activity; any other first activity
        // fails the check on the next line.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's main intent goes to the mail app. Facebook's own intent is the first of
        // the initial intents.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent facebook = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.facebook.katana", facebook.getPackage());
        // The mail text must end with a newline followed by Facebook's text. So Facebook gets only
        // the link, while the mail app gets a title line before it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + facebook.getStringExtra(Intent.EXTRA_TEXT)));
        return mail;
    }
}
