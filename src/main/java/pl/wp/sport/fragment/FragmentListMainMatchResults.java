/*
 * Builds the results tab as a flat list of rows grouped by day and discipline, tinting each
 * discipline header with a colour taken from the category menu. updateData asks the material
 * manager for categories and the result manager for events. Each handler stores its data in a
 * field that getData reads, then calls reloadData. Colours and event days arrive independently, so
 * getData uses whatever is present and falls back to a default colour for unknown names.
 * Pull-to-refresh and connectivity changes refetch, alarm changes only rebuild the rows, and
 * tapping the schedule button opens the full results screen.
 */
package pl.wp.sport.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.MatchResultCell;
import pl.wp.sport.cells.MatchResultScheduleButtonCell;
import pl.wp.sport.cells.MatchResultSpacerCell;
import pl.wp.sport.cells.MatchResultTypeCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.activity.ActivityAllResultsAndSchedule;
import pl.wp.sport.util.CategoryFormatter;
import pl.wp.sport.util.CategoryMapper;
import pl.wp.sport.util.TutorialHelper;
import pl.wp.sport.components.AutoRefreshFragmentList;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.handler.DataHandlerProxy;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.util.EventCategory;
import pl.wp.sport.data.model.util.EventDay;

public class FragmentListMainMatchResults extends AutoRefreshFragmentList {

    /**
     * Replaced as a whole by each event response; while it is empty, getData shows a progress row
     * instead of results.
     */
    private List<EventDay> mEventDays = new ArrayList<>();

    /**
     * Keys are lower-cased category names so that lookups in getColorByName ignore case; the map
     * is cleared and refilled on every category response.
     */
    private Map<String, Integer> mCategoriesColors = new HashMap<>();

