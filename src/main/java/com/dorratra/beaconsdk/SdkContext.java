package com.dorratra.beaconsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import java.io.File;

class SdkContext {
  /**
   * {@link SdkContext} instance.
   */
  private static SdkContext instance;
  /**
   * {@link BeaconUpdater} instance.
   */
  private final BeaconUpdater beaconUpdater;
  /**
   * Application context.
   */
  Context context;
  /**
   * Lock used for balancing access from multiple threads.
   */
  final Object lock;
  /**
   * {@link SettingsStore} instance.
   */
  private final SettingsStore settings;
  /**
   * {@link PackageRegistry} instance.
   */
  private final PackageRegistry packageList;
  /**
   * {@link FileBackup} instance.
   */
  private final FileBackup backup;

  /**
   * Creates new SDK instance.
   *
   * @param context application context
   */
  private SdkContext(Context context) {
    this.context = context;
    lock = new Object();
    backup = new FileBackup(this);
    settings = new SettingsStore(this);
    beaconUpdater = new BeaconUpdater(this);
    packageList = new PackageRegistry(this);
  }

  /**
   * Gets a {@link SdkContext} instance. Creates one if no instance has been found.
   *
   * @param context application context
   * @return {@link #instance} instance
   */
  public static SdkContext getInstance(Context context) {
    if (instance == null)
      instance = new SdkContext(context);

    if (context != null) {
      instance.context = context;
    }

    return instance;
  }

  void clearPackageSettings(String packageName) {
    if (getSettings() != null && packageName != null) {
      getSettings().removeGroup(packageName);
    }
  }

  /**
   * Gets the data root path.
   *
   * @param context application context
   * @return Gets the absolute path to the data package folder.
   */
  @SuppressWarnings("unused")
  public static String getDataRootPath(Context context) {
    PackageManager manager = context.getPackageManager();
    String target = context.getFilesDir().getPath();
    String result = target;

    try {
      PackageInfo info = manager.getPackageInfo(target, 0);
      result = info.applicationInfo.dataDir;
    } catch (NameNotFoundException e) {
    }

    result = result.substring(0, result.lastIndexOf("/")) + "/";
    return result;
  }

  @SuppressWarnings("unused")
  public static String getSettingsFolder() {
    String settingsPath = Environment.getExternalStorageDirectory().toString();
    File settingsFolder = new File(settingsPath + "/Android/settings/com.dorratra.beaconsdk/");

    if (!settingsFolder.isDirectory()) {
      if (settingsFolder.mkdirs()) {
        BeaconLog.logDebug("Settings folder created");
      }
    }

    return settingsFolder.toString();
  }

  /**
   * Gets the database instance.
   *
   * @return database instance
   */
  final DatabaseHelper getDatabase() {
    return DatabaseHelper.getInstance(this);
  }

  /**
   * Gets the package registry.
   *
   * @return {@link PackageRegistry} instance
   */
  protected PackageRegistry getPackageList() {
    return packageList;
  }

  /**
   * Gets a shared settings instance.
   *
   * @return {@link SettingsStore} instance
   */
  protected SettingsStore getSettings() {
    return settings;
  }

  /**
   * Gets a beacon updater instance.
   *
   * @return {@link BeaconUpdater} instance
   */
  protected BeaconUpdater getBeaconUpdater() {
    return beaconUpdater;
  }

  /**
   * Gets the beacon monitor: the updater that keeps the beacon list.
   *
   * @return {@link BeaconUpdater} instance
   */
  protected BeaconUpdater getMonitor() {
    return beaconUpdater;
  }

  /**
   * Gets a backup instance.
   *
   * @return {@link #backup} instance
   */
  protected FileBackup getBackup() {
    return backup;
  }
}
