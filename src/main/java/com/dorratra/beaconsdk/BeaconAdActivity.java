/*
 * Turns a launch intent that describes a beacon into a transparent, empty screen and runs the
 * notification action carried in the same extras. The activity finishes at once if the extras hold
 * no beacon or no action, or if building or executing the action throws; otherwise it keeps the
 * action's splash loader and closes it in onDestroy.
 */
package com.dorratra.beaconsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

public class BeaconAdActivity extends Activity{
	
	private SplashAd session;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		Beacon beacon = Beacon.fromBundle(intent.getExtras());
		if(beacon==null){
			finish();
			return;
		}
			
		BeaconLog.logInfo("BeaconAdActivity on create for: "+beacon.uuid+" / major: " + beacon.major+" / minor: " + beacon.minor);
		LinearLayout emptyLayout = new LinearLayout(this);
		emptyLayout.setBackgroundColor(Color.TRANSPARENT);
		emptyLayout.setGravity(Gravity.CENTER);		
		setContentView(emptyLayout);
		
		try{
			NotificationAction action = NotificationAction.fromBundle(BeaconAdActivity.this,
					extras
					);
			if(action!=null){
				// The callback is set before execute so that it is already in place while the
				// action runs.
				action.setCallback(new ActivityCloseListener(BeaconAdActivity.this));
				action.execute();
				session = action.splashLoader;
			}else{
				finish();
			}
		}catch(Exception e){
			BeaconLog.logInfo("BeaconAdActivity action failed: " + e);
			finish();
		}
    }
	
	@Override
	protected void onDestroy() {
		if(session!=null){
			session.close();
		}
		
		super.onDestroy();
	}
}
