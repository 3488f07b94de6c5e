/*
 * Collects device identifiers for the SDK. getBestIdentifier tries sources in a fixed order:
 * advertising ID through reflection, Android ID, telephony device ID, Wi-Fi MAC, Bluetooth MAC,
 * and finally a random UUID kept in private SharedPreferences so it is reused.
 * buildIdentifiersJson instead gathers every available identifier under its own key. The first
 * five sources each catch their own exceptions and answer null, so a missing permission or service
 * moves on to the next source.
 */
package com.dorratra.beaconsdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to get available unique device identifiers.
 *
 */
class DeviceIds {

    /**
     * Guards the lazily opened preferences; getRandomUuid holds it across its read and write,
     * relying on Java monitors being reentrant because readPref and savePref lock it again.
     */
    private final static Object lock = new Object();

    /**
     * Reflective handles set by initAdvertisingIdMethods, letting the class compile and run
     * without Play Services on the classpath.
     */
    private static Method advertisingInfoMethod;
    private static Method getIdMethod;
    private static Method limitAdTrackingMethod;

    private static SharedPreferences prefs;

    private static String readPref(Context ctx, String name) {
        synchronized (lock) {
            // Opened on first use with whichever context arrives first; later calls reuse it.
            if (prefs == null)
                prefs = ctx.getSharedPreferences("dorratra_uuids.xml", Context.MODE_PRIVATE);
            return prefs.getString(name, null);
        }
    }

