/*
 * Turns a JSON notification payload into one user-facing action and runs it. The payload arrives
 * either directly or inside a Bundle under extra_json_string. Its app_notification_type picks an
 * ActionType, and the constructor checks context and JSON before copying the string fields.
 * execute then dispatches on the type to open a URI as an intent or web link, show a dialog, or
 * load an HTML splash, and logs when no type matches. The intent, web-link and no-action paths
 * signal the callback in a finally block; the dialog signals it on OK or on failure, and the
 * splash only on a load error.
 */
package com.dorratra.beaconsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
class NotificationAction {
    protected Context context;
    protected JSONObject json;

    protected String appId;
    protected String hitUrl;
    protected String clickUrl;
    protected String appNotification;
    protected String pushNotification;
    protected int notificationType;
    protected String extra;
    protected ActionType actionType;
    protected ActionCallback callback;
    protected SplashAd splashLoader = null;

    /**
     * Returns null rather than throwing when the context, the bundle or the extra_json_string
     * entry is missing; a malformed string throws JSONException from the JSONObject constructor.
     */
    protected static NotificationAction fromBundle(Context context, Bundle bundle) throws BeaconActionException, JSONException {
        if (context == null || bundle == null) return null;

        String jsonString = bundle.getString("extra_json_string");
        if (jsonString != null) {
            return fromJson(context, new JSONObject(jsonString));
        } else return null;
    }

    /**
     * json must not be null, because optInt runs on it before the constructor's validate check; a
     * missing or non-integer type becomes 0 before ActionType.fromValue maps it.
     */
    public static NotificationAction fromJson(Context context, JSONObject json) throws BeaconActionException {
        int typeValue = json.optInt("app_notification_type", 0);
        ActionType actionType = ActionType.fromValue(typeValue);
        return new NotificationAction(context, json, actionType);
    }

    /**
     * Order matters: the callback is defaulted first so it is never null, validate then rejects a
     * null context or JSON with ContextNull or JsonNull, and only after that are fields read from
     * the JSON.
     */
    public NotificationAction(Context context, JSONObject json, ActionType actionType) throws BeaconActionException {
        this.json = json;
        this.context = context;
        this.actionType = actionType;
        this.setCallback(null);

        validate();
        parseFields();
    }

    /**
     * A BeaconActionException from an action passes through unchanged; any other exception is
     * wrapped with ErrorCode.Unknown and kept as the cause.
     */
    public void execute() throws BeaconActionException {
        try {
            switch (actionType) {
                case IntentRun: {
                    openIntent();
                    return;
                }
                case WebLink: {
                    openWebLink();
                    return;
                }
                case Dialog: {
                    showDialog();
                    return;
                }
                case HtmlSplashScreen: {
                    showSplashHtml();
                    return;
                }
                default: {
                    logNoAction();
                    return;
                }
            }
        } catch (BeaconActionException e) {
            throw e;
        } catch (Exception e) {
            throw new BeaconActionException(this,ErrorCode.Unknown,"Unknown or unhandled exception, check cause for details.",e);
        }
    }

    protected void setCallback(ActionCallback callback) {
        if (callback == null) {
            this.callback = new NoOpCallback(this);
        } else {
            this.callback = callback;
        }
    }

    protected void validate() throws BeaconActionException {
        if (context == null) {
            throw new BeaconActionException(this,ErrorCode.ContextNull,null,null);
        } else if (json == null) {
            throw new BeaconActionException(this,ErrorCode.JsonNull,null,null);
        }
    }

    /**
     * optString yields an empty string, not null, for a missing key and optInt yields 0, so URI
     * parsing and the dialog text see empty values rather than null.
     */
    protected void parseFields() {
        appNotification = json.optString("app_notification");
        pushNotification = json.optString("push_notification");
        notificationType = json.optInt("app_notification_type");
        hitUrl = json.optString("hit");
        clickUrl = json.optString("click");
        extra = json.optString("extra");
        appId = json.optString("app_id");
    }

    public void openIntent() throws BeaconActionException {
        // Re-reads the fields before launching, so any change made to json after construction is
        // picked up.
        parseFields();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appNotification));
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // Activity, such as a service or receiver.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The hit URL is reported only after startActivity returns without throwing.
            AppUtils.startHitCallThread(context, hitUrl);
        } catch (Exception e) {
            throw new BeaconActionException(this,ErrorCode.CantRunIntent,"Error while trying to run uri",e);
        } finally {
            // Runs on success and on failure alike, so the callback fires even when the exception
            // is rethrown.
            callback.onComplete();
        }
    }

    public void logNoAction() {
        try {
            // toString(2) pretty-prints with a two-space indent; if it throws, the plain message
            // is logged instead.
            BeaconLog.logWarning("No action received\n" + json.toString(2));
        } catch (Exception e) {
            BeaconLog.logWarning("No action received");
        } finally {
            callback.onComplete();
        }
    }

    public void openWebLink() throws BeaconActionException {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appNotification));
            context.startActivity(intent);
            AppUtils.startHitCallThread(context, hitUrl);
        } catch (Exception e) {
            throw new BeaconActionException(this,ErrorCode.CantRunIntent,"Error while trying to run uri",e);
        } finally {
            callback.onComplete();
        }
    }

    public void showDialog() throws BeaconActionException  {
        try {
            // A style of -1 means none is set, so the builder falls back to the context's default
            // theme.
            int dialogStyle = BeaconManager.getInstance().getDialogStyle(context);
            final AlertDialog.Builder builder;
            if (dialogStyle != -1) builder = new AlertDialog.Builder(context, dialogStyle);
            else builder = new AlertDialog.Builder(context);

            // The dialog cannot be cancelled, so it closes only through OK, whose
            // ActionDialogListener signals the callback; that is why a successful show does not
            // signal it here.
            builder.setMessage(appNotification)
                    .setPositiveButton(android.R.string.ok,new ActionDialogListener(this))
                    .setCancelable(false)
                    .create()
                    .show();

            AppUtils.startHitCallThread(context, hitUrl);
        } catch (Exception e) {
            // The callback is signalled before rethrowing because after a failure the OK listener
            // may never run.
            callback.onComplete();
            throw new BeaconActionException(this,ErrorCode.CantRunIntent,"Error while trying to run uri",e);
        }
    }

    /**
     * Keeps the loader in splashLoader; ActionLoadListener shows it when ready and signals the
     * callback only on a load error, and no hit URL is reported on this path.
     */
    public void showSplashHtml() {
        AppNotification n = new AppNotification(json);
        splashLoader = new SplashAd(context,n,new ActionLoadListener(this), true);
        splashLoader.load();
    }

    /**
     * Inverse of fromBundle: only the raw JSON is stored, so the callback and parsed fields are
     * rebuilt when the bundle is read back.
     */
    protected Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_json_string", json.toString());
        return bundle;
    }
}