    private final IDataHandler<List<Menu>> mCategoriesDataHandler = new IDataHandler<List<Menu>>() {
        @Override
        public void onData(List<Menu> data, Source source) {
            // Clearing first drops colours for categories missing from the latest response.
            mCategoriesColors.clear();
            for(Menu menu : data) {
                // Lower-casing here matches the lookup in getColorByName, so "Tenis" and "tenis"
                // share one key; a later duplicate name overwrites the earlier colour.
                mCategoriesColors.put(menu.getName().toLowerCase(), menu.getColour());
            }
            reloadData();
        }

        @Override
        public void onError(Exception e, Source source) {
            // The error is shown only while the fragment is visible; the colours already held stay
            // in place.
            if(isVisible())
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_DISCIPLINES));
        }
    };

    private final IDataHandler<List<ResultUniversal>> mEventsDataHandler = new IDataHandler<List<ResultUniversal>>() {
        @Override
        public void onData(List<ResultUniversal> data, Source source) {
            // The whole list is rebuilt from the new response rather than merged with the old one.
            mEventDays = EventDay.createEventDays(data);
            reloadData();
            // Loading is cleared only on success; onError leaves the loading state as it was.
            setLoadingData(false);
        }

        @Override
        public void onError(Exception e, Source source) {
            if(isVisible())
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_QUEUES_EVENTS));
        }
    };

    public static FragmentListMainMatchResults newInstance() {
        FragmentListMainMatchResults result = new FragmentListMainMatchResults();
        // Retained so the fetched fields survive configuration changes along with the fragment
        // instance.
        result.setRetainInstance(true);
        return result;
    }

    /**
     * Starts the requests without waiting on each other; responses can arrive in either order, and
     * each one triggers its own reload.
     */
    protected void updateData(boolean isForcedRefresh) {
        ApplicationSport.getMaterialManager().getCategoriesList(mCategoriesDataHandler);
        // isForcedRefresh reaches only the events request; the category requests take no such
        // flag.
        ApplicationSport.getResultManager().getEventsList(mEventsDataHandler, isForcedRefresh);
        ApplicationSport.getMaterialManager().getCategoriesList(new DataHandlerProxy<>(mCategoriesDataHandler));
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if(visible) {
            // CategoryMapper.sendFullScreenHit is a static one-shot flag shared with the news tab. The
            // first tab shown after it is set sends the full screen-name hit and clears the flag,
            // and every later showing sends the partial hit.
            TutorialHelper.showTutorial(TutorialHelper.TutorialScreen.TAB_RESULT, getActivity(), 10, null);
            if (CategoryMapper.sendFullScreenHit) {
                AnalyticsHelper.analSendScreenName(7, "wyniki", true);
                mLog.d("sendGemiusRequestFull(): wyniki");
                CategoryMapper.sendFullScreenHit = false;
            } else {
                AnalyticsHelper.analSendScreenName(7, "wyniki");
                mLog.d("sendGemiusRequestPartial(): wyniki");
            }
        }
    }

    @Override
    protected boolean alwaysUpdateOnResume() {
        return true;
    }

    @Override
    protected void onNewPageUpdate(int page) {
        // Pagination is disabled, so every update, whatever the page or flag, becomes a forced
        // full refresh.
        updateData(true);
    }

    @Override
    protected void onTopPageUpdate(boolean isForcedRefresh) {
        updateData(true);
    }

    @Override
    protected boolean isPaginationEnabled() {
        return false;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    public ArrayList<IXdCell> getData() {
        // Row order: a top spacer two action bars tall, then, once events exist, margin, schedule
        // button and margin, then per day a day spacer with each discipline header followed by its
        // match rows, and a closing blank row.
        ArrayList<IXdCell> cells = new ArrayList<>();
        // A detached fragment gets an empty list, since getResources and getFragmentManager need
        // an attached fragment.
        if (isAdded()) {
            cells.add(new BlankCell(getResources(), R.dimen.DIM_ACTION_BAR_DOUBLE_SIZE));

            if(!mEventDays.isEmpty()) {
                cells.add(new BlankCell(getResources().getDimensionPixelSize(R.dimen.DIM_CELL_MARGIN)));
                cells.add(new MatchResultScheduleButtonCell());
                cells.add(new BlankCell(getResources().getDimensionPixelSize(R.dimen.DIM_CELL_MARGIN)));

                for(EventDay eventDay : mEventDays) {
                    // Days with a negative value are left out entirely, e.g. a day of -1 adds no
                    // spacer and none of its matches.
                    if(eventDay.getDay() < 0)
                        continue;

                    cells.add(new MatchResultSpacerCell(eventDay.getDay()));

                    for(EventCategory category : eventDay.getCategories()) {
                        // Worked out once per category and shared by all of that category's match
                        // rows.
                        boolean isSportTeam = CategoryFormatter.isTeamDiscipline(category.getDiscipline());
                        int colorByName = getColorByName(category.getDiscipline());
                        cells.add(new MatchResultTypeCell(category.getDiscipline(), colorByName, category.getSubdiscipline()));
                        for(ResultUniversal result : category.getEvents()) {
                            cells.add(new MatchResultCell(getFragmentManager(), result, isSportTeam, result.getDisciplineAsEnum()));
                        }
                    }
                }

                cells.add(new BlankCell());
            }
            else
                cells.add(new ProgressCell());
        }

        return cells;
    }

    /**
     * Matching ignores case; any name absent from the map, including every name before categories
     * have arrived, gets the fallback colour.
     */
    public int getColorByName(String name){
        int color;
        String nameLowerCase = name.toLowerCase();
        if (mCategoriesColors.containsKey(nameLowerCase)){
            color = mCategoriesColors.get(nameLowerCase);
        }else{
            // fallback colour for disciplines without a known category
            color = 0xFF43A52A;
        }
        return color;
    }

    @Override
    protected boolean isAutoActionBarHideEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object object = adapterView.getItemAtPosition(position);
        // Only the schedule button reacts; taps on spacers, headers or match rows do nothing here.
        if (object instanceof MatchResultScheduleButtonCell) {
            startActivity(new Intent(getActivity(), ActivityAllResultsAndSchedule.class));
            getActivity().overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
        }
    }

    @Override
    public EnumSet getHandledEvents() {
        // Declares the two events that onIncomingEvent handles.
        return EnumSet.of(ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED, ADataManager.EnumEvent.ALARM_CHANGED);
    }

    @Override
    public int getVerticalOffsetForRefreshIndicator() {
        // The cast happens before the multiplication, so a 56.5 px bar height becomes 56 and then
        // 112.
        return (int)getResources().getDimension(R.dimen.DIM_ACTION_BAR_HEIGHT) * 2;
    }

    @Override
    public void onIncomingEvent(Enum anEvent, Object o) {
        super.onIncomingEvent(anEvent, o);
        // The cast assumes only ADataManager.EnumEvent values arrive, matching getHandledEvents.
        switch ((ADataManager.EnumEvent) anEvent) {
            case CONNECTION_STATUS_CHANGED:
                // A connectivity change refetches the data, while an alarm change only rebuilds
                // the rows from the data already held.
                updateData(true);
                break;
            case ALARM_CHANGED:
                reloadData();
                break;
        }
    }
}