    /** get the mac address of the wlan0 interface
     * @return wlan mac address, or the default placeholder address if none is found
     */
    public static String getWlanMacAddress() {
        // Also returned when no interface is named wlan0 or interface enumeration throws.
        final String fallback = "02:00:00:00:00:00";

        String wlanInterfaceName = "wlan0";

        try {
            List<NetworkInterface> allInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : allInterfaces) {
                if (!intf.getName().equalsIgnoreCase(wlanInterfaceName)) continue;
                byte[] mac = intf.getHardwareAddress();
                // An interface without a hardware address gives an empty string, not the fallback.
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two lowercase hex digits plus a colon, so 0x0a,0x1b gives
                // "0a:1b:" before the trailing colon is removed.
                for (byte aMac : mac)
                    buf.append(String.format("%02x", aMac)).append(":");
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();

            }
        } catch (Exception ex) {
        }
        return fallback;
    }

    public static String getBestIdentifier(Context ctx) {
        String value = null;
        try {
            // The first non-null source wins; with limited ad tracking the advertising ID is null
            // and the Android ID is used.
            value = getAdvertisingId(ctx);
            if (value == null) value = getAndroidId(ctx);
            if (value == null) value = getTelephonyDeviceId(ctx);
            if (value == null) value = getWifiMac(ctx);
            if (value == null) value = getBluetoothMac(ctx);
        } catch (Exception ex) {
        }
        // Reached also when the chain above throws, so this stored UUID is the last resort.
        if (value == null) value = getRandomUuid(ctx);
        return value;
    }

    // looks up the AdvertisingIdClient methods by reflection
    @SuppressWarnings("unchecked")
    private static void initAdvertisingIdMethods() {
        try {
            Class advertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Class advertisingIdClientInt = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            advertisingInfoMethod = advertisingIdClient.getMethod("getAdvertisingIdInfo", android.content.Context.class);
            getIdMethod = advertisingIdClientInt.getMethod("getId");
            limitAdTrackingMethod = advertisingIdClientInt.getMethod("isLimitAdTrackingEnabled");
        } catch (java.lang.ClassNotFoundException ex) {
            BeaconLog.logVerbose("PlayServices:Identity not found.");
            advertisingInfoMethod = null;
            limitAdTrackingMethod = null;
        } catch (Exception ex) {
            BeaconLog.logVerboseTagged("Vendimob", "Can't access AdvertisingIdClient: " + ex.getMessage());
            advertisingInfoMethod = null;
            limitAdTrackingMethod = null;
        }
    }

    /***
     * returns advertising id if available and if limit ad tracking is not enabled.
     * @return advertising id (or null)
     */
    public static String getAdvertisingId(Context ctx) {
        try {
            initAdvertisingIdMethods();
            if (advertisingInfoMethod == null || limitAdTrackingMethod == null || getIdMethod == null)
                return null;

            // getAdvertisingIdInfo is static, hence the null receiver; it is given the application
            // context.
            Object adInfo = advertisingInfoMethod.invoke(null, ctx.getApplicationContext());
            if (adInfo != null) {
                boolean limitAdTrackingEnabled = (Boolean) limitAdTrackingMethod.invoke(adInfo);
                String advertisingId = (String) getIdMethod.invoke(adInfo);
                // With limited ad tracking enabled the ID is read but null is returned instead.
                if (!limitAdTrackingEnabled)
                    return advertisingId;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static String getWifiMac(Context ctx) {
    	String value = null;
    	try {
            if (AppUtils.hasPermission(ctx, android.Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null && wifiInfo.getMacAddress() != null && !wifiInfo.getMacAddress().equals("")) {
                    String wlanDefaultMac = "02:00:00:00:00:00";
                    String mac = wifiInfo.getMacAddress();
                    // When WifiInfo reports the placeholder, the address is read from the wlan0
                    // interface, so "02:00:00:00:00:00" may become "0a:1b:2c:3d:4e:5f", uppercased
                    // below to "0A:1B:2C:3D:4E:5F".
                    value = wlanDefaultMac.equals(mac) ? getWlanMacAddress() : mac;
                    // Empty or placeholder results from the interface lookup mean no usable MAC,
                    // so the source yields null.
                    if (value != null && (value.equals("") || wlanDefaultMac.equalsIgnoreCase(value)))
                        value = null;
                    if(value != null)
                        value = value.toUpperCase(Locale.getDefault());
                }
            }
    	} catch (Exception ex) {}
    	return value;
    }

    private static String getAndroidId(Context ctx) {
        String value = null;
        try {
            value = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // This one fixed value is treated as no Android ID, so the next source is tried.
            if ("9774d56d682e549c".equals(value))
                value = null;
        } catch (Exception ex) {}
        return value;
    }

    private static String getTelephonyDeviceId(Context ctx) {
        String value = null;
        try {
            // Without READ_PHONE_STATE the source is skipped rather than throwing.
            if (AppUtils.hasPermission(ctx, android.Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                value = telephonyManager.getDeviceId();
            }
        } catch (Exception ex) {}
        return value;
    }

    private static String getBluetoothMac(Context ctx) {
        String value = null;
        try {
            // for using bluetooth adapter, the application may require Manifest.permission.BLUETOOTH.
            if (AppUtils.hasPermission(ctx, android.Manifest.permission.BLUETOOTH)) {
                // On a device without Bluetooth getDefaultAdapter returns null; the resulting
                // exception is caught and null is returned.
                value = BluetoothAdapter.getDefaultAdapter().getAddress();
                String wlanDefaultMac = "02:00:00:00:00:00";
                // A placeholder adapter address falls back to the "bluetooth_address" secure
                // setting, which may itself be null.
                value = wlanDefaultMac.equals(value) ? getSettingsBluetoothAddress(ctx) : value;
                if(value != null)
                    value = value.toUpperCase(Locale.getDefault());
            }
        } catch (Exception ex) {}
        return value;
    }

    private static String getSettingsBluetoothAddress(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), "bluetooth_address");
    }

    private static String getRandomUuid(Context ctx) {
        synchronized (lock) {
            String value = readPref(ctx, "random_uuid");
            // Generated only once; after savePref the same UUID is read back on later calls and
            // across app restarts.
            if (value == null) {
                try {
                    value = UUID.randomUUID().toString();
                    if (value != null)
                        savePref(ctx, "random_uuid", value);
                } catch (Exception ex) {
                }
            }
            return value;
        }
    }

    private static void savePref(Context ctx, String name, String value) {
        synchronized (lock) {
            if (prefs == null)
                prefs = ctx.getSharedPreferences("dorratra_uuids.xml", Context.MODE_PRIVATE);
            // apply writes to disk asynchronously, but the in-memory preferences hold the value at
            // once, so an immediate readPref already finds it.
            prefs.edit().putString(name, value).apply();
        }
    }

    private static void putIfNotNull(JSONObject json, String key, String value) throws JSONException {
        // Null values are skipped, so an absent identifier leaves its key out instead of storing
        // null.
        if (json != null && key != null && value != null)
            json.put(key, value);
    }

    public static JSONObject buildIdentifiersJson(Context ctx) {
        JSONObject identifiers = new JSONObject();
        if (ctx != null) {
            try {
                putIfNotNull(identifiers, "android_id", getAndroidId(ctx));
                putIfNotNull(identifiers, "telephone_device_id", getTelephonyDeviceId(ctx));
                putIfNotNull(identifiers, "wifi_mac", getWifiMac(ctx));
                putIfNotNull(identifiers, "bluetooth_mac", getBluetoothMac(ctx));
                putIfNotNull(identifiers, "advertisement_id", getAdvertisingId(ctx));
                // Unlike getBestIdentifier, this always calls getRandomUuid, creating and
                // persisting the UUID on first use.
                putIfNotNull(identifiers, "default_id", getRandomUuid(ctx));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return identifiers;
    }
}
