package com.dorratra.beaconsdk;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class SettingsStore {

  /**
   * The global settings group.
   */
  private String globalGroup;

  /**
   * Lock instance.
   */
  private final Object lock;

  /**
   * HashMap containing all settings mapped by group.
   */
  HashMap groups;

  /**
   * Parent class.
   */
  final SdkContext owner;

  /**
   * Creates a new {@link SettingsStore} instance.
   *
   * @param owner parent class
   */
  SettingsStore(SdkContext owner) {
    this.owner = owner;
    globalGroup = "___GLOBAL___";
    lock = new Object();
    groups = null;
    loadGroups();
  }

  /**
   * Loads all groups settings.
   */
  private void loadGroups() {
    synchronized (lock) {
      synchronized (owner.lock) {
        if (groups == null) {
          groups = owner.getDatabase().getAllSettings();
        }

        if (groups != null && !groups.isEmpty()) {
          if (!owner.getDatabase().hasSettings()) {
            for (Object name : groups.keySet()) {
              HashMap currGroup = (HashMap) groups.get(name);
              for (Object key : currGroup.keySet()) {
                owner.getDatabase().saveSetting((String) key, (String) currGroup.get(key), (String) name);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Gets a {@link BasicNameValuePair} instance for the given key and group.
   *
   * @param key   value key
   * @param group value group
   * @return {@link BasicNameValuePair} instance for the given key and group
   */
  public BasicNameValuePair getPair(String key, String group) {
    loadGroups();
    synchronized (lock) {
      synchronized (owner.lock) {
        return owner.getDatabase().getSetting(key, group);
      }
    }
  }

  /**
   * Removes an existing group.
   *
   * @param group group to be removed
   * @return true if group removed, false otherwise
   */
  public boolean removeGroup(String group) {
    loadGroups();
    boolean removed = false;
    synchronized (lock) {
      synchronized (owner.lock) {
        removed = owner.getDatabase().deleteSettingsForPackage(group) > 0;
        if (removed) {
          if (groups.containsKey(group)) {
            groups.remove(group);
          }
        }
      }
    }
    return removed;
  }

  /**
   * Adds a new key/value pair to a group.
   *
   * @param key   value key
   * @param value value
   * @param group value group
   * @return true if pair added, false otherwise
   */
  public boolean putValue(String key, String value, String group) {
    loadGroups();
    boolean added = false;
    synchronized (lock) {
      synchronized (owner.lock) {
        if (owner.getDatabase().saveSetting(key, value, group) > 0) {
          if (!groups.containsKey(group)) {
            groups.put(group, new HashMap());
          }
          HashMap currGroup = (HashMap) groups.get(group);
          if (!currGroup.containsKey(key))
            currGroup.put(key, value);
          added = true;
        }
      }
      owner.getBackup().encryptDatabase();
    }
    return added;
  }

  /**
   * Gets the SDK token: the key the client registered with, kept in the global group.
   *
   * @return the token, or null if no client registered yet
   */
  public String getSdkToken() {
    return getPair("api_key", globalGroup).getValue();
  }

  /**
   * Stores the key a client registered with in the global group.
   *
   * @param apiKey the key
   */
  public void setApiKey(String apiKey) {
    putValue("api_key", apiKey, globalGroup);
  }

  /**
   * Gets each package's value of the setting key.
   *
   * @param key setting key
   * @return the values by package name
   */
  public HashMap getGroup(String key) {
    loadGroups();
    synchronized (lock) {
      synchronized (owner.lock) {
        return owner.getDatabase().getSettingsByKey(key);
      }
    }
  }
}
