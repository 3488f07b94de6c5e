/*
 * Base fragment giving subclasses a Handler whose messages arrive at handleMessage, a reusable
 * Toast and membership in the ManagerEvent client list. The fragment is added as a client in
 * onResume and removed in onPause, so events reach it only between those calls.
 */
package pl.wp.android.tools.components.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import pl.wp.android.tools.auxiliary.IManagerEventClient;
import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.auxiliary.XdLog;

public abstract class AXdFragment extends Fragment implements Handler.Callback, IManagerEventClient {

	public final String TAG = this.getClass().getSimpleName();
	protected XdLog mLog = XdLog.getInstance(TAG);

	protected Handler mHandler;
	private Toast mToast;

	public AXdFragment() {
		super();
		// Created in the constructor on the constructing thread's looper, so post and postDelayed
		// work before any lifecycle callback has run.
		mHandler = new Handler(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			setUserVisibleHint(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on each resume against the current activity; showToastText relies on it, so it
		// must not be called before the first onResume.
		mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		ManagerEvent.getInstance().addClient(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ManagerEvent.getInstance().removeReference(this);
	}

	public boolean post(Runnable r) {
		return mHandler.post(r);
	}

	public boolean postDelayed(Runnable r, long delayMillis) {
		return mHandler.postDelayed(r, delayMillis);
	}

	public void removeHandlerCallbacks(Runnable r) {
		mHandler.removeCallbacks(r);
	}

	/**
	 * Subclasses override this to report a consumed back press; the base reports false.
	 */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	protected void showToastText(int resourceId) {
		mToast.setText(resourceId);
		mToast.show();
	}

	protected void showToastText(String text) {
		mToast.setText(text);
		mToast.show();
	}

}
