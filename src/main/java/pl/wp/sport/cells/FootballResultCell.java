package pl.wp.sport.cells;

import android.text.Html;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.results.Score;

/**
 * Football table row. The position circle follows the league's legend (FragmentTableFootball):
 * Champions League, its qualifiers, Europa League, promotion, relegation play-off and relegation.
 * Places counted from the bottom need teamCount; rows of group tables get 0 and have none.
 */
public class FootballResultCell extends ACell {

    public FootballResultCell(Score score, EnumLeague league, int teamCount) {
        int background = getPositionBackground(league, score.getPosition(), teamCount);
        this.addElements(new CellElementText(R.id.cell_result_position, "" + score.getPosition()).setTextColor(getPositionTextColor(background)));
        this.addElements(new CellElementImage(R.id.cell_result_position_image, background));
        // The name may hold HTML entities, which are decoded to plain text before display.
        this.addElements(new CellElementText(R.id.cell_result_name, Html.fromHtml(score.getName()).toString()));
        this.addElements(new CellElementImage(R.id.cell_result_icon, score.getIcon()));
        this.addElements(new CellElementText(R.id.cell_result_m, "" + score.getGames()));
        this.addElements(new CellElementText(R.id.cell_result_b, score.getGoals() + ":" + score.getLostGoals()));
        this.addElements(new CellElementText(R.id.cell_result_p, "" + score.getPoints()));
    }

    /**
     * Light circles take black text, the dark ones white, as in the legend.
     */
    private static int getPositionTextColor(int background) {
        if (background == R.drawable.background_circle_normal
                || background == R.drawable.background_circle_champion_league_elimination
                || background == R.drawable.background_circle_europe_league) {
            return R.color.COLOR_BLACK;
        }
        return R.color.COLOR_WHITE;
    }

    /**
     * Example for en with 20 teams: 1-3 Champions League, 4 its qualifiers, 5 Europa League,
     * 18-20 relegation.
     */
    private static int getPositionBackground(EnumLeague league, int position, int teamCount) {
        // places: Champions League, its qualifiers, Europa League, promotion (from the top);
        // relegation play-off, relegation (from the bottom)
        int[] places;
        switch (league) {
            case ek:
                places = new int[]{0, 1, 2, 0, 0, 2};
                break;
            case pl:
                places = new int[]{0, 0, 0, 2, 1, 2};
                break;
            case en:
                places = new int[]{3, 1, 1, 0, 0, 3};
                break;
            case de:
                places = new int[]{3, 1, 2, 0, 1, 2};
                break;
            case es:
                places = new int[]{3, 1, 2, 0, 0, 3};
                break;
            case it:
            case fr:
                places = new int[]{2, 1, 2, 0, 0, 3};
                break;
            case cl:
                // groups of four: two go on, the third drops to the Europa League
                places = new int[]{2, 0, 1, 0, 0, 0};
                break;
            case el:
                places = new int[]{0, 0, 2, 0, 0, 0};
                break;
            default:
                places = new int[]{0, 0, 0, 0, 0, 0};
                break;
        }
        int top = places[0];
        if (position <= top) {
            return R.drawable.background_circle_champion_league;
        }
        if (position <= (top += places[1])) {
            return R.drawable.background_circle_champion_league_elimination;
        }
        if (position <= (top += places[2])) {
            return R.drawable.background_circle_europe_league;
        }
        if (position <= top + places[3]) {
            return R.drawable.background_circle_green;
        }
        if (teamCount > 0) {
            if (position > teamCount - places[5]) {
                return R.drawable.background_circle_drop;
            }
            if (position > teamCount - places[5] - places[4]) {
                return R.drawable.background_circle_drop_playoff;
            }
        }
        return R.drawable.background_circle_normal;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_table_result_football;
    }
}
