/*
 * Asks the server what action to show for one beacon and hands the parsed NotificationAction to a
 * callback. The request runs on a worker thread in doInBackground. onPostExecute then passes the
 * reply text to handleActionResponse on the main thread. Failures reach the listener as an
 * exception with a null action.
 */
package com.dorratra.beaconsdk;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

final class BeaconActionTask extends AsyncTask<Void, Void, String>
{

    /** The app id. */
    final String appId;
    /** The beacon. */
    final Beacon beacon;
    /** The context. */
    final Context context;
    /** The listener. */
    final BeaconActionCallback listener;

    /**
     * Instantiates a new beacon action task.
     * 
     * @param appId
     *            the app id
     * @param beacon
     *            the beacon
     * @param context
     *            the context
     * @param listener
     *            the listener
     */
    BeaconActionTask(String appId, Beacon beacon, Context context, BeaconActionCallback listener)
    {
        this.appId = appId;
        this.beacon = beacon;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Request action.
     * 
     * @param params
     *            the params
     * @return the string
     */
    protected String requestAction(Void... params)
    {
        // The query carries app, beacon and device identifiers; only text values go through
        // Uri.encode, and mode is the beacon's state when it equals 1 and 0 for any other state.
        String url = BeaconManager.getServerUrl() + "/comm?appid=" + Uri.encode(appId) + "&beaconid=" + beacon.beaconId + "&uuid="
                + Uri.encode(beacon.uuid) + "&major=" + beacon.major + "&minor=" + beacon.minor + "&userid="
                + Uri.encode(DeviceIds.getBestIdentifier(context)) + "&mode=" + (beacon.state == 1 ? beacon.state : 0)
                + "&sdk_version=" + "1.0.6.6" + "&system=" + "android" + "&os_version="
                + Uri.encode(android.os.Build.VERSION.RELEASE) + "&phone="
                + Uri.encode(AppUtils.getDeviceName() != null ? AppUtils.getDeviceName() : "unknown");
        String advertisingId = DeviceIds.getAdvertisingId(context);
        if (advertisingId != null)
            url += "&advertising_id=" + Uri.encode(advertisingId);
        // Turns any spaces left in parts that were not encoded, such as the server URL, into %20;
        // values passed through Uri.encode have none left.
        url = url.replaceAll(" ", "%20");
        BeaconLog.logDebug("action url: " + url);
        String result = null;
        try
        {
            // When SdkConfig is initialized and running, no request is made. actionResponse is returned
            // and later parsed as the response JSON.
            if (SdkConfig.initialized && SdkConfig.running)
            {
                return SdkConfig.actionResponse;
            }
            else
            {
                JSONObject json = DeviceIds.buildIdentifiersJson(context);
                // The identifiers JSON is sent as the POST body wrapped under a "uuid" key, as
                // {"uuid":{...}}.
                result = NetworkClient.request(context, url, "POST", null, "{\"uuid\":" + json.toString() + "}", "application/json");
            }
        }
        catch (Exception e)
        {
            // The listener hears of the failure here, on the worker thread; result stays null, so
            // onPostExecute then does nothing and the listener is called only once for this
            // failure.
            if (listener != null)
                listener.onResult(null, e);
        }
        return result;
    }

    /**
     * Handle action response.
     * 
     * @param jsonString
     *            the json string
     */
    protected void handleActionResponse(String jsonString)
    {
        // A null reply, from a failed request or from SdkConfig.actionResponse being null,
        // produces no callback at all.
        if (jsonString != null)
        {
            try
            {
                JSONObject json = new JSONObject(jsonString);
                // With SdkConfig initialized, each of its set values replaces the matching
                // response key before parsing. -999 marks notificationType as unset.
                if (SdkConfig.initialized)
                {
                    if (SdkConfig.appId != null)
                        json.put("app_id", SdkConfig.appId);
                    if (SdkConfig.appNotification != null)
                        json.put("app_notification", SdkConfig.appNotification);
                    if (SdkConfig.pushNotification != null)
                        json.put("push_notification", SdkConfig.pushNotification);
                    if (SdkConfig.notificationType != -999)
                        json.put("app_notification_type", SdkConfig.notificationType);
                    if (SdkConfig.hitUrl != null)
                        json.put("hit", SdkConfig.hitUrl);
                    if (SdkConfig.clickUrl != null)
                        json.put("click", SdkConfig.clickUrl);
                    if (SdkConfig.extra != null)
                        json.put("extra", SdkConfig.extra);
                }
                BeaconLog.logInfo("Beacon Action JSON: " + json + " for beacon: " + beacon.uuid + " / major: "
                        + beacon.major + " / minor: " + beacon.minor);
                // Errors from the JSON text or from NotificationAction.fromJson reach the listener
                // in place of an action.
                NotificationAction action = NotificationAction.fromJson(context, json);
                listener.onResult(action, null);
            }
            catch (JSONException e)
            {
                listener.onResult(null, e);
            }
            catch (BeaconActionException e)
            {
                listener.onResult(null, e);
            }
        }
    }

    @Override
    protected String doInBackground(Void... params)
    {
        // Runs on AsyncTask's worker thread, so the network call stays off the main thread.
        return requestAction(params);
    }

    @Override
    protected void onPostExecute(String jsonString)
    {
        // Runs on the main thread once doInBackground has returned, receiving its result.
        handleActionResponse(jsonString);
    }

}
