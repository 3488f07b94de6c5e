package pl.wp.sport.data;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import pl.wp.sport.data.handler.IDataHandler;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a manager posts to its handler, in order; await idles the main looper until it arrived.
 */
class Got<T> implements IDataHandler<T> {
    final List<T> data = new ArrayList<>();
    final List<Source> sources = new ArrayList<>();
    final List<Exception> errors = new ArrayList<>();

    @Override
    public void onData(T object, Source source) {
        data.add(object);
        sources.add(source);
    }

    @Override
    public void onError(Exception ex, Source source) {
        errors.add(ex);
    }

    /** The n-th onData (1 = first). */
    T await(int n) {
        until(() -> data.size() >= n);
        return data.get(n - 1);
    }

    T await() {
        return await(1);
    }

    Source source() {
        return sources.get(sources.size() - 1);
    }

    interface Condition {
        boolean holds();
    }

    static void until(Condition condition) {
        // counted, not timed: the sandbox's clock may stand still
        for (int i = 0; !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (i > 3000) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
