package com.dorratra.beaconsdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageRegistry {
  /**
   * Lock instance.
   */
  private final Object lock;
  /**
   * Parent class.
   */
  final SdkContext owner;
  /**
   * List of registered package names.
   */
  private ArrayList packageNames;

  /**
   * Creates a new {@link PackageRegistry} instance.
   *
   * @param owner {@link SdkContext} that created current instance
   */
  PackageRegistry(SdkContext owner) {
    this.owner = owner;
    lock = new Object();
    packageNames = new ArrayList();
    syncPackages();
  }

  /**
   * Iterate through all packages and clean up the uninstalled ones.
   */
  private void syncPackages() {
    synchronized (lock) {
      synchronized (owner.lock) {
        packageNames = owner.getDatabase().getApplications();
      }

      List<ApplicationInfo> allPackages = owner.context.getPackageManager().getInstalledApplications(
              PackageManager.GET_META_DATA);

      ArrayList toRemove = new ArrayList();
      toRemove.addAll(packageNames);
      for (ApplicationInfo pack : allPackages) {
        if (packageNames.contains(pack.packageName)) {
          toRemove.remove(pack.packageName);
        }
      }

      synchronized (owner.lock) {
        for (Object appPackage : toRemove) {
          boolean removed = owner.getDatabase().removeApplication(appPackage.toString());

          if (removed) {
            packageNames.remove(appPackage);
            owner.clearPackageSettings(appPackage.toString());
          }
        }
      }

      String currentPackage = owner.context.getPackageName();
      if (!packageNames.contains(currentPackage)) {
        packageNames.add(currentPackage);
      }
    }
  }

  /**
   * Gets the registered package names as an CSV string.
   *
   * @return CSV list of package names
   */
  public String getPackageNamesCsv() {
    syncPackages();
    synchronized (lock) {

      if (packageNames == null) return "";

      StringBuilder builder = null;
      for (Object name : packageNames) {
        if (builder == null) {
          builder = new StringBuilder();
        } else {
          builder.append(",");
        }
        builder.append(name);
      }

      return builder.toString();
    }
  }

  /**
   * Adds a package to registered packages list.
   *
   * @param pkg package to be added.
   * @return false
   */
  public boolean addPackage(String pkg) {
    syncPackages();
    boolean added = false;
    synchronized (lock) {
      synchronized (owner.lock) {
        if (owner.getDatabase().addApplication(pkg)) {
          packageNames.add(pkg);
        }
      }
      owner.getBackup().encryptDatabase();
    }
    return added;
  }

  /**
   * Gets the package the beacon actions are asked for: the application's own.
   *
   * @return package name
   */
  public String getMainPackage() {
    return owner.context.getPackageName();
  }

  /**
   * Gets all package names.
   *
   * @return list of package names
   */
  public ArrayList getPackageNames() {
    ArrayList names;
    synchronized (lock) {
      names = packageNames == null ? new ArrayList() : new ArrayList(packageNames);
    }
    return names;
  }
}
