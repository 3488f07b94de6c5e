package com.dorratra.beaconsdk;

/**
 * Closes the given activity once the callback reports completion.
 */
class ActivityCloseListener implements ActionCallback
{

    /** The activity. */
    final BeaconAdActivity activity;

    /**
     * Instantiates a new activity close listener.
     * 
     * @param activity
     *            the activity
     */
    ActivityCloseListener(BeaconAdActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onComplete()
    {
        activity.finish();
    }

}
