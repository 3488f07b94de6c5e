package pl.wp.sport.results;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.AppTestBase;

/**
 * Results, schedules, tables, TV and alarms, run from ApplicationSport against the local content
 * server serving stubs/data.
 */
public abstract class ResultsTestBase extends AppTestBase {
    /**
     * ManagerEvent and the support library's SnackbarManager are static singletons: screens of an
     * earlier test would still get events, and a snackbar of theirs would hold back every later one.
     */
    @Before
    public void resetSingletons() throws ClassNotFoundException {
        ReflectionHelpers.setStaticField(ManagerEvent.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "snackbarManager", null);
    }

    /** The first fragment of the type in the manager or, depth first, its children. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            if (f.isAdded()) {
                T child = fragment(f.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The cells a list fragment shows. */
    static List<IXdCell> cells(Fragment f) {
        List<IXdCell> cells = new ArrayList<>();
        XdList list = list(f);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            cells.add((IXdCell) list.getAdapter().getItem(i));
        }
        return cells;
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> cells(Fragment f, Class<T> type) {
        List<T> of = new ArrayList<>();
        for (IXdCell c : cells(f)) {
            if (type.isInstance(c)) {
                of.add((T) c);
            }
        }
        return of;
    }

    /** The cell drawn as the list draws it. */
    static View view(Fragment f, IXdCell cell) {
        XdList list = list(f);
        return cell.getView(LayoutInflater.from(f.getActivity()), list, list);
    }
}
