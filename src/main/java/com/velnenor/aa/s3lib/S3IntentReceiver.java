/*
 * Filters incoming broadcasts by action and passes the accepted ones to the library core.
 * Package-replaced and time-changed broadcasts are rewritten as new intents addressed to
 * S3JobService, while boot-completed goes straight to S3Core._actual_BOOT_COMPLETED. When a job
 * service instance exists, intents go to S3Core.processIntent; otherwise a short-lived S3Core is
 * built with this receiver as its PlatformAdapter. That adapter supplies only the application
 * context, and each job-queue method throws InternalError.
 */
package com.velnenor.aa.s3lib;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any intents sent to S3 library must be sent via this class.
 */
public class S3IntentReceiver extends BroadcastReceiver implements PlatformAdapter {
	/**
	 * Set only while processIntent's temporary core runs, so _getApplicationContext returns null
	 * outside that call.
	 */
	private Context appContext;

//<editor-fold desc="内部処理">
	private void processIntent(Context context, Intent intent) {
		if (S3JobService.instanceExists()) {
			S3Core.processIntent(context, intent);
		} else {
			appContext = context.getApplicationContext();
			// The temporary core is closed after onIntentDirect; exceptions are logged rather than
			// rethrown, and the finally block clears appContext.
			try (S3Core core = new S3Core(this)) {
				core.onIntentDirect(intent);
			} catch (Exception e) {
				Utils.log("unknown", LogLevel.Error, "Exception raised", e);
			} finally {
				appContext = null;
			}
		}
	}
//</editor-fold>

//<editor-fold desc="PlatformAdapterの実装">
	@Override
	public Context _getApplicationContext() {
		return appContext;
	}

	@Override
	public void _onStartQueueJob(JobParameters params) {
		// A receiver has no job queue, so any queue call from the temporary core ends in
		// InternalError.
		throw new InternalError();
	}

	@Override
	public void _onStopQueueJob(JobParameters params) {
		throw new InternalError();
	}

	@Override
	public CompatJobService.JobWorkItemCompat _dequeueWork(JobParameters jobParameters) {
		throw new InternalError();
	}

	@Override
	public boolean _completeWork(CompatJobService.JobWorkItemCompat work) {
		throw new InternalError();
	}

	@Override
	public void _jobFinished(JobParameters params, boolean needsReschedule) {
		throw new InternalError();
	}
//</editor-fold>

//<editor-fold desc="BroadcastReceiverのオーバライド">
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs before the action check, so the config is installed even for ignored actions.
		Config.install(context.getApplicationContext());

		if ("com.velnenor.aa.s3lib.S3JobService.ACTION_USER_INTENT".equals(intent.getAction())) {
			Utils.log("unknown", LogLevel.Trace, "ACTION_USER_INTENT received");
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Utils.log("unknown",
					LogLevel.Trace, "actual BOOT_COMPLETED received");
			S3Core._actual_BOOT_COMPLETED(context);
			return;
		} else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			Utils.log("unknown",
					LogLevel.Trace, "ACTION_MY_PACKAGE_REPLACED received");
			intent = new Intent(context, S3JobService.class)
					.setAction("com.velnenor.aa.s3lib.S3JobService.ACTION_BOOT");
		} else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
			Utils.log("unknown", LogLevel.Trace, "ACTION_TIME_CHANGED received");
			intent = new Intent(context, S3JobService.class)
					.setAction("com.velnenor.aa.s3lib.S3JobService.ACTION_TIME_CHANGED");
		} else {
			// Any other action is dropped without reaching the core.
			return;
		}

		processIntent(context, intent);
	}
//</editor-fold>
}
