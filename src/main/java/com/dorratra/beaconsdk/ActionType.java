package com.dorratra.beaconsdk;

/**
 * Numeric codes are 1, 2, 4, 5 and 6. No constant has 3, so fromValue(3) yields UNKNOWN.
 */
public enum ActionType
{

    /** The Dialog. */
    Dialog(1),
    /** The Image. */
    Image(2),
    /** The Web link. */
    WebLink(4),
    /** The Html splash screen. */
    HtmlSplashScreen(5),
    /** The Intent run. */
    IntentRun(6),
    /** The UNKNOWN. */
    UNKNOWN(-1);

    /** The value. */
    int value;

    /**
     * Instantiates a new action type.
     * 
     * @param value
     *            the value
     */
    ActionType(int value)
    {
        this.value = value;
    }

    /**
     * From value.
     * 
     * @param type
     *            the type
     * @return the action type
     */
    public static ActionType fromValue(int type)
    {
        // Linear scan over all constants. An unmatched code falls back to UNKNOWN rather than
        // null.
        for (ActionType actionType : ActionType.values())
            if (actionType.getValue() == type)
                return actionType;
        return UNKNOWN;
    }

    /**
     * Gets the value.
     * 
     * @return the value
     */
    protected int getValue()
    {
        return this.value;
    }

}
