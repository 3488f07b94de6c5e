package pl.wp.sport.components;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;

import java.lang.reflect.Field;

import pl.wp.android.tools.components.XdList;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityMain;
import pl.wp.sport.activity.ActivityNewsCategory;
import pl.wp.sport.cells.MenuCategoryCell;
import pl.wp.sport.cells.NewsCell;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.fragment.FragmentListMainNews;
import pl.wp.sport.fragment.FragmentListMenu;
import pl.wp.sport.util.TutorialHelper;
import pl.wp.sport.util.paging.PaginationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's news stream (paging, refresh), its drawer, the category screen and the
 * first-run tutorial.
 */
public class MainScreenTest extends ScreenTest {

    private static ActivityMain main() {
        return start(ActivityMain.class, new Intent(app(), ActivityMain.class));
    }

    @Test
    public void newsPagesUntilTheLastStoredPage() throws Exception {
        StringBuilder more = new StringBuilder("[");
        for (int i = 0; i < 45; i++) {
            more.append(i == 0 ? "" : ",").append(article(5000 + i, "Wiadomość " + i, 10 + i));
        }
        post("api/v2/materials/category/1035299", more.append("]").toString());
        FragmentListMainNews news = fragment(main(), FragmentListMainNews.class);
        // page 1: the glonews and 19 news
        until(() -> count(list(news), NewsCell.class) == 19);
        news.onBottomScroll();
        until(() -> count(list(news), NewsCell.class) == 39);
        // 53 news in all: page 3 brings the rest, pages 4 and 5 nothing new, and then paging ends
        for (int page = 3; page <= PaginationManager.MAX_PAGES; page++) {
            news.onBottomScroll();
            until(() -> !news.isLoadingData());
        }
        assertEquals(52, count(list(news), NewsCell.class));
        assertFalse(news.getPaginationManager().hasMorePages());
        news.onBottomScroll();
        assertFalse(news.isLoadingData());

        // pull-to-refresh brings page 1 again, with what was published since
        post("api/v2/materials/category/1035299", "[" + article(6000, "Najnowsza", 0) + "]");
        news.onRefresh();
        until(() -> count(list(news), NewsCell.class) == 19
                && "Najnowsza".equals(firstNews(list(news)).getTitle()));
        assertTrue(news.getPaginationManager().hasMorePages());
    }

    @Test
    public void drawerExpandsOpensCategoriesAndJumpsToThePromotedTab() {
        ActivityMain main = main();
        FragmentListMenu menu = (FragmentListMenu) main.getSupportFragmentManager()
                .findFragmentByTag(FragmentListMenu.class.getName());
        XdList drawer = list(menu);
        until(() -> count(drawer, MenuCategoryCell.class) > 0);
        int closed = count(drawer, MenuCategoryCell.class);

        // "Inne" expands in place into its three sub-categories; a sub-category opens as a whole
        tap(drawer, category(drawer, 466L));
        assertEquals(closed + 3, count(drawer, MenuCategoryCell.class));
        tap(drawer, category(drawer, 4662L));
        Intent sub = started();
        assertStarted(ActivityNewsCategory.class, sub);
        assertEquals(4662L, ((Menu) sub.getSerializableExtra("BUNDLE_CATEGORY_WHOLE")).getCategoryId());

        // the promoted (active) category is the third tab
        tap(drawer, category(drawer, ApplicationSport.getMaterialManager().getPromotedCategory().getCategoryId()));
        pass(100);
        ViewPager pager = main.findViewById(R.id.layout_activity_main_view_pager);
        assertEquals(2, pager.getCurrentItem());

        // a top-level category opens the category screen by id
        tap(drawer, category(drawer, 1010L));
        Intent top = started();
        assertStarted(ActivityNewsCategory.class, top);
        assertEquals(1010L, top.getLongExtra("BUNDLE_CATEGORY_TYPE", -1));
    }

    @Test
    public void firstRunTutorialShowsOnce() throws Exception {
        newProcess();
        ActivityMain main = main();
        for (int step = 0; step < 2; step++) {
            ShowcaseView[] shown = new ShowcaseView[1];
            until(() -> {
                pass(1000);
                return (shown[0] = find(main.getWindow().getDecorView(), ShowcaseView.class)) != null;
            });
            shown[0].hide();
            ((ViewGroup) shown[0].getParent()).removeView(shown[0]);
        }
        assertTrue(ApplicationSport.getTutorialManager().wasTutorialShown(TutorialHelper.TutorialScreen.MAIN_ACTIVITY));

        newProcess();
        ActivityMain again = main();
        pass(3000);
        assertNull(find(again.getWindow().getDecorView(), ShowcaseView.class));
    }

    /** TutorialHelper remembers the last screen asked for until the process ends. */
    private static void newProcess() throws Exception {
        Field last = TutorialHelper.class.getDeclaredField("currentScreen");
        last.setAccessible(true);
        last.set(null, null);
    }

    private static MenuCategoryCell category(XdList drawer, long id) {
        for (Object cell : cells(drawer)) {
            if (cell instanceof MenuCategoryCell && ((Menu) ((MenuCategoryCell) cell).getTag()).getCategoryId() == id) {
                return (MenuCategoryCell) cell;
            }
        }
        throw new AssertionError("no category " + id);
    }

    private static void tap(XdList list, Object cell) {
        int i = cells(list).indexOf(cell);
        list.performItemClick(null, i, i);
    }
}
