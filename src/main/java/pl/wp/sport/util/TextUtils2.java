/*
 * Text helpers for trimming, URL checks, emptiness tests, and Polish-aware normalisation and
 * ordering.
 */
package pl.wp.sport.util;

import java.text.Collator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils2 {

	private static Collator collator = Collator.getInstance(new Locale("PL"));

    /**
     * Also strips no-break spaces, which String.trim keeps. An all-whitespace input leaves start
     * at the length and end at -1, so "" is returned.
     */
    public static CharSequence trim(CharSequence text) {
        if (text == null) {
            return "";
        } else {
            int start = 0;
            while (start < text.length() && isWhitespaceOrNbsp(text.charAt(start))) {
                start++;
            }

            int end = text.length() - 1;
            while (end >= 0 && isWhitespaceOrNbsp(text.charAt(end))) {
                end--;
            }

            return start >= end + 1
                    ? ""
                    : text.subSequence(start, end + 1);
        }
    }

    private static boolean isWhitespaceOrNbsp(char c) {
        return Character.isWhitespace(c) || c == '\u00a0';
    }

    public static boolean isHttpUrl(String urlString) {
        if (urlString == null) {
            return false;
        }

        Pattern p = Pattern.compile("^https?://");
        Matcher m = p.matcher(urlString);

        return m.find();
    }

    /**
     * Only null and "" count as blank, so " " is not blank here.
     */
    public static boolean isBlank(String text) {
        return !isNotEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    public static String normalizePolish(String s) {
        if (s == null) {
            return "";
        } else {
            // Lowercases first so that capital Polish letters are caught too, e.g. "Łódź" becomes
            // "łódź" and then "lodz".
            return s.toLowerCase(Locale.getDefault())
                    .replaceAll("ą", "a")
                    .replaceAll("ć", "c")
                    .replaceAll("ę", "e")
                    .replaceAll("ł", "l")
                    .replaceAll("ń", "n")
                    .replaceAll("ó", "o")
                    .replaceAll("ś", "s")
                    .replaceAll("ż", "z")
                    .replaceAll("ź", "z");
        }

    }

    /**
     * null sorts before any string and two nulls compare equal; otherwise the Polish-locale
     * collator decides the order.
     */
    public static int comparePolish(String s1, String s2) {
        return s1 == null && s2 == null
                ? 0
                : s1 == null
                ? -1
                : s2 == null
                ? 1
                : collator.compare(s1, s2);
    }
}
