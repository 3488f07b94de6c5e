/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as text, and starts
 * the beacon update and beacon action tasks on the executor from TaskExecutor. request checks
 * connectivity first, adds stored cookies, sends a body only for POST, unpacks gzip bodies and
 * saves cookies from successful replies. Every failure inside request comes out as an IOException;
 * the two task starters report failures to their callback instead of throwing.
 */
package com.dorratra.beaconsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

class NetworkClient
{

    /**
     * Gets the url.
     * 
     * @param context
     *            the context
     * @param url
     *            the url
     * @return the url
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    protected static String getUrl(Context context, String url) throws IOException
    {
        // A GET with no body and no Content-Type header.
        return request(context, url, "GET", null, null, null);
    }

    /**
     * Request.
     * 
     * @param context
     *            the context
     * @param url
     *            the url
     * @param method
     *            the method
     * @param params
     *            the params
     * @param jsonString
     *            the json string
     * @param contentType
     *            the content type
     * @return the string
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    protected static String request(Context context, String url, String method, Map params, String jsonString,
            String contentType) throws IOException
    {
        InputStream responseStream = null;
        HttpURLConnection connection = null;
        try
        {
            // Fails at once with an IOException when no network is active, before any connection
            // is opened.
            if (!isNetworkAvailable(context, true))
                throw new IOException("No internet connection");
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            AppUtils.attachCookies(connection);
            connection.addRequestProperty("Cache-Control", "no-cache");
            // Asks for gzip, so the body is unpacked below when the server sends it compressed.
            connection.addRequestProperty("Accept-Encoding", "gzip");
            if (contentType != null)
                connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestMethod(method);
            boolean hasParams = params != null && params.size() > 0;
            boolean hasJson = jsonString != null && jsonString.length() > 0;
            // The method is compared in upper case, so "post" counts too; for any other method a
            // body given in params or jsonString is not sent.
            if ("POST".equals(method.toUpperCase(Locale.getDefault())))
            {
                if (hasParams || hasJson)
                {
                    connection.setDoOutput(true);
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    // When both are given they are written back to back with no separator, form
                    // query first and then the JSON text, encoded as UTF-8.
                    if (hasParams)
                        writer.write(buildQuery(params));
                    if (hasJson)
                        writer.write(jsonString);
                    writer.flush();
                    writer.close();
                    os.close();
                }
            }
            connection.connect();
            // getInputStream throws for error statuses such as 404, and that IOException is passed
            // on unchanged by the catch below.
            responseStream = connection.getInputStream();
            // Only status 200 counts as success; another success code such as 204 still ends in an
            // IOException naming the code.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                // The gzip check looks for "gzip" anywhere in Content-Encoding; cookies are stored
                // only after the whole body has been read.
                if (connection.getContentEncoding() != null && connection.getContentEncoding().contains("gzip"))
                {
                    GZIPInputStream gzipInputStream = new GZIPInputStream(responseStream);
                    StringBuilder response = AppUtils.readStream(gzipInputStream, true);
                    AppUtils.storeCookies(connection);
                    return response.toString();
                }
                else
                {
                    StringBuilder response = AppUtils.readStream(responseStream, true);
                    AppUtils.storeCookies(connection);
                    return response.toString();
                }
            }
            else
            {
                throw new IOException("Error response code: " + connection.getResponseCode());
            }

        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Non-IO exceptions are wrapped as an IOException with the original as cause, so
            // callers deal with a single exception type.
            throw new IOException(e.getMessage(), e);
        }
        finally
        {
            // Stream and connection are closed on every path; an error while closing is ignored so
            // it can't replace the result or the exception already thrown.
            if (responseStream != null)
            {
                try
                {
                    responseStream.close();
                }
                catch (IOException ignored)
                {
                }
            }
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Builds the query.
     * 
     * @param params
     *            the params
     * @return the string
     * @throws UnsupportedEncodingException
     *             the unsupported encoding exception
     */
    private static String buildQuery(Map params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Builds form text from the map: {a=1, b=x y} gives "a=1&b=x+y", since URLEncoder writes
        // spaces as '+'; pairs follow the map's iteration order.
        for (Map.Entry<String, String> pair : (Set<Map.Entry>) params.entrySet())
        {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Fetch beacon updates.
     * 
     * @param context
     *            the context
     * @param timeStamp
     *            the time stamp
     * @param appId
     *            the app id
     * @param listener
     *            the listener
     */
    protected static void fetchBeaconUpdates(Context context, int timeStamp, String appId,
            BeaconUpdateCallback listener)
    {
        try
        {
            // With no network the task is never started and the listener gets an IOException at
            // once; otherwise the result arrives later through the task.
            if (isNetworkAvailable(context, true))
            {
                new BeaconUpdateTask(appId, context, timeStamp, listener).executeOnExecutor(TaskExecutor.getExecutor());
            }
            else if (listener != null)
            {
                listener.onResult(null, new IOException("No internet connection"));
            }
        }
        catch (Exception e)
        {
            // Errors raised while creating or starting the task also go to the listener, when
            // there is one.
            if (listener != null)
                listener.onResult(null, e);
        }
    }

    /**
     * Send beacon action.
     * 
     * @param context
     *            the context
     * @param appId
     *            the app id
     * @param beacon
     *            the beacon
     * @param callback
     *            the callback
     */
    protected static void sendBeaconAction(final Context context, final String appId, final Beacon beacon,
            BeaconActionCallback callback)
    {
        // A null appId does nothing and never calls the callback.
        if (appId != null)
        {
            BeaconLog.logDebug("Received update on installed applications: " + appId);
            try
            {
                // A missing network throws here and is caught below, so the callback receives the
                // IOException and no task starts.
                if (!isNetworkAvailable(context, true))
                    throw new IOException("No internet connection");
                new BeaconActionTask(appId, beacon, context, callback).executeOnExecutor(TaskExecutor.getExecutor());
            }
            catch (Exception e)
            {
                if (callback != null)
                    callback.onResult(null, e);
            }
        }
    }

    /**
     * Checks if is network available.
     * 
     * @param context
     *            the context
     * @param isRoaming
     *            the is roaming
     * @return true, if is network available
     */
    public static boolean isNetworkAvailable(Context context, boolean isRoaming)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo infoNetwork = connManager.getActiveNetworkInfo();
        // True when the active network is connected or connecting; no active network gives false.
        return infoNetwork != null && infoNetwork.isConnectedOrConnecting();
    }

}
