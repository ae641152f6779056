/*
 * Shows the find-phone alert dialog while a process-wide visibility flag is set, and closes when a
 * local broadcast with action "findphone.finish" arrives. Other code sets the static flag through
 * setAlertVisible and onCreate reads it; when the flag is false the activity starts the app's
 * launch intent and finishes instead of showing anything. The finish receiver is registered in
 * onCreate and unregistered either by itself on receipt or in onDestroy, whichever comes first.
 */
package jp.co.draratro.agent.client.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import jp.co.draratro.agent.client.apps.AppComponent;
import jp.co.draratro.agent.client.findphone.FindphoneAlertDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindphoneAlertActivity extends Activity implements AppComponent {
	private final Logger mLogger = LoggerFactory
			.getLogger(FindphoneAlertActivity.class);

	/**
	 * The flag is static, so all instances share it and it survives activity recreation, but it
	 * resets to false when the process restarts.
	 */
	private static boolean sAlertVisible = false;
	private FinishReceiver mFinishReceiver;

	public static boolean getAlertVisible() {
		return sAlertVisible;
	}

	public static void setAlertVisible(boolean b) {
		sAlertVisible = b;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mLogger.debug("onCreate is called.");
		super.onCreate(savedInstanceState);

		mFinishReceiver = new FinishReceiver();
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(mFinishReceiver,
						new IntentFilter("findphone.finish"));

		if (getAlertVisible()) {
			// Skipped after recreation, since the fragment manager restores the dialog fragment
			// under its tag.
			if (savedInstanceState == null) {
				FindphoneAlertDialog findphoneAlertDialog = new FindphoneAlertDialog();
				findphoneAlertDialog.show(getFragmentManager(), "alert_dialog");
			}
		} else {
			relaunchApp();
		}
	}

	@Override
	protected void onDestroy() {
		mLogger.debug("onDestroy is called.");

		if (mFinishReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
			mFinishReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		mLogger.debug("onStop is called.");
		super.onStop();
	}

	private void relaunchApp() {
		// Opens the app's launcher entry, then finishes so this alert screen is removed rather
		// than left behind it.
		Intent pendingIntent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		startActivity(pendingIntent);
		finish();
	}

	private class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("findphone.finish".equals(intent.getAction())) {
				mLogger.debug("ACTION_FINISH Intent is received.");
				// Clearing the field turns the later onDestroy check into a no-op, so the receiver
				// is unregistered only once.
				if (mFinishReceiver != null) {
					LocalBroadcastManager.getInstance(context).unregisterReceiver(mFinishReceiver);
					mFinishReceiver = null;
				}
				finish();
			}
		}
	}
}
