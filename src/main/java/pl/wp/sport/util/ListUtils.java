package pl.wp.sport.util;

/**
 * Equality helpers for values and lists that may be null.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * True when both are null or first.equals(second); lists compare element by element.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
