package com.dorratra.beaconsdk;

/**
 * Reasons why the Splash screen advertisement was not created
 */
@SuppressWarnings("unused")
public enum AdLoadError {
    /**
     * No internet connection when requesting the advertisement
     */
    NO_INTERNET_CONNECTION,
    SERVER_ANSWER_IS_INCORRECT,
    RECEIVED_DATA_IS_INCORRECT,
    /**
     * Something went wrong when creating WebView for advertisement
     */
    ERROR_CREATING_VISUAL_AD;


    @Override
    public String toString() {
        String s;
        switch (this) {
            case NO_INTERNET_CONNECTION:
                s = "NO_INTERNET_CONNECTION";
                break;
            case SERVER_ANSWER_IS_INCORRECT:
                s = "SERVER_ANSWER_IS_INCORRECT";
                break;
            case RECEIVED_DATA_IS_INCORRECT:
                s = "RECEIVED_DATA_IS_INCORRECT";
                break;
            case ERROR_CREATING_VISUAL_AD:
                s = "ERROR_CREATING_VISUAL_AD";
                break;
            default:
                s = "NO_ERROR";
                break;
        }
        return super.toString() + " error:" + s;
    }
}
