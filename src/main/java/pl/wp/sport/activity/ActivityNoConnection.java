/*
 * Provides the retry screen shown while offline: a button tap while connected, or any
 * connection-status event after a one-second delay, refetches the category list and asks for a
 * material list through dataHandler. The screen moves on to ActivityMain as soon as a non-empty
 * list arrives or a MATERIALS_UPDATED event comes in. openMainActivity finishes this screen, so
 * back never returns to it.
 */
package pl.wp.sport.activity;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;

import java.util.EnumSet;
import java.util.List;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBase;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Material;

public class ActivityNoConnection extends ActivityBase {

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_no_connection;
    }

    @Override
    public void initViews() {
        // Uses a fixed opaque grey as the theme colour.
        applyThemeColor(0xFFBBBBBB);
        Button refreshButton = (Button) findViewById(R.id.no_connection_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap does nothing while the device is still offline.
                if (ApplicationSport.isNetworkConnected()) {
                    ApplicationSport.getMaterialManager().fetchCategoriesList();
                    ApplicationSport.getMaterialManager().getMaterialList(1035299L, 1, dataHandler, true);
                }
            }
        });
    }

    /**
     * An empty list keeps the user on this screen, and errors are ignored, which leaves the retry
     * button as the way forward.
     */
    private final IDataHandler<List<Material>> dataHandler = new IDataHandler<List<Material>>() {
        @Override
        public void onData(List<Material> data, Source source) {
            if (!data.isEmpty()) {
                openMainActivity();
            }
        }

        @Override
        public void onError(Exception e, Source source) {
        }
    };

    private void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        // Finishing takes this screen off the back stack after the fade transition.
        finish();
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void setupActionBar(ActionBar actionBar) {

    }

    @Override
    public EnumSet getHandledEvents() {
        return EnumSet.of(ADataManager.EnumEvent.MATERIALS_UPDATED, ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED);
    }

    @Override
    public void onIncomingEvent(Enum event, final Object data) {
        switch ((ADataManager.EnumEvent) event) {
            case CONNECTION_STATUS_CHANGED:
                // Retries one second after every connection change, whether the network came up or
                // went down, using the same handler as the button.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationSport.getMaterialManager().fetchCategoriesList();
                        ApplicationSport.getMaterialManager().getMaterialList(1035299L, 1, dataHandler, true);
                    }
                }, 1000);
                break;
            case MATERIALS_UPDATED:
                openMainActivity();
                break;
        }
    }

}
