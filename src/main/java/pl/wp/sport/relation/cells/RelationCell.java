/*
 * Turns one match-relation message into a list cell. The constructor marks the minute, parses and
 * trims the HTML text, picks a background colour by priority and an icon by message type, then
 * adds background, text, icon and time elements to the relation layout. The relation is kept as
 * the cell's tag, and subclasses add their elements after these four. The text element is hidden
 * whenever the relation must be shown in a web view, which lets the web-view subclass show its
 * embedded element in that place.
 */
package pl.wp.sport.relation.cells;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.cells.elements.BackgroundElement;
import pl.wp.sport.cells.elements.LinkTextElement;
import pl.wp.sport.data.model.live.Relation;
import pl.wp.sport.data.model.live.RelationMessageType;
import pl.wp.sport.util.TextUtils2;

public class RelationCell extends ACell {

    public RelationCell(final Relation relation, boolean highlight, Resources resources) {
        setTag(relation);

        int iconResId = getIconResId(relation.getType());
        String date = relation.getTime();
        // plain minute values get a minute mark
        if (date.matches("[0-9+]+")) {
            // For example, "45+2" becomes "45+2'", while a value containing any other character,
            // such as a colon, stays unchanged.
            date += "'";
        }
        // Trimming removes surrounding whitespace, such as the trailing newlines that parsed
        // paragraph tags leave behind.
        CharSequence relationText = TextUtils2.trim(Html.fromHtml(relation.getText()));
        int backgroundColor = Color.TRANSPARENT;

        // The first matching rule wins. A backlighted message gets full yellow, even when it is a
        // goal. Otherwise break, stop and start get gray, and otherwise highlight or any of the
        // four goal types gets light yellow. Everything else stays transparent, and a highlighted
        // BREAK message is gray rather than light yellow.
        if (relation.isBacklighted()) {
            backgroundColor = resources.getColor(R.color.live_yellow);
        } else if (relation.getType() == RelationMessageType.BREAK || relation.getType() == RelationMessageType.MATCH_STOP || relation.getType() == RelationMessageType.MATCH_START) {
            backgroundColor = resources.getColor(R.color.live_gray);
        } else if (highlight || relation.getType() == RelationMessageType.GOAL
                || relation.getType() == RelationMessageType.GOAL_ASSIST
                || relation.getType() == RelationMessageType.GOAL_OWN
                || relation.getType() == RelationMessageType.GOAL_PENALTY) {
            backgroundColor = resources.getColor(R.color.live_yellow_light);
        }

        addElements(new BackgroundElement(R.id.cell_relation_container, backgroundColor));
        addElements(new LinkTextElement(R.id.cell_relation_text, relationText).setVisibility(relation.mustBeInWebView() ? View.GONE : View.VISIBLE));
        // An icon id of 0 means the type has no icon, so the image is hidden.
        addElements(new CellElementImage(R.id.cell_relation_icon, iconResId).setVisibility(iconResId != 0 ? View.VISIBLE : View.GONE));
        // Visibility checks the raw time, not the marked date, so an empty time hides the view.
        addElements(new CellElementText(R.id.cell_relation_time, date).setVisibility(relation.getTime().length() != 0 ? View.VISIBLE : View.GONE));
    }

    /**
     * Types not listed, and no type, return 0, which hides the icon. The five start, stop, coach,
     * separator and break types share the timer icon.
     */
    private int getIconResId(RelationMessageType type) {
        int iconResId = 0;
        if (type == null) {
            return iconResId;
        }
        switch (type) {
            case GOAL:
                iconResId = R.drawable.ic_relation_goal;
                break;
            case GOAL_OWN:
                iconResId = R.drawable.ic_relation_goal_own;
                break;
            case GOAL_PENALTY:
                iconResId = R.drawable.ic_relation_goal_penalty;
                break;
            case GOAL_ASSIST:
                iconResId = R.drawable.ic_relation_goal_assist;
                break;
            case BAR:
                iconResId = R.drawable.ic_relation_bar;
                break;
            case OFFSIDE:
                iconResId = R.drawable.ic_relation_offside;
                break;
            case YELLOW_CARD:
                iconResId = R.drawable.ic_relation_yellow_card;
                break;
            case RED_CARD:
                iconResId = R.drawable.ic_relation_red_card;
                break;
            case YELLOW_AND_RED_CARDS:
                iconResId = R.drawable.ic_relation_yellow_red_cards;
                break;
            case MATCH_START:
            case MATCH_STOP:
            case TIME_COACH:
            case SEPARATOR:
            case BREAK:
                iconResId = R.drawable.ic_relation_timer;
                break;
            case FREE_KICK:
                iconResId = R.drawable.ic_relation_free_kick;
                break;
            case PENALTY_KICK:
                iconResId = R.drawable.ic_relation_penalty;
                break;
            case CORNER_KICK:
                iconResId = R.drawable.ic_relation_corner_kick;
                break;
            case CHANGE:
                iconResId = R.drawable.ic_relation_change;
                break;
            case INJURY:
                iconResId = R.drawable.ic_relation_injury;
                break;
            case CHALLENGE:
                iconResId = R.drawable.ic_relation_challenge;
                break;
            case TECH_BREAK:
                iconResId = R.drawable.ic_relation_technical_break;
                break;
            default:
                break;
        }
        return iconResId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_relation;
    }
}
