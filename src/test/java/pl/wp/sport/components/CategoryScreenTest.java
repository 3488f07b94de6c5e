/*
 * Tests of the category screen, ActivityNewsCategory. Each test posts category material lists to
 * the local server and starts the screen. It finds a sub-category's page fragment by category id
 * with page(), then acts on that page's list cells using the ScreenTest helpers: list, count,
 * cells, tap, started, pass and until. drag() fakes a vertical touch gesture on a list and then
 * lets 400 ms pass, so the header and bars can finish moving.
 */
package pl.wp.sport.components;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import pl.wp.android.tools.components.XdList;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityArticle;
import pl.wp.sport.activity.ActivityNewsCategory;
import pl.wp.sport.cells.AdvertCell;
import pl.wp.sport.cells.NewsCategoryCell;
import pl.wp.sport.cells.NewsCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.fragment.FragmentListCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The category screen: a page per sub-category, the picker, a page's materials and adverts, the
 * header hidden by a drag, an empty category.
 */
public class CategoryScreenTest extends ScreenTest {

    @Test
    public void categoryPagesOpenArticlesAndThePickerSwitchesPages() throws Exception {
        // The category's first page now answers with one article, id 7001.
        post("api/v2/materials/category/1010", "[" + article(7001, "Kadra przed meczem", 5) + "]");
        // The intent carries the category's Menu from the material manager, plus the number
        // 234969.
        Intent intent = ActivityNewsCategory.createIntent(app(), ApplicationSport.getMaterialManager().getCategory(1010L), 234969);
        ActivityNewsCategory screen = start(ActivityNewsCategory.class, intent);
        ViewPager pages = screen.findViewById(R.id.layout_activity_news_category_pager);
        // "all news" of the category, then its visible sub-categories
        assertEquals(4, pages.getAdapter().getCount());

        FragmentListCategory all = page(screen, 1010L);
        // The page loads asynchronously, so the test waits for a news cell before tapping.
        until(() -> count(list(all), NewsCell.class) > 0);
        // Tapping the first news cell starts ActivityArticle, and started() returns its intent for
        // checking.
        tap(list(all), NewsCell.class, 0);
        Intent article = started(ActivityArticle.class);
        assertEquals(7001L, article.getLongExtra("BUNDLE_ARTICLE_ID", -1));
        assertEquals(1010L, article.getLongExtra("BUNDLE_CATEGORY_TYPE", -1));
        // the advert id of the category's articles
        assertEquals(234957, article.getIntExtra("BUNDLE_REKID", -1));

        // The picker is a fragment inside the picker wrapper, and its list holds the sub-category
        // cells.
        XdList picker = list(screen.getSupportFragmentManager().findFragmentById(R.id.layout_activity_news_category_picker_wrapper));
        // The third picker cell (index 2) switches the pager to page 2. The 500 ms pass gives the
        // page change and the header update time to finish.
        tap(picker, NewsCategoryCell.class, 2);
        pass(500);
        assertEquals(2, pages.getCurrentItem());
        // The header row shows the picked sub-category's name in its title cell.
        TextView header = screen.findViewById(R.id.layout_activity_news_category_picker).findViewById(R.id.cell_title);
        assertEquals("Ekstraklasa", header.getText().toString());
        // Page 2 is the Ekstraklasa page, category 1732, which loads its own materials.
        FragmentListCategory ekstraklasa = page(screen, 1732L);
        until(() -> count(list(ekstraklasa), NewsCell.class) > 0);
    }

    @Test
    public void emptyCategoryShowsOnlyItsProgressRow() {
        // The screen is started with only a category id and no Menu, unlike createIntent() above.
        Intent intent = new Intent(app(), ActivityNewsCategory.class).putExtra("BUNDLE_CATEGORY_TYPE", 1070L);
        ActivityNewsCategory screen = start(ActivityNewsCategory.class, intent);
        FragmentListCategory page = page(screen, 1070L);
        // an answer queued after the screen's has come
        Got<List<Material>> done = new Got<>();
        // This second request for page 1 of category 1070 is answered after the screen's own
        // request. A non-null result therefore means the screen's answer has come too, and
        // pass(100) gives the screen time to apply it.
        ApplicationSport.getMaterialManager().getMaterialList(1070L, 1, done, true);
        assertNotNull(done.await());
        pass(100);
        // With no materials the list holds only two cells, the second being the progress row; a
        // single material cell would raise the count.
        assertEquals(2, cells(list(page)).size());
        assertTrue(cells(list(page)).get(1) instanceof ProgressCell);
    }

    @Test
    public void headerHidesOnDragAndEachPageLoadsItsAdverts() throws Exception {
        StringBuilder more = new StringBuilder("[");
        // Five articles, ids 7200 to 7204, so the category has a fifth material to place the
        // advert before.
        for (int i = 0; i < 5; i++) {
            more.append(i == 0 ? "" : ",").append(article(7200 + i, "Kadra " + i, 10 + i));
        }
        post("api/v2/materials/category/1010", more.append("]").toString());
        post("api/v2/materials/category/1732", "[" + article(7210, "Liga", 1) + "," + article(7211, "Puchar", 2) + "]");
        ActivityNewsCategory screen = start(ActivityNewsCategory.class,
                ActivityNewsCategory.createIntent(app(), ApplicationSport.getMaterialManager().getCategory(1010L), 234969));
        // slot "003" before the fifth material, half a second after the page shows
        XdList all = list(page(screen, 1010L));
        pass(500);
        until(() -> count(all, AdvertCell.class) == 1);
        ViewPager pages = screen.findViewById(R.id.layout_activity_news_category_pager);
        // This uses the animated setCurrentItem. The 1732 page then loads its own advert, which
        // the next wait checks.
        pages.setCurrentItem(2);
        XdList ekstraklasa = list(page(screen, 1732L));
        until(() -> count(ekstraklasa, AdvertCell.class) == 1);

        View header = screen.findViewById(R.id.layout_activity_news_category_picker);
        // Dragging up by 100 px hides the action bar and moves the header above its place.
        // Dragging back down by 100 px returns the header to translation 0 and shows the bar.
        drag(ekstraklasa, -100);
        assertFalse(screen.getSupportActionBar().isShowing());
        assertTrue(header.getTranslationY() < 0);
        drag(ekstraklasa, 100);
        assertEquals(0f, header.getTranslationY(), 0f);
        assertTrue(screen.getSupportActionBar().isShowing());
    }

    private static void drag(View list, int dy) {
        // All three events share down time 0 and are stamped 0, 10 and 20 ms. The drag starts at
        // (100, 200) and moves straight to 200 + dy.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
        pass(400);
    }

    private static FragmentListCategory page(ActivityNewsCategory screen, long categoryId) {
        // Only pages the pager has already created are found here. A page that was never created
        // fails with an AssertionError rather than a null.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentListCategory && ((FragmentListCategory) f).getCategoryId() == categoryId) {
                return (FragmentListCategory) f;
            }
        }
        throw new AssertionError("no page " + categoryId);
    }
}
