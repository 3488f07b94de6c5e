package pl.wp.sport.util;

import android.widget.TextView;

import java.util.Locale;

import pl.wp.sport.data.model.Discipline;
import pl.wp.sport.data.model.Material;

/**
 * Category labels and the tag and discipline rules the lists decide by.
 */
public class CategoryFormatter {

    /**
     * Shows the material's main category name in its category colour, as the news cells do.
     */
    public static void formatCategory(Material material, TextView textView) {
        textView.setText(material.getMainCategoryName());
        textView.setTextColor(material.getCategoryColor());
    }

    /**
     * A tag naming a relation the app shows itself, e.g. "Relacja live" or "Relacja na żywo".
     */
    public static boolean isLiveTag(String tag) {
        return tag != null && tag.trim().toLowerCase(new Locale("pl")).startsWith("relacja");
    }

    /**
     * A discipline, by its name as the results give it, played by teams against each other: any but
     * the solo races (see Discipline.fromString for the names).
     */
    public static boolean isTeamDiscipline(String discipline) {
        return !isSoloRace(Discipline.fromString(discipline));
    }

    /**
     * A discipline whose competitors start one by one: Formula 1 and ski jumping.
     */
    public static boolean isSoloRace(Discipline discipline) {
        return discipline == Discipline.FORMULA_1 || discipline == Discipline.SKI_JUMPS;
    }
}
