package com.dorratra.beaconsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Updates the beacons from the beacon service.
 */
public class BeaconUpdater implements BeaconUpdateCallback {
  /**
   * The amount of time to wait between retries.
   */
  private static final int SERVICE_RETRY_TIMEOUT = 30000;

  /**
   * Maximum service retry timeout.
   */
  private static final int SERVICE_RETRY_LIMIT = 1800000;

  /**
   * Settings key holding the last update timestamp of a package.
   */
  private static final String BEACON_UPDATE_TIMESTAMP_KEY = "update_timestamp_key";

  /**
   * Last beacon update timestamp.
   */
  private long lastUpdate;

  /**
   * The amount of time to wait between beacon updates.
   */
  private long updateInterval;

  /**
   * Current time to wait between retries.
   */
  private int retryDelayMs;

  /**
   * Current multiplier to calculate next retry timeout.
   */
  private int backoffMultiplier;

  /**
   * Lock instance.
   */
  private final Object lock;

  /**
   * Parent class.
   */
  final SdkContext owner;

  /**
   * {@link BeaconUpdater} instance.
   *
   * @param owner {@link SdkContext} that created current instance
   */
  BeaconUpdater(SdkContext owner) {
    this.owner = owner;
    lastUpdate = System.currentTimeMillis();
    updateInterval = 24 * 60 * 60 * 1000L;
    retryDelayMs = SERVICE_RETRY_TIMEOUT;
    backoffMultiplier = 0;
    lock = new Object();
  }

  /**
   * Gets a {@link Beacon} instance with the specified UUID, major and minor values.
   *
   * @param uuid beacon UUID
   * @param major   beacon major value
   * @param minor   beacon minor value
   * @return {@link Beacon} instance
   */
  public Beacon getBeacon(String uuid, int major, int minor) {
    synchronized (lock) {
      synchronized (owner.lock) {
        return owner.getDatabase().findBeacon(uuid, major, minor);
      }
    }
  }

  /**
   * Callback triggered when a beacon result is parsed.
   *
   * @param res {@link ScanResultHolder} holding the result
   * @param ex  (Optional). An exception that occurred during processing, null otherwise
   */
  @Override
  public void onResult(ScanResultHolder res, Exception ex) {
    synchronized (lock) {
    if (pendingRequests > 0)
      pendingRequests--;

    lastUpdate = System.currentTimeMillis();

    if (ex != null || res == null) {
      if (BeaconLog.isEnabled()
              && ex != null
              && !"No internet connection".equals(ex.getMessage())) {

      }

      backoffMultiplier *= 2;
      backoffMultiplier = backoffMultiplier == 0 ? 1 : backoffMultiplier;
      if ((backoffMultiplier * retryDelayMs) > SERVICE_RETRY_LIMIT)
        backoffMultiplier = SERVICE_RETRY_LIMIT / retryDelayMs;
      BeaconLog.logWarning("Warning: beacons data not updated. (try after " +
              String.format(
                      "%.2f",
                      (backoffMultiplier * retryDelayMs) / 1000f)
              + "s)");
      new Handler(Looper.getMainLooper()).postDelayed(
              new RetryTask(this),
              (backoffMultiplier * retryDelayMs)
      );

    } else {
      backoffMultiplier = 0;
      owner.getSettings().putValue(BEACON_UPDATE_TIMESTAMP_KEY, String.valueOf(res.timestamp), res.label);

      synchronized (owner.lock) {
        DatabaseHelper db = owner.getDatabase();
        for (Beacon beacon : (ArrayList<Beacon>) res.addedBeacons) {
          db.saveBeacon(beacon);
        }

        for (Beacon beacon : (ArrayList<Beacon>) res.updatedBeacons) {
          db.saveBeacon(beacon);
        }

        for (Beacon beacon : (ArrayList<Beacon>) res.deletedBeacons) {
          db.deleteBeacon(beacon);
        }
      }
      owner.getBackup().encryptDatabase();
    }

    if (pendingRequests == 0 && updatePending) {
      updatePending = false;
      refreshBeacons(true);
    }
    }
  }

  /**
   * Number of package identifiers for which we're waiting for an update.
   */
  private int pendingRequests;

  /**
   * True if an update is pending, false otherwise.
   */
  private boolean updatePending;

  /**
   * True while saving power.
   */
  private boolean powerSavingMode;

  /**
   * Sets the power saving mode.
   *
   * @param powerSavingMode true while saving power
   */
  void setPowerSavingMode(boolean powerSavingMode) {
    this.powerSavingMode = powerSavingMode;
  }

  /**
   * Enables monitoring: the beacon list is refreshed at once; otherwise it is refreshed when due.
   *
   * @param enabled true to refresh now, false to refresh only when due
   */
  void setEnabled(boolean enabled) {
    refreshBeacons(enabled);
  }

  /**
   * Refreshes current beacon list.
   *
   * @param force true to skip the update interval, false otherwise
   */
  public void refreshBeacons(boolean force) {
    synchronized (lock) {
      if (force || this.lastUpdate + this.updateInterval <= System.currentTimeMillis()) {
        if (pendingRequests > 0) {
          updatePending = true;
        } else {
          BeaconLog.logInfo("Performing beacon update");
          ArrayList packageNames = owner.getPackageList().getPackageNames();
          pendingRequests = packageNames.size();
          for (Object pkg : packageNames) {
            String pkgEntry = (String) pkg;
            BasicNameValuePair pair = owner.getSettings().getPair(BEACON_UPDATE_TIMESTAMP_KEY, pkgEntry);
            String value = pair.getValue();

            int sinceTimestamp = 0;
            try {
              sinceTimestamp = Integer.parseInt(value);
            } catch (Exception ex) {
            }

            NetworkClient.fetchBeaconUpdates(owner.context, sinceTimestamp, pkgEntry, this);
          }
        }
      }
    }
  }
}
