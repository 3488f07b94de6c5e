/*
 * Maps numeric and short string codes of live match messages to RelationMessageType values, and
 * marks which types count as important. Both parsers fall back to INFORMATION for any code they do
 * not match, so they never return null. RelationWebSocket.isImportant relies on isImportant when
 * it decides whether an added entry matters.
 */
package pl.wp.sport.data.model.live;

public enum RelationMessageType {
    INFORMATION,
    FOUL,
    GOAL,
    GOAL_OWN,
    GOAL_PENALTY,
    GOAL_ASSIST,
    BAR,
    OFFSIDE,
    YELLOW_CARD,
    RED_CARD,
    YELLOW_AND_RED_CARDS,
    MATCH_START,
    MATCH_STOP,
    BREAK,
    FREE_KICK,
    PENALTY_KICK,
    CORNER_KICK,
    CHANGE,
    INJURY,
    EXCLUSION,
    SEPARATOR,
    BLUR,
    CHALLENGE,
    TIME_COACH,
    RESULTS,
    TECH_BREAK;

    /**
     * Codes 1 to 26 each map to one constant, but not in declaration order: for example 4 gives
     * YELLOW_CARD while 14 gives BREAK. So ordinal() cannot replace this table. Any other value,
     * such as 0 or 27, yields INFORMATION.
     */
    public static RelationMessageType fromInt(int type) {
        switch (type) {
            case 1:
                return INFORMATION;
            case 2:
                return FOUL;
            case 3:
                return GOAL;
            case 4:
                return YELLOW_CARD;
            case 5:
                return RED_CARD;
            case 6:
                return YELLOW_AND_RED_CARDS;
            case 7:
                return MATCH_START;
            case 8:
                return MATCH_STOP;
            case 9:
                return FREE_KICK;
            case 10:
                return PENALTY_KICK;
            case 11:
                return CORNER_KICK;
            case 12:
                return CHANGE;
            case 13:
                return INJURY;
            case 14:
                return BREAK;
            case 15:
                return GOAL_OWN;
            case 16:
                return GOAL_PENALTY;
            case 17:
                return GOAL_ASSIST;
            case 18:
                return SEPARATOR;
            case 19:
                return EXCLUSION;
            case 20:
                return BLUR;
            case 21:
                return BAR;
            case 22:
                return OFFSIDE;
            case 23:
                return CHALLENGE;
            case 24:
                return TIME_COACH;
            case 25:
                return RESULTS;
            case 26:
                return TECH_BREAK;
            default:
                return INFORMATION;
        }
    }


    /**
     * Two codes lead to PENALTY_KICK ("K" and "PK"), and "GW", "W" and every unlisted code lead to
     * INFORMATION. Matching is case-sensitive. A switch on a String throws NullPointerException
     * when feedType is null, so callers must pass a non-null code.
     */
    public static RelationMessageType fromString(String feedType) {
        switch (feedType) {
            case "A":
                return GOAL_ASSIST;
            case "CZ":
                return RED_CARD;
            case "DZ":
                return YELLOW_AND_RED_CARDS;
            case "G":
                return GOAL;
            case "GW":
                return INFORMATION;
            case "K":
                return PENALTY_KICK;
            case "KO":
                return INJURY;
            case "PK":
                return PENALTY_KICK;
            case "S":
                return GOAL_OWN;
            case "SL":
                return BAR;
            case "ZK":
                return YELLOW_CARD;
            case "ZM":
                return CHANGE;
            case "W":
                return INFORMATION;
            default:
                return INFORMATION;
        }
    }

    /**
     * True only for GOAL, GOAL_OWN, GOAL_PENALTY, the three card types, PENALTY_KICK, MATCH_START,
     * MATCH_STOP and BREAK. Every other type is false, including GOAL_ASSIST, CHANGE and
     * INFORMATION.
     */
    public boolean isImportant() {
        switch (this) {
            case GOAL:
            case GOAL_OWN:
            case GOAL_PENALTY:
            case YELLOW_CARD:
            case RED_CARD:
            case YELLOW_AND_RED_CARDS:
            case PENALTY_KICK:
            case MATCH_START:
            case MATCH_STOP:
            case BREAK:
                return true;
            default:
                return false;
        }
    }
}
