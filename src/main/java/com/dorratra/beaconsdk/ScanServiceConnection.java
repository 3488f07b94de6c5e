/*
 * Binds a client to the scan service through ServiceBridge's static messenger and bound flag. On
 * connect it announces this app's package name, marks the bridge bound, then runs the callback and
 * every queued BooleanCallback with true. On disconnect from another app's service, a lock file on
 * external storage lets one process at a time run ConnectionRetryTask, and others retry after 2
 * seconds. The bridge is then marked unbound.
 */
package com.dorratra.beaconsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;

/**
 * Class for interacting with the main interface of the service. 
 */
class ScanServiceConnection implements ServiceConnection {
	
	/**
	 * Holds callbacks between draining ServiceBridge.pendingCalls and running them; emptied at the
	 * end of each connect.
	 */
	protected ArrayList pendingListeners = new ArrayList();
	Context context;
	BooleanCallback callback;
	
	public ScanServiceConnection(Context context, BooleanCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    	try {
			BeaconLog.logInfo("Connection with service estabilished: " + name.flattenToString() + ":" + service.getInterfaceDescriptor() + " (" + service + ")");
		} catch (RemoteException e) {}
    	
    	// This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.  We are communicating with the
        // service using a Messenger, so here we get a client-side
        // representation of that from the raw IBinder object.
    	ServiceBridge.messenger = new Messenger(service);
        
		try {
			// Message code 16773120 carries the package name in a "data" Bundle. A failed send is
			// only logged, and binding still completes.
			ServiceBridge.messenger.send(Message.obtain(null, 16773120, AppUtils.createBundle(context.getApplicationContext().getPackageName())));
		} catch (RemoteException ex) {
			BeaconLog.logWarning("Could not send installation note to Scan Service");
		}
		
        ServiceBridge.bound = true;
        if (this.callback != null) {
        	this.callback.onResult(true);
        }
        
        // Queued calls are moved out and the shared queue is cleared before any of them runs.
        for (BooleanCallback pending : (ArrayList<BooleanCallback>) ServiceBridge.pendingCalls) {
			this.pendingListeners.add(pending);
		}
		ServiceBridge.pendingCalls.clear();
        for (BooleanCallback pending : (ArrayList<BooleanCallback>)pendingListeners) {
        	pending.onResult(true);
		}
        pendingListeners.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	BeaconLog.logWarning("Disconnected from estabilished connection: " + name.flattenToString());
		
    	// Only a service owned by another package triggers the restart attempt; losing this app's
    	// own service just clears the bridge.
    	if (!context.getPackageName().equals(name.getPackageName())) {
			String externalRoot = Environment.getExternalStorageDirectory().toString();
			(new File(externalRoot + "/dorratra")).mkdirs();

			File dorratraLock = new File(externalRoot + "/dorratra/dorratra.lock");
			FileOutputStream dorratraOut = null;

			FileLock lock = null;
			Runnable checkAction = new ConnectionRetryTask(this);

			try {
				dorratraOut = new FileOutputStream(dorratraLock);
				FileChannel channel = dorratraOut.getChannel();

				// tryLock returns null when another process holds the lock, and the check is then
				// retried in 2 seconds. Within this process an already-held lock throws instead,
				// and the catch below handles it.
				lock = channel.tryLock();
				if (lock != null) {
					checkAction.run();
				} else {
					// new Handler() needs a Looper on the current thread; connection callbacks run
					// on the main thread.
					new Handler().postDelayed(checkAction, 2000);
				}

			} catch (Exception e) {
				// Only retry later when the lock file could be opened
				if (dorratraOut != null) {
					try {
						new Handler().postDelayed(checkAction, 2000);
					} catch (Exception ex) {
						;
					}
				}

			} finally {
				// Only the lock holder deletes the file, after releasing the lock; a non-holder
				// just closes its stream.
				if (lock != null) {
					try {
						lock.release();
						dorratraOut.close();
						dorratraLock.delete();
					} catch (IOException ex) {
						;
					}
				} else if (dorratraOut != null) {
					try {
						dorratraOut.close();
					} catch (IOException ex) {
						;
					}
				}
	    	}
		
    	}
		
    	// Cleared on every disconnect, whether or not a retry was started.
    	ServiceBridge.bound = false;
		ServiceBridge.messenger = null;
    }
};
