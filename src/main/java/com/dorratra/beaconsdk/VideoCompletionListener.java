/*
 * MediaPlayer completion listener that leaves fullscreen by calling hideCustomView on the SplashAd
 * behind the given chrome client.
 */
package com.dorratra.beaconsdk;

import android.media.MediaPlayer;

class VideoCompletionListener
  implements MediaPlayer.OnCompletionListener {
  final BeaconWebChromeClient owner;

  VideoCompletionListener(
    BeaconWebChromeClient owner
  ) {
    this.owner = owner;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    this.owner.owner.hideCustomView();
  }
}
