/*
 * Shows one screen that lists result and schedule categories by putting a
 * FragmentListResultsCategories into its container when loadContent runs. It counts a screen view
 * each time it resumes. It shows a no-connection snackbar when a connectivity event reports that
 * the network is down. The snackbar anchor is found in initViews, so getSnackbarView returns null
 * until initViews has run.
 */
package pl.wp.sport.activity;

import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.EnumSet;

import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBaseWithSnackbar;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.fragment.FragmentListResultsCategories;

public class ActivityAllResultsAndSchedule extends ActivityBaseWithSnackbar {

    /**
     * Found in initViews and returned by getSnackbarView, so it is the snackbar's anchor.
     */
    private LinearLayout noConnectionLayout;


    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_results_and_schedule;
    }

    /**
     * The count runs on every resume, not only on first creation, so returning to this screen from
     * another one counts again.
     */
    protected void onResume() {
        super.onResume();
        //naliczenie wejscia w ekran
        AnalyticsHelper.analSendScreenName(7, "wszystkie_wyniki_terminarze");
        log.d("sendGemiusRequestPartial(): wszystkie_wyniki_terminarze");
    }

    @Override
    public void initViews()
    {
        noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_layout);
    }

    @Override
    public void loadContent()
    {
        // replace rather than add, so a repeated loadContent swaps the fragment instead of
        // stacking a second list in the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_activity_results_and_schedule_container, FragmentListResultsCategories.newInstance())
                .commit();
    }

    @Override
    public void setupActionBar(ActionBar actionBar)
    {
        // The actionBar parameter is not used; the bar is fetched again from getSupportActionBar
        // and assumed non-null here.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle("Tabele / Terminarze");
        ab.setHomeButtonEnabled(true);
        applyThemeColor(0xFF43A52A);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            // The Up arrow does the same as the system back button.
            case android.R.id.home:
            {
                onBackPressed();
                handled = true;
                break;
            }

            default:
            {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }


    @Override
    public EnumSet<ADataManager.EnumEvent> getHandledEvents()
    {
        // Only connectivity changes are listed; onIncomingEvent casts whatever it gets to
        // ADataManager.EnumEvent.
        return EnumSet.of(
                ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED
        );
    }

    @Override
    public void onIncomingEvent(Enum event, Object data)
    {
        ADataManager.EnumEvent eventId = (ADataManager.EnumEvent) event;

        switch (eventId)
        {
            case CONNECTION_STATUS_CHANGED:
                // The event's data is ignored and the state is read fresh. Only a lost connection
                // shows the snackbar; nothing here hides it when the network returns.
                boolean isConnected = ApplicationSport.isNetworkConnected();
                if (!isConnected)
                {
                    showSnackbar(getString(R.string.STR_ERROR_NO_CONNECTION));
                }
                break;
        }
    }

    @Override
    public View getSnackbarView(){
        return noConnectionLayout;
    }
}
