package pl.wp.sport.results;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import pl.wp.sport.data.model.alert.AlarmLive;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchTest {
    @Test
    public void pi() {
        AlarmLive a = new AlarmLive(5, 1000, "t", 1, AlarmLive.Type.RELATION, 0, "u");
        System.out.println("PI " + a.getPendingIntent(RuntimeEnvironment.getApplication()));
    }
}
