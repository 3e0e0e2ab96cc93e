/*
 * Runs as an unbound service. On creation it obtains a KeyguardLock, disables the system keyguard
 * when the lock_status preference reads "ONN", and registers a LockScreenReceiver for screen-on,
 * screen-off and boot broadcasts. onDestroy unregisters that receiver and re-enables the keyguard,
 * undoing both steps of onCreate.
 */
package com.talmetro.isoftsmiley.ilocker.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class LockScreenService extends Service {

	private static final String TAG = "LockScreenService_";
	private KeyguardManager.KeyguardLock mKeyLock = null;
	private BroadcastReceiver receiver;
	private KeyguardManager mKeyManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	/**
	 * Creates a fresh KeyguardLock on each call, replacing any earlier one.
	 */
	private void initKeyguardService() {
		if (mKeyManager != null) {
			mKeyManager = null;
		}
		mKeyManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (mKeyManager != null) {
			if (mKeyLock != null) {
				mKeyLock = null;
			}
			mKeyLock = mKeyManager.newKeyguardLock("keyguard");
		}
	}

	private void setLockGuard() {
		initKeyguardService();
		setStandardKeyguardState();
	}

	// disables the default lock
	private void setStandardKeyguardState() {
		// Any value other than exactly "ONN", the "OFF" default included, leaves the system
		// keyguard enabled.
		boolean lock = Utils.getPref(getApplicationContext(), "lock_status",
				"OFF").equals("ONN") ? true : false;
		if (lock && mKeyManager != null) {
			mKeyLock.disableKeyguard();
		}
	}

	/**
	 * Reports whether the device has a secure keyguard, or false when the KeyguardManager cannot
	 * be obtained.
	 */
	public boolean isStandardKeyguardState() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		return keyguardManager != null ? keyguardManager.isKeyguardSecure() : false;
	}

	@Override
	public void onCreate() {
		try {
			setLockGuard();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_BOOT_COMPLETED);
			receiver = new LockScreenReceiver();
			registerReceiver(receiver, filter);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		// mKeyLock is null only when no KeyguardManager was available in initKeyguardService.
		if (mKeyLock != null)
			mKeyLock.reenableKeyguard();
		super.onDestroy();
	}
}
