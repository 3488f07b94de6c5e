/*
 * Drives the start of the app through Robolectric, one screen at a time: each test starts an
 * activity itself, moves the main looper's clock on with pass so delayed steps run, and then
 * checks which activity was started next and with which extras. Robolectric does not open the next
 * activity by itself, so the main screen is started by hand from the intent the splash sent. The
 * ScreenTest helpers find fragments and cells and tap rows the way the list reports them.
 */
package pl.wp.sport.components;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.List;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityArticle;
import pl.wp.sport.activity.ActivityMain;
import pl.wp.sport.activity.ActivityNoConnection;
import pl.wp.sport.activity.ActivitySplash;
import pl.wp.sport.activity.ActivityWebView;
import pl.wp.sport.cells.GloNewsCell;
import pl.wp.sport.cells.NewsCell;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.fragment.FragmentListMainExtra;
import pl.wp.sport.fragment.FragmentListMainMatchResults;
import pl.wp.sport.fragment.FragmentListMainNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: splash, the no-connection screen, and the main screen with its news stream.
 */
public class StartTest extends ScreenTest {

    @Test
    public void launcherOpensTheMainScreenWithTheNewsStream() {
        // The real launcher intent for the package, so the test enters the app the way the home
        // screen would.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        start(ActivitySplash.class, launch);
        // One second of looper time lets the splash's delayed hand-off run; with no time passed,
        // started would find nothing.
        pass(1000);
        Intent next = started(ActivityMain.class);

        ActivityMain main = start(ActivityMain.class, next);
        assertEquals(3, main.getSupportActionBar().getTabCount());
        // fragment throws AssertionError when no fragment of that class is attached, so these
        // calls alone assert that all three tabs' fragments are present.
        fragment(main, FragmentListMainMatchResults.class);
        fragment(main, FragmentListMainExtra.class);
        FragmentListMainNews news = fragment(main, FragmentListMainNews.class);
        // The stream fills asynchronously, so the test waits for the first NewsCell before reading
        // any rows.
        until(() -> count(list(news), NewsCell.class) > 0);
        // the stored glonews heads the stream
        GloNewsCell head = (GloNewsCell) cells(list(news)).get(1);
        assertEquals("Wisła prowadzi z Cracovią", ((Material) head.getTag()).getTitle());

        // Index 0 means the first GloNewsCell; tap reports it through performItemClick, just as a
        // row tap would arrive.
        tap(list(news), GloNewsCell.class, 0);
        Intent article = started(ActivityArticle.class);
        assertEquals(1001L, article.getLongExtra("BUNDLE_ARTICLE_ID", -1));
        assertEquals(1035299L, article.getLongExtra("BUNDLE_CATEGORY_TYPE", -1));

        // the newest news is a live stream without a relation tag: it opens in the in-app browser
        Material live = firstNews(list(news));
        // The live material must open the web view with its own URL, not the article screen.
        assertEquals(Material.Type.LIVE, live.getType());
        tap(list(news), NewsCell.class, 0);
        Intent browser = started(ActivityWebView.class);
        assertEquals(live.getUrl(), browser.getStringExtra("KEY_BUNDLE_URL"));
    }

    @Test
    public void offlineSplashOpensMainOnlyWithStoredNews() {
        // With no connection and nothing stored yet, the splash falls back to the no-connection
        // screen.
        online(false);
        start(ActivitySplash.class, new Intent(app(), ActivitySplash.class));
        pass(1000);
        started(ActivityNoConnection.class);

        // news stored by an earlier online run
        online(true);
        // An online fetch of the news stream with category 1035299 fills the store, and the
        // assertion checks that it is not empty.
        Got<List<Material>> stored = new Got<>();
        ApplicationSport.getMaterialManager().getMaterialList(1035299L, 1, stored, true);
        assertFalse(stored.await().isEmpty());
        online(false);
        start(ActivitySplash.class, new Intent(app(), ActivitySplash.class));
        pass(1000);
        // The same offline start now reaches the main screen, because stored news exists.
        started(ActivityMain.class);
    }

    @Test
    public void noConnectionRetriesOnlyWhenConnected() {
        online(false);
        ActivityNoConnection screen = start(ActivityNoConnection.class, new Intent(app(), ActivityNoConnection.class));
        View refresh = screen.findViewById(R.id.no_connection_button);
        refresh.performClick();
        pass(1000);
        // While offline, a tap on refresh must start nothing, even after a second has passed.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // the connection comes back: the screen retries after 1 s and opens the main screen
        online(true);
        pass(1000);
        started(ActivityMain.class);
        assertTrue(screen.isFinishing());
    }
}
