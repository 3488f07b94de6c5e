/*
 * Checks that connectivity broadcasts reach managers as CONNECTION_STATUS_CHANGED only when the
 * state actually changes. The new state is the event's data and also appears in
 * ApplicationSport.isNetworkConnected.
 */
package pl.wp.sport;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import pl.wp.android.tools.auxiliary.IManagerEventClient;
import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.sport.data.db.ADataManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSportTest {

    @Test
    public void connectivityChangeIsRaisedOncePerChange() {
        final List<Object> events = new ArrayList<>();
        IManagerEventClient client = new IManagerEventClient() {
            @Override
            public EnumSet<? extends Enum> getHandledEvents() {
                return EnumSet.of(ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED);
            }

            @Override
            public void onIncomingEvent(Enum event, Object data) {
                events.add(data);
            }
        };
        // The client is removed at the end so that events from later tests do not reach it.
        ManagerEvent.getInstance().addClient(client);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The second, identical broadcast reports the same offline state, so it must raise
        // nothing: one event in all, with data false.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals(false, events.get(0));
        assertEquals(false, ApplicationSport.isNetworkConnected());
        ManagerEvent.getInstance().removeReference(client);
    }
}
