/*
 * Checks a remote endpoint for a newer published version of the running app and either hands the
 * result to a listener or shows an update dialog, depending on the entry point. A background
 * thread downloads the JSON, validates it into UpdateStatus and posts it back to the Handler
 * created with the singleton. Versions are compared part by part by isNewVersionAvailable. The
 * deprecated dialog path also keeps state in private SharedPreferences, so the dialog shows at
 * most once a day during the seven days after a new published version is first seen.
 */
package pl.wp.android.gwpupdatechecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GWPUpdateChecker {

    private static final String TAG = "GWPUpdateChecker";
    private static final String DEFAULT_VERSION_NAME = "0";
    /**
     * Expected platform value; the response's platform, lowercased, must equal it for the status
     * to be accepted.
     */
    private static final String TAG_PLATFORM = "android";
    /**
     * Preference keys: the time in milliseconds when the current published version was first seen,
     * that version string, and the day index on which the dialog last showed.
     */
    private static final String TAG_FIRST_TIME_LAUNCH = "TAG_FIRST_TIME_LAUNCH";
    private static final String TAG_LOCAL_VERSION_NAME = "TAG_LOCAL_VERSION_NAME";
    private static final String TAG_DAY_LAUNCH = "TAG_DAY_LAUNCH";
    /**
     * Process-wide instance, replaced by getInstance once the context it holds has been collected.
     */
    private static GWPUpdateChecker sGWPUpdateChecker;
    /**
     * Held weakly so the checker does not keep an Activity alive; every use reads it again and
     * copes with null.
     */
    private final WeakReference<Context> mContextWeakReference;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * builds the instance; that thread must have a Looper, and every result callback runs there.
     */
    private final Handler mHandler;
    private SharedPreferences mSharedPreferences;
    /**
     * Cached after the first successful fetch; checkForUpdate(listener) then compares against it
     * without a new request for as long as this instance lives.
     */
    private UpdateStatus mUpdateStatus;

    private GWPUpdateChecker(Context pContext) {
        mContextWeakReference = new WeakReference<Context>(pContext);
        // The preferences file is named after this class and is private to the app.
        mSharedPreferences = pContext.getSharedPreferences(GWPUpdateChecker.class.getCanonicalName(), Context.MODE_PRIVATE);
        mHandler = new Handler();
    }

    /**
     * Builds a new instance only when none exists or the stored context is gone. A different
     * context passed while the old one is still reachable is ignored, and a rebuilt instance
     * starts with no cached status.
     */
    public static GWPUpdateChecker getInstance(Context pContext) {
        if (sGWPUpdateChecker == null || sGWPUpdateChecker.mContextWeakReference.get() == null) {
            // The second check inside the lock keeps two threads from both building an instance.
            synchronized (GWPUpdateChecker.class) {
                if (sGWPUpdateChecker == null || sGWPUpdateChecker.mContextWeakReference.get() == null) {
                    sGWPUpdateChecker = new GWPUpdateChecker(pContext);
                }
            }
        }
        return sGWPUpdateChecker;
    }

    /**
     * Decides whether the dialog shows and updates the stored state as it goes, so two calls on
     * the same day give different answers. Example: a newer version first seen on day 0 shows
     * once; a call on day 3 with stored day 0 stores 3 and shows; another call that day returns
     * false; from day 7 on it returns false until a different newer version is published.
     */
    @Deprecated
    private boolean isVisible(UpdateStatus pUpdateStatus) {
        boolean isVisible = true;
        // The installed and published versions are compared part by part with
        // isNewVersionAvailable.
        if (!isNewVersionAvailable(getVersionName(), pUpdateStatus.getLast_published_version())) {
            isVisible = false;
        } else {
            // A published version other than the stored one restarts the window at day 0 and shows
            // the dialog.
            if (!pUpdateStatus.getLast_published_version().equals(getLocalVersionName(pUpdateStatus))) {
                mSharedPreferences.edit().putString(TAG_LOCAL_VERSION_NAME, pUpdateStatus.getLast_published_version()).apply();
                saveLocalFirstTimeLaunch();
                saveLocalDayLaunch(0);
            } else {
                long todayDay = getDay();
                // Only day indexes 0 to 6 count; the -1 that getDay returns when no first-seen
                // time is stored also hides the dialog.
                if (todayDay >= 0 && todayDay < 7) {
                    // Hides the dialog when it already showed on this day index.
                    if (getLocalDayLaunch() >= 0 && todayDay == getLocalDayLaunch()) {
                        isVisible = false;
                    } else {
                        saveLocalDayLaunch(todayDay);
                    }
                } else {
                    isVisible = false;
                }
            }
        }
        return isVisible;
    }

    /**
     * Fetches the status once and then reuses it. The listener runs on the Handler's thread and
     * only when a newer version exists; when the app is up to date or the fetch fails it is never
     * called. Two calls made before the first fetch ends each start their own request.
     */
    public void checkForUpdate(final UpdateListener pListener) {
        if (mUpdateStatus != null) {
            compareVersionsAndNotify(pListener);
        } else {
            createAsynchronousRequest(new IHandlerData() {
                @Override
                public void onDataHandler(UpdateStatus pUpdateStatus) {
                    if (pUpdateStatus != null) {
                        mUpdateStatus = pUpdateStatus;
                        compareVersionsAndNotify(pListener);
                    }
                }
            });
        }
    }

    private void compareVersionsAndNotify(final UpdateListener pListener) {
        // getVersionName returns null once the context is gone, and a null version makes the
        // comparison false.
        if (isNewVersionAvailable(getVersionName(), mUpdateStatus.getLast_published_version())) {
            pListener.onCheckForUpdate(mUpdateStatus, new UpdateAction());
        }
    }

    /**
     * Returns true only when pAnotherVersion is newer than pCurrentVersion, comparing
     * dot-separated numeric parts from the left. Examples: 1.2 against 1.10 is true since 2 < 10;
     * 1.2 against 1.2.1 is true because the shared parts match and the second is longer; 1.2.0
     * against 1.2, equal versions and any null argument give false.
     */
    static boolean isNewVersionAvailable(String pCurrentVersion, String pAnotherVersion) {
        boolean isNewVersionAvailable = false;
        if (pCurrentVersion != null && pAnotherVersion != null) {
            String[] currentVersionCode = pCurrentVersion.split("\\.");
            String[] lastVersionCode = pAnotherVersion.split("\\.");
            for (int i = 0; i < Math.min(currentVersionCode.length, lastVersionCode.length); i++) {
                try {
                    int currentSubVersionCode = Integer.valueOf(currentVersionCode[i]);
                    int lastSubVersionCode = Integer.valueOf(lastVersionCode[i]);
                    if (currentSubVersionCode < lastSubVersionCode) {
                        isNewVersionAvailable = true;
                        break;
                    } else if (currentSubVersionCode > lastSubVersionCode) {
                        break;
                    }
                } catch (NumberFormatException e) {
                    // A part that is not an int, such as 2-beta, an empty part or a number too
                    // large for int, ends the loop; no earlier part can have set true, so the
                    // result is false.
                    break;
                }
                // Reached on the last shared part only when every shared part matched, since any
                // difference breaks out earlier.
                if (i == Math.min(currentVersionCode.length, lastVersionCode.length) - 1 &&
                        lastVersionCode.length > currentVersionCode.length) {
                    isNewVersionAvailable = true;
                }
            }
        }
        return isNewVersionAvailable;
    }

    /**
     * Shows the update dialog itself, but only when the stored context is an Activity; any other
     * context, or none, does nothing.
     */
    @Deprecated
    public void checkForUpdate() {
        final Context lContext = mContextWeakReference.get();
        if (lContext instanceof Activity) {
            createAsynchronousRequest(new IHandlerData() {
                @Override
                public void onDataHandler(UpdateStatus pUpdateStatus) {
                    if (pUpdateStatus != null) {
                        // isVisible runs first and saves its state even when the Activity turns
                        // out to be finishing and no dialog is shown.
                        if (isVisible(pUpdateStatus) && !((Activity) lContext).isFinishing()) {
                            createMessageDialog(pUpdateStatus);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the fetch on a new thread for each call and posts only a non-null result to mHandler.
     * An exception is printed and a null result is dropped, so on failure the callback does not
     * run at all.
     */
    private void createAsynchronousRequest(final IHandlerData pHandlerData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final UpdateStatus lUpdateStatus = createRequestAndGetModel();
                    if (lUpdateStatus != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pHandlerData.onDataHandler(lUpdateStatus);
                            }
                        });
                    }
                } catch (Exception pE) {
                    pE.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the validated status, or null after an I/O error. A non-200 response or a body that
     * fails isValid throws IllegalStateException to the caller, and other runtime failures
     * propagate the same way.
     */
    private UpdateStatus createRequestAndGetModel() throws IOException, IllegalStateException {
        UpdateStatus lReturnedUpdateStatus = null;
        String lPackageName = getPackageName();
        // bundle_id is this app's package name; if the context is gone it becomes the text null,
        // and the response then cannot pass isValid.
        String lUrl = String.format(pl.wp.sport.data.provider.EndpointConfig.getUpdateEndpoint() + "version/?bundle_id=%s&platform=android", lPackageName);
        try {
            // Only on API 17 is the default HTTPS socket factory replaced before connecting; the
            // change applies to every later HttpsURLConnection in the process.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                disableSSLCertificateChecking();
            }
            HttpURLConnection lConnection = (HttpURLConnection) new URL(lUrl).openConnection();
            lConnection.setUseCaches(false);
            lConnection.connect();
            if (lConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String lJsonString = readStream(lConnection.getInputStream());
                Gson gson = new Gson();
                // Gson returns null for a null or empty body, and the isValid call below then
                // throws; createAsynchronousRequest catches that.
                lReturnedUpdateStatus = gson.fromJson(lJsonString, UpdateStatus.class);
                if (!lReturnedUpdateStatus.isValid(lPackageName, TAG_PLATFORM)) {
                    throw new IllegalStateException("Incorrect json structure");
                }
            } else {
                throw new IllegalStateException("Application doesn't exists.");
            }
        } catch (IOException pE) {
            pE.printStackTrace();
            lReturnedUpdateStatus = null;
        }
        return lReturnedUpdateStatus;
    }

    /**
     * Builds a TLS context from the platform's default trust managers, where a null KeyStore
     * selects the system defaults, and installs its socket factory as the default for
     * HttpsURLConnection. If any step fails, the error is printed and the default stays unchanged.
     */
    private static void disableSSLCertificateChecking() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs an Activity context to show; does nothing once the context has been collected.
     */
    private void createMessageDialog(final UpdateStatus pUpdateStatus) {
        final Context lContext = mContextWeakReference.get();
        if (lContext != null) {
            String lUpdateMessage = "Dostępna jest nowa wersja aplikacji " + pUpdateStatus.getApplication_name() + " " + pUpdateStatus.getLast_published_version();
            AlertDialog.Builder lAlertDialogBuilder = new AlertDialog.Builder(lContext);
            lAlertDialogBuilder.setTitle("Aktualizacja").setMessage(lUpdateMessage);
            lAlertDialogBuilder.setPositiveButton("Aktualizuj", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // Opens the store app's page for this package; when no app handles that
                        // scheme, the store's web page opens instead.
                        lContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        lContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
            lAlertDialogBuilder.setNegativeButton("Nie teraz", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            AlertDialog lDialog = lAlertDialogBuilder.create();
            // Touches outside the dialog do not dismiss it.
            lDialog.setCanceledOnTouchOutside(false);
            lDialog.show();
        }
    }

    /**
     * Null once the context has been collected.
     */
    private String getPackageName() {
        Context lContext;
        return (lContext = mContextWeakReference.get()) == null ? null : lContext.getPackageName();
    }

    /**
     * Returns the installed versionName, or null when the context is gone or the package is not
     * found.
     */
    private String getVersionName() {
        String lVersionName = null;
        Context lContext = mContextWeakReference.get();
        if (lContext != null) {
            try {
                lVersionName = lContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "No version name in Package Info");
            }
        }
        return lVersionName;
    }

    private void saveLocalDayLaunch(long pTime) {
        mSharedPreferences.edit().putLong(TAG_DAY_LAUNCH, pTime).apply();
    }

    /**
     * The default -1 means no day is stored, and it never equals a valid day index.
     */
    private long getLocalDayLaunch() {
        return mSharedPreferences.getLong(TAG_DAY_LAUNCH, -1);
    }

    /**
     * Returns whole days since the stored first-seen time, or -1 when none is stored. Example: a
     * time stored 2.5 days ago gives toDays of minus 2.5 days, truncated to -2, and abs makes it
     * 2.
     */
    private long getDay() {
        long firstLaunch = getLocalFirstTimeLaunch();
        long today = System.currentTimeMillis();
        long daysDiff = -1;
        if (firstLaunch > 0) {
            // abs also turns a clock set earlier than the stored time into a positive count.
            daysDiff = Math.abs(TimeUnit.MILLISECONDS.toDays(firstLaunch - today));
        }
        return daysDiff;
    }

    private long getLocalFirstTimeLaunch() {
        return mSharedPreferences.getLong(TAG_FIRST_TIME_LAUNCH, -1);
    }

    /**
     * Stamps the current time; isVisible calls it only when it sees a different published version.
     */
    private void saveLocalFirstTimeLaunch() {
        mSharedPreferences.edit().putLong(TAG_FIRST_TIME_LAUNCH, System.currentTimeMillis()).apply();
    }

    private String getLocalVersionName(UpdateStatus pUpdateStatus) {
        // Reads before writing. The first call stores the published version but still returns the
        // empty default. Afterwards the stored value is replaced only when isVisible sees a newer
        // published version.
        String lLocalVersionName = mSharedPreferences.getString(TAG_LOCAL_VERSION_NAME, "");
        if (lLocalVersionName.equals("")) {
            mSharedPreferences.edit().putString(TAG_LOCAL_VERSION_NAME, pUpdateStatus.getLast_published_version()).apply();
        }
        return lLocalVersionName;
    }

    /**
     * Reads the whole body with the platform default charset and returns null if reading fails.
     */
    private String readStream(InputStream pInputStream) {
        String lReadMessage = null;
        StringBuilder lStringBuilder = new StringBuilder();
        BufferedReader lBufferedReader = null;
        try {
            lBufferedReader = new BufferedReader(new InputStreamReader(pInputStream));
            String tempBufferStorage;
            while ((tempBufferStorage = lBufferedReader.readLine()) != null) {
                // Lines are joined without separators, which is enough for a JSON body.
                lStringBuilder.append(tempBufferStorage);
            }
            lReadMessage = lStringBuilder.toString();
        } catch (IOException pE) {

        } finally {
            if (lBufferedReader != null) {
                try {
                    lBufferedReader.close();
                } catch (IOException pE) {

                }
            }
        }
        return lReadMessage;
    }

}
