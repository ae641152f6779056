/*
 * Runs periodic WiFi scans for client tasks and delivers each distinct result to all of them.
 * Clients register keyed requests through a per-client Controller. schedule() merges those
 * requests into one persisted JobScheduler job per flag set, using the shortest interval asked
 * for. Each job run starts a ScanProcess, which waits for the scan broadcast or a one-minute
 * timeout, passes the results (or null) to processResult, then rearms the job from the request
 * stored in its extras. State is loaded lazily by restore() and written back by save(), and code
 * that touches it holds the task's monitor.
 */
package com.velnenor.aa.s3lib.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PersistableBundle;

import com.velnenor.aa.s3lib.JsonCompatible;
import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Clock;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.i.IWifiScan;
import com.velnenor.aa.s3lib.i.SessionProvider;
import com.velnenor.aa.s3lib.i.WifiScanResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiScanTask extends S3Task implements ILocationAvailability {

	private static final String prefix = "com.velnenor.aa.s3lib.task.WifiScanTask";
	private static final String ACTION_REQUEST_SCHEDULE = prefix + ".ACTION_REQUEST_SCHEDULE";

	/**
	 * Active jobs keyed by flag set, each value being the Request as scheduled with its job id, so
	 * at most one job exists per flag combination.
	 */
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, Request> currentJobs = new HashMap<>();
	/**
	 * One Controller per client task name, created on demand by getController and persisted with
	 * its requests.
	 */
	private final Map<String, Controller> controllers = new HashMap<>();
	/**
	 * Scans in progress keyed by job id, so onStopJob and cancelJob can reach the live
	 * ScanProcess; entries are removed in onFinished.
	 */
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, WeakReference<ScanProcess>> runningProcesses = new HashMap<>();

	// saved
	private boolean isAvailable;
	/**
	 * Last results delivered to clients, compared in processResult to drop repeats; null is also
	 * the initial value, so a first null result counts as a repeat.
	 */
	private WifiScanResults lastNotified;
	/**
	 * Results replayed by onStartJob in debug mode instead of scanning, filled from saved result
	 * events in onRestoredEvent.
	 */
	private WifiScanResults lastResultsForRecall;

	/**
	 * Set only after a successful restore(), so a failed load is retried on the next call.
	 */
	private boolean restored;

	/**
	 * Instances are made only through Factory.
	 */
	private WifiScanTask() {}

	/**
	 * Accepts only the IWifiScan controller type. State is restored first so a client gets back
	 * its persisted Controller and requests, and it is saved only when a new Controller is added.
	 */
	@Override
	protected <T extends S3Task.Controller> T getController(Adapter adapter, Class<T> cls, String clientTask) {
		if (!cls.isAssignableFrom(IWifiScan.Controller.class)) {
			throw new IllegalArgumentException();
		}
		synchronized (this) {
			restore(adapter);
			Controller c = controllers.get(clientTask);
			if (c == null) {
				controllers.put(clientTask, c = new Controller(clientTask));
				save(adapter);
			}
			return cls.cast(c);
		}
	}

	@Override
	protected String[] getRequiredPermissions(Adapter adapter) {
		return new String[]{
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
		};
	}

	@Override
	protected Class<?> requiredInterface(Adapter adapter, Class<? extends S3Task.Controller> controllerCls) {
		return IWifiScan.class;
	}

	/**
	 * Enables the location-availability service whose updates arrive in
	 * onLocationAvailabilityChanged.
	 */
	@Override
	protected void onActivate(Adapter adapter) {
		adapter.get(ILocationAvailability.Controller.class).setEnabled(true);
	}

	/**
	 * Reschedules only if the client had a controller, so its requests stop counting toward the
	 * merged jobs.
	 */
	@Override
	protected synchronized void onClientDeactivated(Adapter adapter, String clientTask) {
		restore(adapter);
		if (controllers.remove(clientTask) != null) {
			schedule(adapter);
		}
	}

	/**
	 * With no controllers left, schedule() finds no requests and cancels every current job.
	 */
	@Override
	protected synchronized void onDeactivate(Adapter adapter) {
		restore(adapter);
		controllers.clear();
		schedule(adapter);
		save(adapter);
	}

	/**
	 * Controller.addRequest and removeRequest send ACTION_REQUEST_SCHEDULE, so request changes
	 * reach schedule() through the adapter's intent path; other actions are ignored.
	 */
	@Override
	protected Intent onIntent(Adapter adapter, Intent intent) {
		String action = intent.getAction();
		switch (action == null ? "" : action) {
		case ACTION_REQUEST_SCHEDULE:
			schedule(adapter);
			break;
		}
		return null;
	}

	/**
	 * Scanning counts as available unless the causes include WifiScanDisabled; state is saved only
	 * on an actual change.
	 */
	@Override
	public synchronized void onLocationAvailabilityChanged(Adapter adapter, LocationAvailability loc) {
		restore(adapter);
		boolean available = !loc.getCauses().contains("WifiScanDisabled");
		if (isAvailable != available) {
			isAvailable = available;
			save(adapter);
		}
	}

	@Override
	protected void onPermissionChanged(Adapter adapter, Set<String> before, Set<String> after) {
		// Called on any change of the granted or ignored permissions. schedule() cancels jobs
		// when checkPermissions fails and schedules them again once it passes.
		schedule(adapter);
	}

	/**
	 * Reads back the events that processResult saves; a results event with no value sets the
	 * recall results to null.
	 */
	@Override
	protected synchronized void onRestoredEvent(Adapter adapter, JSONObject event) throws JSONException {
		restore(adapter);
		if ("results".equals(event.optString("type", null))) {
			lastResultsForRecall = event.has("value") ? new WifiScanResults(event.getJSONObject("value")) : null;
		}
		save(adapter);
	}

	/**
	 * Returning true keeps the job running until its ScanProcess finishes it. Every false path
	 * rearms the job first, because jobs are scheduled as single runs. In debug mode, or when
	 * scanning is unavailable, no scan is made and the recalled results or null are delivered
	 * instead.
	 */
	@Override
	protected synchronized boolean onStartJob(Adapter adapter, JobParameters params) throws JSONException {
		restore(adapter);
		if (adapter.isDebugMode()) {
			processResult(adapter, lastResultsForRecall);
			rescheduleJob(adapter, params);
			return false;
		}
		if (!isAvailable) {
			adapter.log(LogLevel.Info, "WiFi scan disabled");
			processResult(adapter, null);
			rescheduleJob(adapter, params);
			return false;
		}
		try {
			new ScanProcess(adapter, params);
			return true;
		} catch (IllegalStateException e) {
			// already logged
		} catch (Exception e) {
			adapter.log(LogLevel.Error, "failed to start WiFi scan", e);
		}
		rescheduleJob(adapter, params);
		return false;
	}

	/**
	 * Returning true asks JobScheduler to reschedule the stopped job; a still-live scan is torn
	 * down without finishing or rearming the job.
	 */
	@Override
	protected synchronized boolean onStopJob(Adapter adapter, JobParameters params) {
		WeakReference<ScanProcess> wr;
		ScanProcess proc;
		if ((wr = runningProcesses.remove(params.getJobId())) != null
				&& (proc = wr.get()) != null) {
			proc.onStopJob();

		}
		return true;
	}

	/**
	 * A live scan is cancelled through its process, which finishes the job; otherwise the
	 * scheduled job is cancelled by id.
	 */
	private void cancelJob(Adapter adapter, Request request) {
		currentJobs.remove(request.flags);
		WeakReference<ScanProcess> wr = runningProcesses.get(request.jobId);
		ScanProcess proc = wr == null ? null : wr.get();
		if (proc != null) {
			proc.cancel();
		} else {
			adapter.cancel(request.jobId);
		}
	}

	/**
	 * Stamps the current scan list with wall-clock and elapsed-realtime times; returns null when
	 * the WifiManager gives no list.
	 */
	private static WifiScanResults getResults(WifiManager wm) {
		List<ScanResult> results = wm.getScanResults();
		return results == null ? null
				: new WifiScanResults(S3Clock.currentTimeMillis(), S3Clock.elapsedRealtimeNanos(), results);
	}

	/**
	 * Gets the service from the application context; a missing WifiManager raises
	 * IllegalStateException.
	 */
	private static WifiManager getWm(Adapter adapter) {
		WifiManager wm = (WifiManager) adapter.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			throw new IllegalStateException();
		}
		return wm;
	}

	/**
	 * True only if every bit of checked is set, e.g. flags 5 and checked 4 gives 4 == 4.
	 */
	private static boolean has(int flags, int checked) {
		return (flags & checked) == checked;
	}

	/**
	 * Skips repeats: both null, or equal to lastNotified apart from the timestamps. The client
	 * list is copied and state saved under the lock. Callbacks then run outside the lock inside
	 * one session, and the result is stored as a results event in the form onRestoredEvent reads.
	 */
	private void processResult(Adapter adapter, final WifiScanResults results) throws JSONException {
		final List<String> clients = new ArrayList<>();
		synchronized (this) {
			restore(adapter);
			if (results == null && lastNotified == null || results != null && results.equalsWithoutTime(lastNotified)) {
				adapter.log(LogLevel.Trace, "received same result");
				return; // ignore duplicates
			}
			lastNotified = results;
			clients.addAll(controllers.keySet());
			save(adapter);

		}
		SessionProvider sp = adapter.get(SessionProvider.class);
		sp.begin();
		for (String client : clients) {
			TaskUtils.invokeClientMethod(adapter, IWifiScan.class, client, "onWifiScanResults",
					"results = " + (results == null ? "null" : results.toShortString()),
					new TaskUtils.CallMethod<IWifiScan>() {
						@Override
						public void call(Adapter adapter, IWifiScan callback) {
							callback.onWifiScanResults(adapter, results);
						}

					});
		}
		sp.end();
		adapter.saveEvent(false,
				new JSONObject()
						.put("type", "results")
						.put("value", results == null ? null : results.toJson())
		);
	}

	/**
	 * Rebuilds the request from the job extras written by scheduleJob and schedules it again;
	 * unreadable extras raise IllegalArgumentException.
	 */
	private void rescheduleJob(Adapter adapter, JobParameters params) {
		Request request;
		try {
			request = new Request(new JSONObject(params.getExtras().getString("request")));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		synchronized (this) {
			restore(adapter);
			scheduleJob(adapter, request);
			save(adapter);
		}
	}

	/**
	 * Loads saved state once per instance; absent isAvailable reads as false and absent result
	 * objects stay null.
	 */
	private void restore(Adapter adapter) {
		if (restored) {
			return;
		}
		try {
			JSONObject json = adapter.restore();
			isAvailable = json.optBoolean("isAvailable");
			for (Request request : JsonUtils.fromJSONArray(json.optJSONArray("currentJobs"), Request.class, Request.factory)) {
				currentJobs.put(request.flags, request);
			}
			controllers.putAll(
					JsonUtils.fromJSONObject(json.optJSONObject("controllers"), Controller.class, new JsonUtils.Factory<Controller>() {
						@Override
						public Controller newInstance(JSONObject json) throws JSONException {
							return new Controller(json);
						}

					}));
			JSONObject lastNotifiedJson = json.optJSONObject("lastNotified");
			lastNotified = lastNotifiedJson == null ? null : new WifiScanResults(lastNotifiedJson);
			JSONObject recallJson = json.optJSONObject("lastResultsForRecall");
			lastResultsForRecall = recallJson == null ? null : new WifiScanResults(recallJson);
			restored = true;
		} catch (JSONException e) {
			adapter.log(LogLevel.Error, "failed to restore state", e);
		}
	}

	/**
	 * Writes the whole state as one JSON object; null results are left out, which restore() reads
	 * back as null.
	 */
	private void save(Adapter adapter) {
		try {
			JSONObject json = new JSONObject();
			json.put("isAvailable", isAvailable);
			json.put("currentJobs", JsonUtils.toJSONArray(currentJobs.values()));
			json.put("controllers", JsonUtils.toJSONObject(controllers));
			if (lastNotified != null) {
				json.put("lastNotified", lastNotified.toJson());
			}
			if (lastResultsForRecall != null) {
				json.put("lastResultsForRecall", lastResultsForRecall.toJson());
			}
			adapter.save(json);
		} catch (JSONException e) {
			adapter.log(LogLevel.Error, "failed to save state", e);
		}
	}

	/**
	 * Merges all controllers' requests by flags, keeping the shortest interval: two clients asking
	 * for flags 1 at 600000 and 300000 yield one flags-1 request at 300000. Without permissions
	 * the merged set is empty, so every job is cancelled.
	 */
	private synchronized void schedule(Adapter adapter) {
		restore(adapter);
		Map<Integer, Request> requests = new HashMap<>();
		if (adapter.checkPermissions()) {
			for (Controller c : controllers.values()) {
				for (Request r : c.requests.values()) {
					Request existing = requests.get(r.flags);
					if (existing == null || existing.tmInterval > r.tmInterval) {
						requests.put(r.flags, r);
					}
				}
			}
		}
		// iterate over a copy: cancelJob removes entries from currentJobs
		for (Request req : new ArrayList<>(currentJobs.values())) {
			if (!requests.containsKey(req.flags)) {
				cancelJob(adapter, req);
			}
		}
		// A job with the same flags and interval is kept, a changed interval replaces the job, and
		// a new flag set gets a new job.
		for (Request req : requests.values()) {
			Request cur = currentJobs.get(req.flags);
			if (cur != null) {
				if (cur.tmInterval == req.tmInterval) {
					continue;
				}
				cancelJob(adapter, cur);
			}
			scheduleJob(adapter, req);
		}
		save(adapter);
	}

	/**
	 * Builds a single run no earlier than tmInterval and at latest twice that: tmInterval 300000
	 * gives a window of five to ten minutes. Flag bit 1 requires charging, 2 requires device idle,
	 * and 4 requires battery not low, honoured only on API 26 and later.
	 */
	@SuppressLint("NewApi")
	private void scheduleJob(Adapter adapter, Request request) {
		PersistableBundle extras = new PersistableBundle();
		try {
			extras.putString("request", request.toJson().toString());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		JobInfo.Builder b = adapter.buildJob()
				.setExtras(extras)
				.setMinimumLatency(request.tmInterval)
				.setOverrideDeadline(request.tmInterval * 2)
				.setPersisted(true);
		if (has(request.flags, 1)) {
			b.setRequiresCharging(true);
		}
		if (has(request.flags, 2)) {
			b.setRequiresDeviceIdle(true);
		}
		if (has(request.flags, 4)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			b.setRequiresBatteryNotLow(true);
		}
		JobInfo jobInfo = b.build();
		// The stored copy is keyed by the flags as a string and carries the real job id, while the
		// extras keep the request as passed in.
		Request requestSaved = new Request("" + request.flags, request.flags, request.tmInterval, jobInfo.getId());
		currentJobs.put(request.flags, requestSaved);
		adapter.schedule(jobInfo);
	}

	public static class Factory extends com.velnenor.aa.s3lib.S3Task.Factory {

		@Override
		protected S3Task createTask(Context context) {
			return new WifiScanTask();
		}

	}

	/**
	 * Per-client handle whose requests are keyed by the client's key, so adding an existing key
	 * replaces that request.
	 */
	private class Controller extends IWifiScan.Controller implements JsonCompatible {

		final Map<String, Request> requests = new HashMap<>();
		final String clientTask;

		Controller(String clientTask) {
			this.clientTask = clientTask;
		}

		Controller(JSONObject json) throws JSONException {
			this.clientTask = json.getString("clientTask");
			requests.putAll(JsonUtils.fromJSONObject(json.optJSONObject("requests"), Request.class, Request.factory));
		}

		/**
		 * Stores the request with job id -1 under the task's lock, then asks for a reschedule by
		 * intent; jobs change only when schedule() runs.
		 */
		@Override
		public void addRequest(String key, int flags, long tmInterval) {
			log(TaskUtils.infoIfClient(clientTask), clientTask, "addRequest", "key = " + key
					+ ", flags = " + flags
					+ ", tmInterval = " + tmInterval);
			synchronized (WifiScanTask.this) {
				requests.put(key, new Request(key, flags, tmInterval, -1));
				WifiScanTask.this.save(getAdapter());
			}
			Adapter adapter = getAdapter();
			adapter.sendIntent(null, new Intent(ACTION_REQUEST_SCHEDULE), null);
		}

		/**
		 * Reads the system's current scan list directly, without starting a scan or consulting
		 * lastNotified.
		 */
		@Override
		public WifiScanResults getLastKnownWifiScanResults() {
			log(TaskUtils.infoIfClient(clientTask), clientTask, "getLastKnownWifiScanResults", "");
			WifiScanResults results = getResults(getWm(getAdapter()));
			log(TaskUtils.infoIfClient(clientTask), clientTask, "getLastKnownWifiScanResults", "results = "
					+ (results == null ? "null" : results.toShortString()));
			return results;
		}

		/**
		 * Same path as addRequest; removing an unknown key still triggers a reschedule.
		 */
		@Override
		public void removeRequest(String key) {
			log(TaskUtils.infoIfClient(clientTask), clientTask, "removeRequest", "key = " + key);
			synchronized (WifiScanTask.this) {
				requests.remove(key);
				WifiScanTask.this.save(getAdapter());
			}
			Adapter adapter = getAdapter();
			adapter.sendIntent(null, new Intent(ACTION_REQUEST_SCHEDULE), null);
		}

		@Override
		public JSONObject toJson() {
			try {
				JSONObject json = new JSONObject();
				json.put("clientTask", clientTask);
				json.put("requests", JsonUtils.toJSONObject(requests));
				return json;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

	}

	/**
	 * Either a client request or a scheduled job. flags select job constraints, tmInterval is in
	 * milliseconds, and jobId is -1 until scheduled.
	 */
	private static class Request implements JsonCompatible {

		static final JsonUtils.Factory<Request> factory = new JsonUtils.Factory<Request>() {
			@Override
			public Request newInstance(JSONObject json) throws JSONException {
				return new Request(json);
			}

		};

		final String key;
		final int flags;
		final long tmInterval;
		final int jobId;

		Request(String key, int flags, long tmInterval, int jobId) {
			this.key = key;
			this.flags = flags;
			this.tmInterval = tmInterval;
			this.jobId = jobId;
		}

		Request(JSONObject json) throws JSONException {
			this.key = json.getString("key");
			this.flags = json.getInt("flags");
			this.tmInterval = json.getLong("tmInterval");
			this.jobId = json.getInt("jobId");
		}

		@Override
		public JSONObject toJson() {
			try {
				JSONObject json = new JSONObject();
				json.put("key", key);
				json.put("flags", flags);
				json.put("tmInterval", tmInterval);
				json.put("jobId", jobId);
				return json;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

	}

	/**
	 * Handles one scan for one job run. The broadcast receiver and the timeout race, and whichever
	 * runs first calls onFinished, which clears adapter so the other returns early.
	 */
	private class ScanProcess extends BroadcastReceiver implements Runnable {

		final WifiManager wm;
		/**
		 * Bound to the looper of the thread that builds the process; it runs the timeout.
		 */
		final Handler handler = new Handler();
		Adapter adapter;
		JobParameters jobParameters;

		/**
		 * Construction starts the scan. If registering or startScan fails, null is delivered and
		 * IllegalStateException is thrown, which onStartJob handles by rescheduling. The process
		 * is recorded in runningProcesses only after a successful start.
		 */
		ScanProcess(Adapter adapter, JobParameters jobParameters) {
			this.wm = getWm(adapter);
			// Timeout of one minute: 1 * 60 * 1000 = 60000 ms.
			handler.postDelayed(this, 1 * 60 * 1000);
			try {
				adapter.getContext().registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
				if (!this.wm.startScan()) {
					throw new Exception("WifiManager#startScan() returns false");
				}
			} catch (Exception e) {
				adapter.log(LogLevel.Info, "failed to start WiFi scan", e);
				adapter.getContext().unregisterReceiver(this);
				onStartScanFailed(adapter);
			}
			this.adapter = adapter;
			this.jobParameters = jobParameters;
			synchronized (WifiScanTask.this) {
				WifiScanTask.this.runningProcesses.put(jobParameters.getJobId(), new WeakReference<>(this));
			}
		}

		void cancel() {
			onFinished(true, false);
		}

		/**
		 * A null scan list delivers nothing, but the finally block still finishes and rearms the
		 * job.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter == null) {
				return;
			}
			try {
				WifiScanResults results = getResults(wm);
				if (results == null) {
					return;
				}
				adapter.log(LogLevel.Trace, "received: " + results.toShortString());
				processResult(adapter, results);
			} catch (Exception e) {
				adapter.log(LogLevel.Error, "failed to process WiFi scan results", e);
			} finally {
				onFinished(true, true);
			}
		}

		/**
		 * The system has already stopped the job, so it is neither finished nor rearmed here.
		 */
		void onStopJob() {
			onFinished(false, false);
		}

		/**
		 * Timeout path: delivers null as the result, then finishes and rearms the job.
		 */
		@Override
		public void run() {
			if (adapter == null) {
				return;
			}
			try {
				adapter.log(LogLevel.Trace, "timed out");
				processResult(adapter, null);
			} catch (Exception e) {
				adapter.log(LogLevel.Error, "failed to process WiFi scan results", e);
			} finally {
				onFinished(true, true);
			}
		}

		/**
		 * Tears down at most once, since clearing adapter makes later calls return at once.
		 * finishJob and reschedule choose how the job ends; cancel finishes without rearming
		 * because schedule() places any new job itself.
		 */
		private void onFinished(boolean finishJob, boolean reschedule) {
			if (adapter == null) {
				return;
			}
			synchronized (WifiScanTask.this) {
				WifiScanTask.this.runningProcesses.remove(jobParameters.getJobId());
			}
			handler.removeCallbacks(this);
			adapter.getContext().unregisterReceiver(this);
			if (finishJob) {
				adapter.finished(jobParameters, false);
			}
			if (reschedule) {
				rescheduleJob(adapter, jobParameters);
			}
			adapter = null;
			jobParameters = null;
		}

		/**
		 * Always throws after delivering null results, which aborts the constructor.
		 */
		private void onStartScanFailed(Adapter adapter) {
			try {
				processResult(adapter, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			throw new IllegalStateException();
		}

	}

}
