/*
 * Lists the display variants of a live blog entry and maps their numeric codes.
 */
package pl.wp.sport.data.model.liveblog;

public enum LiveBlogFeedType {

    NORMAL,
    BIGGER,
    BREAKING,
    BREAKING_BIGGER;

    /**
     * Only 2, 3 and 4 map to other variants; 1, 0 and any other code become NORMAL.
     */
    public static LiveBlogFeedType fromInt(int type) {
        switch (type) {
            case 2:
            return BIGGER;
            case 3:
                return BREAKING;
            case 4:
                return BREAKING_BIGGER;
            default:
                return NORMAL;
        }
    }
}
