package com.velnenor.aa.s3lib;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;

/**
 * This class implements an interface to provide service of the S3 library.
 */
@SuppressWarnings({"UseOfSystemOutOrSystemErr", "CallToPrintStackTrace"})
public class S3JobService extends CompatJobService implements PlatformAdapter {
//<editor-fold desc="フィールド">
	private static final int[] mtCount = new int[0];
	// Guarded by mtCount, which is used only as a lock. The count lets S3IntentReceiver tell
	// whether a live service can take intents.
	private static int instanceCount;
	private S3Core core;
//</editor-fold>

//<editor-fold desc="公開APIの実装">
	/**
	 * Returns the configured log level for client task calls.
	 *
	 * @return the level of the log
	 */
	@SuppressWarnings("deprecation")
	public static LogLevel _overwriteClientTaskCallLog() {
		return Config.i().overwriteClientTaskCallLog();
	}

	/**
	 * For internal use.
	 * Decides if native libraries are run on the buffer process.
	 *
	 * @return the configured value
	 */
	public static boolean _runNativeLibrariesOnBufferProcess() {
		return Config.i().runNativeLibrariesOnBufferProcess();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void log(LogLevel level, String aIntent) {
		log(level, aIntent, null);
	}

	/**
	 * Saves a message to log.
	 *
	 * @param error The exception object; shall specify if the log describes an exception.
	 */
	@Override
	protected void log(LogLevel level, String aIntent, Throwable error) {
		Utils.log(core, level, aIntent, error);
	}

//</editor-fold>

//<editor-fold desc="PlatformAdapterの実装">
	@Override
	public Context _getApplicationContext() {
		return getApplicationContext();
	}

	@Override
	public void _onStartQueueJob(JobParameters params) {
		onStartQueueJob(params);
	}

	@Override
	public void _onStopQueueJob(JobParameters params) {
		onStopQueueJob(params);
	}

	@Override
	public CompatJobService.JobWorkItemCompat _dequeueWork(JobParameters jobParameters) {
		return dequeueWork(jobParameters);
	}

	@Override
	public boolean _completeWork(CompatJobService.JobWorkItemCompat work) {
		return completeWork(work);
	}

	@Override
	public void _jobFinished(JobParameters params, boolean needsReschedule) {
		jobFinished(params, needsReschedule);
	}
//</editor-fold>

//<editor-fold desc="内部処理">
	static boolean instanceExists() {
		synchronized (mtCount) { return instanceCount != 0; }
	}
//</editor-fold>

//<editor-fold desc="Serviceのオーバライド">
	@Override
	public void onCreate() {
		super.onCreate();

		synchronized (mtCount) { instanceCount++; }
		// The count is raised before the core exists, so a receiver may see a live instance while
		// core is still being built.
		core = new S3Core(this);
	}

	@Override
	public void onDestroy() {
		try {
			// If close() throws, core is not nulled, but the count is still lowered below.
			core.close();
			core = null;
		} catch (Exception e) {
			log(LogLevel.Error, "close() failed", e);
		}

		synchronized (mtCount) { instanceCount--; }
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		log(LogLevel.Trace, "onStartCommand: action = " + (intent == null ? null : intent.getAction())
				+ ", flags = " + flag + ", startId = " + startId);

		int r = super.onStartCommand(intent, flag, startId);
		return r;
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		return core.onStartJob(params);
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// The core is null only after onDestroy has run; the call is logged and reports no need to
		// reschedule.
		if (core == null) {
			Utils.log("unknown", LogLevel.Error,
					"onStopJob: Unexpected method call; jobId = " + params.getJobId());
			return false;
		}

		return core.onStopJob(params);
	}
//</editor-fold>
}
