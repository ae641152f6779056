/*
 * Detects reboots by estimating the wall-clock boot time, saving it through the adapter and
 * calling the core's pseudo boot-completed when the estimate jumps. The check runs on activation,
 * on each job start and on ACTION_ACTUAL_BOOT_COMPLETED intents.
 */
package com.velnenor.aa.s3lib;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

class _WorkaroundForBootCompletedFails extends S3Task {
	private static final String prefix = "com.velnenor.aa.s3lib" +
			"._WorkaroundForBootCompletedFails";
	static final String ACTION_ACTUAL_BOOT_COMPLETED = prefix + ".ACTION_ACTUAL_BOOT_COMPLETED";

	// Compares the current boot time with the saved one to detect a reboot.
	private void doCheck(Adapter mySelf) throws JSONException {
		long btimeInst;
		// Example: currentTimeMillis 1,000,000 with elapsedRealtime 400,000 gives 600,000, which
		// stays steady until the device restarts or the clock is set.
		btimeInst =  System.currentTimeMillis() - SystemClock.elapsedRealtime();
		JSONObject save = mySelf.restore();
		long btimePrev = save.optLong("btime", 0);
		// The value is saved only when it moves by more than 100 ms, so small jitter does not
		// rewrite the state; the first run, with a stored value of 0, saves.
		if (btimeInst != btimePrev && Math.abs(btimeInst - btimePrev) > 100) {
			mySelf.log(LogLevel.Info, "updated btime = "+btimeInst);
			save.put("btime", btimeInst);
			mySelf.save(save);
		}
		// Both values must be positive, so a first run is never taken as a reboot. Example:
		// 600,000 then 650,000 differ by 50,000, which exceeds 30,000.
		if (btimeInst > 0 && btimePrev > 0
				&& Math.abs(btimeInst - btimePrev) > 30 * 1000) {
			mySelf.log(LogLevel.Info, "detects system reboot: " +
						"btime = " + btimeInst + ", previous btime = " + btimePrev);

			// The core is reachable only through the internal adapter.
			if (!(mySelf instanceof S3TaskAdapterForInternal)) {
				mySelf.log(LogLevel.Error, "panic!");
			} else {
				S3TaskAdapterForInternal my1 = (S3TaskAdapterForInternal) mySelf;
				my1.getInstance()._pseudo_BOOT_COMPLETED();
			}
		}
	}

	@Override
	public void onActivate(Adapter mySelf) throws JSONException {
		doCheck(mySelf);
	}

	@Override
	public Intent onIntent(Adapter mySelf, Intent intent) throws JSONException {
		if (ACTION_ACTUAL_BOOT_COMPLETED.equals(intent.getAction())) {
			mySelf.log(LogLevel.Info, "onIntent: action = ACTION_ACTUAL_BOOT_COMPLETED");
			doCheck(mySelf);
		}
		return null;
	}

	@Override
	public boolean onStartJob(Adapter mySelf, JobParameters params) throws JSONException {
		doCheck(mySelf);
		return false;
	}
}
