package pl.wp.sport.components;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.AppTestBase;
import pl.wp.sport.cells.NewsCell;
import pl.wp.sport.data.model.Material;

import static org.robolectric.Shadows.shadowOf;

/**
 * Screens of the start, the main screen and the category screen, run from ApplicationSport against
 * the local content server serving stubs/data.
 */
public abstract class ScreenTest extends AppTestBase {

    /** Lets the main looper's clock run, e.g. past a screen's delay. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The cells a list shows (its adapter's items). */
    static List<Object> cells(XdList list) {
        List<Object> cells = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            cells.add(list.getItemAtPosition(i));
        }
        return cells;
    }

    static int count(XdList list, Class<?> cellType) {
        int n = 0;
        for (Object cell : cells(list)) {
            n += cellType.isInstance(cell) ? 1 : 0;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    static <T> T first(XdList list, Class<T> cellType) {
        for (Object cell : cells(list)) {
            if (cellType.isInstance(cell)) {
                return (T) cell;
            }
        }
        throw new AssertionError("no " + cellType.getSimpleName());
    }

    /** The cell drawn as the list draws it. */
    static View view(XdList list, Object cell) {
        return ((IXdCell) cell).getView(LayoutInflater.from(list.getContext()), list, list);
    }

    /** Taps a view of the cell as drawn (a button, or the row where the cell handles taps itself). */
    static void click(XdList list, Object cell, int viewId) {
        view(list, cell).findViewById(viewId).performClick();
    }

    /** The material of the list's first news row. */
    static Material firstNews(XdList list) {
        for (Object cell : cells(list)) {
            if (cell instanceof NewsCell) {
                return (Material) ((NewsCell) cell).getTag();
            }
        }
        return null;
    }

    /** Taps the first cell of that type (and index among them), as the list reports a row tap. */
    static void tap(XdList list, Class<?> cellType, int index) {
        List<Object> cells = cells(list);
        for (int i = 0; i < cells.size(); i++) {
            if (cellType.isInstance(cells.get(i)) && index-- == 0) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + cellType.getSimpleName());
    }

    static String get(String path) throws IOException {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A valid article for the news stream, published minutesAgo before now. */
    static String article(long id, String title, long minutesAgo) {
        return "{\"id\":" + id + ",\"type\":\"article\",\"title\":\"" + title + "\",\"published\":"
                + (System.currentTimeMillis() / 1000 - minutesAgo * 60)
                + ",\"url\":\"http://127.0.0.1/" + id + "\",\"content\":[{\"data\":\"<p>" + title + "</p>\"}]}";
    }
}
