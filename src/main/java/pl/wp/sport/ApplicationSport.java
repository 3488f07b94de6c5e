/*
 * Starts the app's shared services once per process and exposes them through static getters that
 * read the single instance saved in onCreate. The order in onCreate matters: the instance is
 * stored first, settings are loaded before any manager is built, and the network state is recorded
 * before the connectivity receiver is registered. Broadcasts of three beacon actions are routed
 * back into the beacon SDK through a receiver registered here, and the Facebook SDK is initialised
 * last.
 */
package pl.wp.sport;

import com.dorratra.beaconsdk.BeaconManager;
import com.facebook.FacebookSdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.sport.data.PushWooshNotificationFactory;
import pl.wp.sport.data.Settings;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.db.DataManagerAlarms;
import pl.wp.sport.data.db.DataManagerLive;
import pl.wp.sport.data.db.DataManagerMaterial;
import pl.wp.sport.data.db.DataManagerProgramTv;
import pl.wp.sport.data.db.DataManagerResult;
import pl.wp.sport.data.db.DataManagerRio2016;
import pl.wp.sport.data.db.DataManagerTutorial;
import pl.wp.sport.data.db.IDataManagerAlarms;
import pl.wp.sport.data.db.IDataManagerLive;
import pl.wp.sport.data.db.IDataManagerMaterial;
import pl.wp.sport.data.db.IDataManagerProgramTv;
import pl.wp.sport.data.db.IDataManagerResult;
import pl.wp.sport.data.db.IDataManagerRio2016;
import pl.wp.sport.data.db.IDataManagerTutorial;
import pl.wp.sport.data.model.Menu;

/**
 * The application: initialises the settings, builds the data managers and hands them out, and raises
 * CONNECTION_STATUS_CHANGED when connectivity changes. Managers run their work on one background executor
 * and post results to the main thread.
 */
public class ApplicationSport extends Application {

    /**
     * Null until onCreate runs; every static getter and isNetworkConnected dereference it, so
     * calling them earlier throws a NullPointerException.
     */
    private static ApplicationSport sInstance;

    private IDataManagerMaterial mMaterialManager;
    private IDataManagerResult mResultManager;
    private IDataManagerLive mLiveManager;
    private IDataManagerProgramTv mProgramTvManager;
    private IDataManagerRio2016 mRio2016Manager;
    private IDataManagerTutorial mTutorialManager;
    private IDataManagerAlarms mAlarmsManager;

    /**
     * The last connectivity state seen, compared with each new broadcast so that an event is
     * raised only on a real change.
     */
    private boolean mNetworkConnected;

    public static ApplicationSport getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else because isNetworkConnected, called a few lines below, reads
        // sInstance.
        sInstance = this;

        // DataManagerMaterial reads the settings while it is built.
        Settings.initSettings(this);

        // One thread is shared by all seven managers, so the tasks they submit run one at a time
        // in submission order and never overlap.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        mMaterialManager = new DataManagerMaterial(this, executor, handler);
        mResultManager = new DataManagerResult(this, executor, handler);
        mLiveManager = new DataManagerLive(this, executor, handler);
        mProgramTvManager = new DataManagerProgramTv(this, executor, handler);
        mRio2016Manager = new DataManagerRio2016(this, executor, handler);
        mTutorialManager = new DataManagerTutorial(this, executor, handler);
        mAlarmsManager = new DataManagerAlarms(this, executor, handler);

        mNetworkConnected = isNetworkConnected();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver runs on the main thread, so mNetworkConnected is read and written
                // only there after onCreate. A broadcast that repeats the recorded state, such as
                // connected followed by connected, raises nothing.
                boolean connected = isNetworkConnected();
                if (connected != mNetworkConnected) {
                    mNetworkConnected = connected;
                    // Clients get the new state as the event data: true when a network came up,
                    // false when it went away.
                    ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED, connected);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        PushWooshNotificationFactory.register(this);
        // beacons: the beacon SDK is started, and its broadcasts are handed back to it
        BeaconManager.getInstance().initialize(this);
        // The three beacon SDK actions share one receiver, and each intent is passed unchanged to
        // BeaconManager.handleBroadcast.
        IntentFilter beaconFilter = new IntentFilter("dorratra.beacon.receiver.notificationdata");
        beaconFilter.addAction("dorratra.beacon.receiver.state");
        beaconFilter.addAction("dorratra.beacon.receiver.notification");
        BroadcastReceiver beaconReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BeaconManager.handleBroadcast(context, intent);
            }
        };
        // From Tiramisu on, the flags overload with RECEIVER_NOT_EXPORTED is used, which keeps
        // these actions from being delivered from other apps; earlier versions register without
        // flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(beaconReceiver, beaconFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(beaconReceiver, beaconFilter);
        }
        FacebookSdk.sdkInitialize(getApplicationContext()); // the Like views of FragmentArticle
    }

    public Menu getCategory(long categoryId) {
        return mMaterialManager.getCategory(categoryId);
    }

    /**
     * False when there is no active network or it is not yet connected, for example while it is
     * still connecting.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static IDataManagerMaterial getMaterialManager() {
        return sInstance.mMaterialManager;
    }

    public static IDataManagerResult getResultManager() {
        return sInstance.mResultManager;
    }

    public static IDataManagerLive getLiveManager() {
        return sInstance.mLiveManager;
    }

    public static IDataManagerProgramTv getProgramTvManager() {
        return sInstance.mProgramTvManager;
    }

    public static IDataManagerRio2016 getRio2016Manager() {
        return sInstance.mRio2016Manager;
    }

    public static IDataManagerTutorial getTutorialManager() {
        return sInstance.mTutorialManager;
    }

    public static IDataManagerAlarms getAlarmsManager() {
        return sInstance.mAlarmsManager;
    }
}
