/*
 * Shows a fixed menu of sports competitions, listed football first and then other sports, and
 * opens the schedule and table screen for the tapped one. The Sport enum supplies each entry's
 * label, league and discipline; getData turns it into cells, tagging each cell with its constant
 * so onItemClick can read the constant back. A connection-status event, a top-page update or a
 * new-page update each trigger a full list reload.
 */
package pl.wp.sport.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.EnumSet;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityScheduleAndTable;
import pl.wp.sport.cells.AllResultsSpacerCell;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.MatchResultCategoryCell;
import pl.wp.sport.components.AutoRefreshFragmentList;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.model.Discipline;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.util.DisplayUtils;

public class FragmentListResultsCategories extends AutoRefreshFragmentList {

    public static FragmentListResultsCategories newInstance() {
        FragmentListResultsCategories fragmentList = new FragmentListResultsCategories();
        // Retaining the instance keeps the fragment object across configuration changes instead of
        // recreating it.
        fragmentList.setRetainInstance(true);
        return fragmentList;
    }

    /**
     * The flag is ignored; every call rebuilds the cells by making the list call getData again.
     */
    protected void updateData(boolean forceRefetch) {
        mList.reloadData();
    }

    @Override
    protected void onNewPageUpdate(int aPageNumber) {
        updateData(true);
    }

    @Override
    protected void onTopPageUpdate(boolean isAfterRefresh) {
        updateData(true);
    }

    @Override
    protected boolean isPaginationEnabled() {
        return false;
    }

    @Override
    protected boolean isAutoActionBarHideEnabled() {
        return true;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    /**
     * Cells follow enum declaration order: two spacers, the football header, nine football
     * entries, then the INNE header, five other sports and a closing margin spacer, giving
     * nineteen cells in total.
     */
    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> arrayList = new ArrayList<IXdCell>();
        arrayList.add(new BlankCell());
        arrayList.add(new BlankCell((int) DisplayUtils.dpToPx(15)));
        arrayList.add(new AllResultsSpacerCell("PIŁKA NOŻNA", R.drawable.background_spacer_football));

        // Makes the INNE header appear only once, right before the first non-football constant.
        boolean othersAdded = false;
        for (Sport sport : FragmentListResultsCategories.Sport.values()) {

            // With the current order this first holds at FORMULA, so the nine football entries
            // stay under the football header; putting a football constant after a non-football one
            // would place it under INNE.
            if (!othersAdded && sport.getDiscipline() != Discipline.FOOTBALL) {
                arrayList.add(new AllResultsSpacerCell("INNE", R.drawable.background_spacer_others));
                othersAdded = true;
            }

            MatchResultCategoryCell cell = new MatchResultCategoryCell(sport.getName());
            // The tag is what onItemClick uses to recover the competition; cells without a Sport
            // tag are not clickable.
            cell.setTag(sport);
            arrayList.add(cell);
        }

        // Bottom margin taken from a dimension resource in pixels, unlike the dp-converted 15 used
        // above.
        arrayList.add(new BlankCell(getResources().getDimensionPixelSize(R.dimen.DIM_CELL_MARGIN)));

        return arrayList;
    }

    @Override
    public EnumSet getHandledEvents() {
        // Subscribes to connection changes only; onIncomingEvent's switch handles this one value
        // and ignores anything else.
        return EnumSet.of(ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED);
    }

    @Override
    public void onIncomingEvent(Enum event, Object anObject) {
        ADataManager.EnumEvent tEnum = (ADataManager.EnumEvent) event;
        switch (tEnum) {
            case CONNECTION_STATUS_CHANGED:
                updateData(true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against clicks arriving after the fragment is detached, when getContext and
        // getActivity are unusable.
        if (!isAdded()) {
            return;
        }

        // Spacer and header cells either are not ACell or carry no Sport tag, so taps on them fall
        // through silently.
        Object itemAtPosition = parent.getItemAtPosition(position);
        if (itemAtPosition instanceof ACell) {
            ACell cell = (ACell) itemAtPosition;

            Object tag = cell.getTag();
            if (tag instanceof FragmentListResultsCategories.Sport) {
                FragmentListResultsCategories.Sport sport = (FragmentListResultsCategories.Sport) tag;

                Intent intent = ActivityScheduleAndTable.createIntent(getContext(), sport.getLeague(), sport.getName(), sport.getDiscipline());
                startActivity(intent);
                // Must run right after startActivity to replace the default transition with the
                // slide animations.
                getActivity().overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
            }
        }
    }

    /**
     * Each constant pairs a display label with the league and discipline passed to the schedule
     * screen; declaration order sets the menu order.
     */
    public enum Sport {
        EKSTRAKLASA("Ekstraklasa", EnumLeague.ek, Discipline.FOOTBALL),
        LIGA_POLSKA("1 Liga Polska", EnumLeague.pl, Discipline.FOOTBALL),
        PREMIER_LEAGUE("Premier League (Anglia)", EnumLeague.en, Discipline.FOOTBALL),
        BUNDESLIGA("Bundesliga (Niemcy)", EnumLeague.de, Discipline.FOOTBALL),
        PRIMERA_DIVISION("Primera Division (Hiszpania)", EnumLeague.es, Discipline.FOOTBALL),
        SERIE_A("Serie A (Włochy)", EnumLeague.it, Discipline.FOOTBALL),
        LIGUE_ONE("Ligue 1 (Francja)", EnumLeague.fr, Discipline.FOOTBALL),

        CHAMPIONS_LEAGUE("Liga Mistrzów", EnumLeague.cl, Discipline.FOOTBALL),
        EUROPE_LEAGUE("Liga Europejska", EnumLeague.el, Discipline.FOOTBALL),

        FORMULA("Formuła 1", EnumLeague.f1, Discipline.FORMULA_1),
        SKI_JUMPING("Skoki narciarskie", EnumLeague.sj, Discipline.SKI_JUMPS),
        VOLLEYBALL("Siatkówka", EnumLeague.vb, Discipline.VOLLEYBALL),
        SPEEDWAY("Żużel", EnumLeague.sw, Discipline.SPEEDWAY),

        BASKETBALL("Koszykówka (NBA)", EnumLeague.nba, Discipline.BASKETBALL)
        ;

        private final String name;
        private EnumLeague league;
        private Discipline discipline;

        Sport(String name, EnumLeague league, Discipline discipline) {
            this.name = name;
            this.league = league;
            this.discipline = discipline;
        }

        public EnumLeague getLeague() {
            return this.league;
        }

        public String getName() {
            return this.name;
        }

        public Discipline getDiscipline() {
            return this.discipline;
        }

        /**
         * Matches on the display label, not the constant name, and returns null when no label
         * matches; a null argument throws NullPointerException because equals is called on it.
         */
        public static FragmentListResultsCategories.Sport getValue(String name) {
            for (FragmentListResultsCategories.Sport sport : values()) {
                if (name.equals(sport.getName())) {
                    return sport;
                }
            }

            return null;
        }
    }
}
