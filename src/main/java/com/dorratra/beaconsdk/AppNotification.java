/*
 * Reads notification settings from a JSON object, using its nested "app_notification" object when
 * one is present and the object itself otherwise. Each setting is read only when its key exists,
 * so absent keys keep Java defaults (false, 0, null). A failed read sets parsed to false and keeps
 * whatever fields were already set before it.
 */
package com.dorratra.beaconsdk;

import org.json.JSONObject;

public class AppNotification
{

    /** The hit. */
    protected String hit;
    /** The show close button. */
    protected boolean showCloseButton;
    /** The error standby minutes. */
    protected int errorStandbyMinutes;
    /** The parsed. */
    protected boolean parsed;
    /** The delay. */
    protected int delay;
    /** The show. */
    protected int show;
    /** The repeat. */
    protected int repeat;
    /** The interval. */
    protected int interval;
    /** The body. */
    protected String body;
    /** The landing html. */
    protected int landingHtml;

    /**
     * Instantiates a new app notification.
     * 
     * @param jsonObject
     *            the json object
     */
    protected AppNotification(JSONObject jsonObject)
    {
        JSONObject appNotification = null;
        if (jsonObject.has("app_notification"))
        {
            // optJSONObject gives null when the key holds something other than an object; the
            // first has call below then throws, which is caught and leaves parsed false.
            appNotification = jsonObject.optJSONObject("app_notification");
        }
        else
        {
            appNotification = jsonObject;
        }
        parsed = true;
        try
        {
            // "hit" is always read from the outer object, even when the other settings come from
            // the nested one.
            if (jsonObject.has("hit"))
                hit = jsonObject.getString("hit");

            // Only the value 1 turns the close button on; any other number turns it off, and a
            // non-numeric value ends parsing with parsed false.
            if (appNotification.has("show_close_button"))
                showCloseButton = (appNotification.getInt("show_close_button") == 1 ? true : false);

            if (appNotification.has("in_case_error_stadby_in_min"))
                errorStandbyMinutes = appNotification.optInt("in_case_error_stadby_in_min", 1);

            if (appNotification.has("delay"))
                delay = appNotification.getInt("delay");

            if (appNotification.has("show"))
                show = appNotification.getInt("show");

            if (appNotification.has("repeat"))
                repeat = appNotification.getInt("repeat");

            if (appNotification.has("interval"))
                interval = appNotification.getInt("interval");

            if (appNotification.has("body"))
            {
                body = appNotification.getString("body");
                // A body with no "<html>" tag, in any letter case, is wrapped into a full page, so
                // "<p>Hi</p>" becomes "<!DOCTYPE html><html><body><p>Hi</p></body></html>".
                if (body != null && !body.toLowerCase().contains("<html>"))
                    body = "<!DOCTYPE html><html><body>" + body + "</body></html>";
            }

            if (appNotification.has("landing_html"))
                landingHtml = appNotification.getInt("landing_html");

        }
        catch (Exception e)
        {
            parsed = false;
        }
    }

}
