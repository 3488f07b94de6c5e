/*
 * Closes the owning SplashAd when its close button is tapped.
 */
package com.dorratra.beaconsdk;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final SplashAd owner;

    CloseClickListener(SplashAd parent) {
        owner = parent;
    }

    @SuppressWarnings("unused")
    @Override
    public void onClick(View v) {
        owner.close();
    }
}
