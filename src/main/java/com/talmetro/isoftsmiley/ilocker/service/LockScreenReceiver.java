/*
 * Reacts to screen-off, boot-completed and phone-state broadcasts to decide when to show
 * LockScreenActivity, keeping call progress in the is_offhook and is_ringing preferences through
 * Utils. Screen-off or boot starts the activity unless a call is off-hook. A ringing call, while
 * is_lockactivity is set, records is_ringing and sends the "broadCastName" broadcast with
 * CALL_STATE_RINGING. Going off-hook sets is_offhook. Returning to idle restarts the activity if
 * ringing was recorded, then clears both flags.
 */
package com.talmetro.isoftsmiley.ilocker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talmetro.isoftsmiley.ilocker.activity.LockScreenActivity;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class LockScreenReceiver extends BroadcastReceiver {

	private static final String TAG = "LockScreenReceiver_";

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			String action = intent.getAction();
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

			if (action.equals(Intent.ACTION_SCREEN_OFF)
					|| action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				if (!Utils.getPref(context, "is_offhook", false)) {
					Intent i = new Intent(context, LockScreenActivity.class);
					// NEW_TASK is required because the activity is started from a receiver's
					// Context rather than from an Activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			} else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				if (Utils.getPref(context, "is_lockactivity", false)) {
					Utils.setPref(context, "is_ringing", true);
					Intent intentMsg = new Intent("broadCastName");
					intentMsg.putExtra("call_state",
							TelephonyManager.CALL_STATE_RINGING);
					context.sendBroadcast(intentMsg);
				}
			} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				Utils.setPref(context, "is_offhook", true);
			} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				if (Utils.getPref(context, "is_ringing", false)) {
					Intent i = new Intent(context, LockScreenActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				// Both flags are cleared at idle, so the next call starts from a clean state.
				Utils.setPref(context, "is_offhook", false);
				Utils.setPref(context, "is_ringing", false);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

}
