/*
 * Maps section labels to a fixed set of sport disciplines and gives each discipline an opaque ARGB
 * color int for display.
 */
package pl.wp.sport.data.model;

import pl.wp.sport.util.TextUtils2;

public enum Discipline {
    FOOTBALL,
    EURO2016,
    HANDBALL,
    VOLLEYBALL,
    FORMULA_1,
    SKI_JUMPS,
    SPEEDWAY,
    BASKETBALL,
    RIO2016;

    /**
     * Matches the exact label text, so case and diacritics must agree; blank or unlisted labels
     * fall back to FOOTBALL, and EURO2016 and RIO2016 are never returned here.
     */
    public static Discipline fromString(String text) {
        if (TextUtils2.isBlank(text)) {
            return FOOTBALL;
        } else {
            switch (text) {
                case "Piłka ręczna":
                    return HANDBALL;
                case "Formuła 1":
                    return FORMULA_1;
                case "Skoki narciarskie":
                    return SKI_JUMPS;
                case "Żużel":
                    return SPEEDWAY;
                case "Koszykówka":
                    return BASKETBALL;
                case "Siatkówka":
                    return VOLLEYBALL;
                default:
                    return FOOTBALL;
            }
        }
    }

    /**
     * Every value has a fully opaque alpha byte; any constant without its own case falls through
     * the default label into the FOOTBALL value.
     */
    public int getColor() {
        switch (this) {
            case SPEEDWAY:
                return 0xFF524533;
            case HANDBALL:
                return 0xFF704583;
            case VOLLEYBALL:
                return 0xFF32C1E9;
            case FORMULA_1:
                return 0xFF5D6C71;
            case BASKETBALL:
                return 0xFFFF8622;
            case SKI_JUMPS:
                return 0xFF2B97DC;
            case EURO2016:
                return 0xFF065AA1;
            case RIO2016:
                return 0xFF15A5D8;
            default:
                case FOOTBALL: return 0xFF43A52A;
        }
    }
}
