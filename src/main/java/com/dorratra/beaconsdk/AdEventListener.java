/*
 * Callback for a SplashAd to report that it is ready, or the result of a load as an AdLoadError.
 */
package com.dorratra.beaconsdk;

public interface AdEventListener {
  public void onAdReady(SplashAd ad);

  public void onAdResult(SplashAd ad, AdLoadError result);
}
