/*
 * Runnable that fills the host SplashAd's views from its loaded ad data. It hides the close button
 * when the ad turns it off, pulls a hash string out of the HTML body, and loads that body into the
 * WebView. The body is loaded only when the WebView, the ad data and the body are all non-null. It
 * touches views, so it must run on the main thread.
 */
package com.dorratra.beaconsdk;

import android.view.View;

class AdHtmlLoader
  implements Runnable {
  final SplashAd host;

  AdHtmlLoader(
    SplashAd host
  ) {
    this.host = host;
  }

  @Override
  public void run() {
    // The close button is hidden only for an ad that exists and does not ask for it.
    if (this.host.adData != null &&
      !this.host.adData.showCloseButton) {
      if (this.host.closeButton != null) {
        this.host.closeButton.setVisibility(View.GONE);
      }
    }

    if (this.host.webView != null &&
      this.host.adData != null &&
      this.host.adData.body != null) {
      final String adHashFlag = "'adrad";
      // Finds the first marker. The hash is the text after the marker, up to but not including the
      // character before the next quote. For example, the body x'adradabc9' has the marker at 1,
      // so the text starts at 7; the closing quote is at 11, and substring(7, 10) gives abc.
      final int adHashFlagFoundIndex = this.host.adData.body.indexOf(adHashFlag);

      if (adHashFlagFoundIndex != -1) {
        final int adHashEndIndex = this.host.adData.body.indexOf(
          "'",
          adHashFlagFoundIndex + 2
        );

        if (adHashEndIndex != -1) {
          // At least two characters must sit between the marker and the quote, so a shorter value
          // leaves adHash unchanged.
          if (
            adHashFlagFoundIndex + adHashFlag.length() < adHashEndIndex - 1
            ) {
            this.host.adHash = this.host.adData.body.substring(
              adHashFlagFoundIndex + adHashFlag.length(),
              adHashEndIndex - 1
            );
          }
        }
      }

      // The full body is loaded, marker included; when there is no match, adHash keeps whatever
      // value it had before.
      this.host.webView.loadData(
        this.host.adData.body,
        "text/html",
        "UTF-8"
      );
    }
  }
}
