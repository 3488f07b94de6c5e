package com.dorratra.beaconsdk;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches added, updated and deleted beacons for one app id and reports the outcome through the
 * listener.
 */
final class BeaconUpdateTask extends AsyncTask<Void, Void, String>
{
    
    /** The timestamp. */
    final int timestamp;
    /** The app id. */
    final String appId;
    /** The context. */
    final Context context;
    /** The listener. */
    final BeaconUpdateCallback listener;
    
    /**
     * Instantiates a new beacon update task.
     *
     * @param appId the app id
     * @param context the context
     * @param timestamp the timestamp
     * @param listener the listener
     */
    BeaconUpdateTask(String appId, Context context, int timestamp, BeaconUpdateCallback listener)
    {
        this.appId = appId;
        this.context = context;
        this.timestamp = timestamp;
        this.listener = listener;
    }
    
    /**
     * Request updates.
     *
     * @param params the params
     * @return the string
     */
    protected String requestUpdates(Void... params)
    {
        // Each query value is percent-encoded below. The server URL is appended exactly as given.
        String url = BeaconManager.getServerUrl() + "/beacon?appid=" + Uri.encode(appId) + "&userid=" + Uri.encode(DeviceIds.getBestIdentifier(context))
                + "&ts=" + timestamp + "&sdk_version=" + "1.0.6.6" + "&system=" + "android" + "&os_version="
                + Uri.encode(android.os.Build.VERSION.RELEASE) + "&phone="
                + Uri.encode(AppUtils.getDeviceName() != null ? AppUtils.getDeviceName() : "unknown");
        String advertisingId = DeviceIds.getAdvertisingId(context);
        if (advertisingId != null)
            url += "&advertising_id=" + Uri.encode(advertisingId);
        url = url.replaceAll(" ", "%20");
        BeaconLog.logDebug("Beacons Update URL: " + url);
        String result = null;
        try
        {
            JSONObject json = DeviceIds.buildIdentifiersJson(context);
            // The device identifiers go in the POST body, wrapped as {"uuid": {...}}.
            result = NetworkClient.request(context, url, "POST", null, "{\"uuid\":" + json.toString() + "}",
                    "application/json");
        }
        catch (Exception e)
        {
            // Errors are reported here on the worker thread. The null result then makes
            // parseResponse do nothing, so the listener is called only once.
            if (listener != null)
                listener.onResult(null, e);
        }
        return result;
    }
    
    /**
     * Parses the response.
     *
     * @param jsonString the json string
     */
    protected void parseResponse(String jsonString)
    {
        if (jsonString != null)
        {
            ScanResultHolder scanResult = new ScanResultHolder();
            scanResult.label = appId;
            try
            {
                JSONObject json = new JSONObject(jsonString);
                // The response's "ts" is kept through setTimestamp, 0 when absent.
                scanResult.setTimestamp(json.optInt("ts", 0));
                // "added" fills the added beacons, "updated" the updated beacons and "deleted" the
                // deleted beacons. Each beacon is labelled with the app id.
                JSONArray jsonAdded = json.optJSONArray("added");
                if (jsonAdded != null)
                {
                    int arrayLength = jsonAdded.length();
                    for (int i = 0; i < arrayLength; i++)
                        scanResult.getAddedBeacons().add(new Beacon(jsonAdded.getJSONObject(i)).setLabel(appId));
                }
                JSONArray jsonUpdated = json.optJSONArray("updated");
                if (jsonUpdated != null)
                {
                    int arrayLength = jsonUpdated.length();
                    for (int i = 0; i < arrayLength; i++)
                        scanResult.getUpdatedBeacons().add(new Beacon(jsonUpdated.getJSONObject(i)).setLabel(appId));
                }
                JSONArray jsonDeleted = json.optJSONArray("deleted");
                if (jsonDeleted != null)
                {
                    int arrayLength = jsonDeleted.length();
                    for (int i = 0; i < arrayLength; i++)
                        scanResult.getDeletedBeacons().add(new Beacon(jsonDeleted.getJSONObject(i)).setLabel(appId));
                }
                if (listener != null)
                    listener.onResult(scanResult, null);
            }
            catch (JSONException e)
            {
                // One malformed array element abandons the whole response. The listener gets only
                // the exception, with no partial result.
                if (listener != null)
                    listener.onResult(null, e);
            }
        }
    }
    
    @Override
    protected String doInBackground(Void... params)
    {
        return requestUpdates(params);
    }
    
    @Override
    protected void onPostExecute(String jsonString)
    {
        // Runs on the main thread after doInBackground returns.
        parseResponse(jsonString);
    }
    
}
