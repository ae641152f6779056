package com.velnenor.aa.s3lib;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This defines so called Task in a form of single class,
 * which enables to receive periodical job invocation as well as static intent receiver.
 * One can use this framework to inject operation into the S3 service as a part of 'client'.
 */
public abstract class S3Task {
//<editor-fold desc="静的メンバ">
	/**
	 * Activates the client.
	 *
	 * @param context
	 * @param clientId Id of the client.
	 * @param lowPriority
	 */
	public static void activate(Context context, String clientId, boolean lowPriority) {
		S3Core.activate(context, clientId, lowPriority);
	}

	/**
	 * Deactivates the client.
	 *
	 * @param context
	 * @param clientId Id of the client.
	 */
	public static void deactivate(Context context, String clientId) {
		S3Core.deactivate(context, clientId);
	}

	/**
	 * Notifies clients that permissions have changed.
	 *
	 * @see S3Task#getRequiredPermissions(Adapter)
	 * @see S3Task#onPermissionChanged(S3Task.Adapter, Set, Set)
	 */
	public static void notifyPermissionGranted(Context context) {
		S3Core.notifyPermissionChanges(context);
	}

	/**
	 * Sends intent to the S3 service.
	 *
	 * @param context the context
	 * @param clientId the target client
	 * @param intent the intent to send
	 * @see #onIntent(Adapter, Intent)
	 */
	public static void sendIntent(Context context, String clientId, Intent intent) {
		S3Core.sendIntent(context, clientId, intent);
	}
//</editor-fold>

//<editor-fold desc="定数">
	/**
	 * Factory class for making Task instances.
	 */
	public abstract static class Factory {
		/**
		 * Creates a Task instance.
		 *
		 * @return Task instance
		 */
		protected abstract S3Task createTask(Context context);
	}

	/**
	 * Adapters for Task
	 * and classes derived from Controller.
	 */
	public interface Adapter {
		/**
		 * Get the Adapter of another client.
		 *
		 * @param jobId the client id
		 */
		Adapter getClientAdapter(String jobId);

		/**
		 * Gets an interface instance of the target client.
		 *
		 * @param interfaceType Type requested.
		 * @param jobId the id of the client.
		 */
		<T extends Interface> T getClientInterface(
				Class<T> interfaceType, String jobId);

		/** @see Controller */
		<T extends Controller> T get(Class<T> controllerType);

		/** @see Context */
		Context getContext();

		/** Gets the current instance identifier. */
		String getInstanceId();

		/**
		 * Methods below without docs are implemented by the library; their meaning comes from the
		 * implementation, not from this interface.
		 */
		String getJobName(int jobId);

		void finished(JobParameters params, boolean needsReschedule);

		/** Restores data being saved by {@link #save(JSONObject)}. */
		JSONObject restore();

		/** Save data to be restorable for future job invocations. */
		void save(JSONObject data);

		void saveEvent(JSONObject data);
		void saveEvent(boolean parse, JSONObject data);

		void sendIntent(String receiverJobId, Intent intent, Intent original);

		PendingIntent buildPendingIntent(Intent intent, int requestCode);

		JobInfo.Builder buildJob();

		JobInfo.Builder buildJob(String jobId);

		JobInfo.Builder buildImmediateJob();

		Set<Integer> findScheduledJob(String jobId);

		void cancel(String jobId);

		void cancel(int jobId);

		void schedule(JobInfo job);

		boolean isDebugMode();

		/**
		 * Deprecated in favour of the overloads that take an explicit LogLevel.
		 */
		@Deprecated
		void log(String aIntent);

		@Deprecated
		void log(String aIntent, Throwable error);
		void log(LogLevel level, String aIntent);
		void log(LogLevel level, String aIntent, Throwable error);

		@Deprecated
		void log(Class<?> type, String who, String desc, String aIntent);
		void log(LogLevel level, Class<?> type, String who, String desc, String aIntent);

		/**
		 * Asks platform to run the callback on the main thread.
		 *
		 * @param newIntent the intent.
		 * @param callback Method to be invoked.
		 */
		void runOnMainThread(Intent newIntent, RunOnMainThread callback);

		/**
		 * Returns a boolean result of the permission check done by the adapter.
		 */
		boolean checkPermissions();
	}

	/**
	 * Callback to be run on the main thread.
	 */
	public interface RunOnMainThread {
		/**
		 * The interface to be called by RunOnMainThread.
		 *
		 * @param myAdapter The adapter of your Task.
		 * @param newTask The Task instance.
		 */
		void run(Adapter myAdapter, S3Task newTask) throws IOException;
	}

	/**
	 * Base class of controllers.
	 * <br><br>
	 * A Controller instance shall be acquired by either
	 * S3Task.getController or Adapter.get.
	 */
	public abstract static class Controller extends S3Core.ControllerBase {
		/**
		 * @deprecated Use one with explicit level specifier.
		 */
		@Deprecated
		@Override
		protected final void log(String who, String desc, String aIntent) {
			super.log(who, desc, aIntent);
		}

		@Override
		protected final void log(
				LogLevel level, String who, String desc, String aIntent) {
			super.log(level, who, desc, aIntent);
		}

		@Override
		protected final Adapter getAdapter() {
			return super.getAdapter();
		}
	}

	/**
	 * Marker interface for client interfaces.
	 */
	public interface Interface {
	}
//</editor-fold>

//<editor-fold desc="イベント処理">
	/**
	 * Starts the client.
	 *
	 * @param adapter
	 */
	@SuppressWarnings({"NoopMethodInAbstractClass", "ProtectedMethodWithoutSuperCall"})
	protected void onActivate(Adapter adapter) throws JSONException { }

	/**
	 * Stops the client.
	 *
	 * @param adapter
	 */
	@SuppressWarnings({"NoopMethodInAbstractClass", "ProtectedMethodWithoutSuperCall"})
	protected void onDeactivate(Adapter adapter) throws JSONException { }

	/**
	 * Called on boot.
	 *
	 * @param adapter Interface to get the client controller.
	 */
	@SuppressWarnings({"NoopMethodInAbstractClass", "ProtectedMethodWithoutSuperCall"})
	protected void onBoot(Adapter adapter) { }

	/**
	 * An intent is received.
	 *
	 * @param adapter Interface to get the client controller.
	 * @param intent the intent to receive
	 * @return
	 */
	protected Intent onIntent(Adapter adapter, Intent intent) throws JSONException {
		return null;
	}

	/**
	 * A job is started.
	 *
	 * @param adapter
	 */
	@SuppressWarnings({"NoopMethodInAbstractClass", "ProtectedMethodWithoutSuperCall"})
	protected boolean onStartJob(Adapter adapter, JobParameters params)
			throws IOException, ClassNotFoundException, JSONException { return false; }

	/**
	 * A job is stopped.
	 *
	 * @param adapter
	 */
	@SuppressWarnings({"NoopMethodInAbstractClass", "ProtectedMethodWithoutSuperCall"})
	protected boolean onStopJob(Adapter adapter, JobParameters params) { return false; }

	/**
	 * Permissions changed.
	 *
	 * @param adapter
	 * @param added Permissions added.
	 * @param removed Permissions removed.
	 */
	@SuppressWarnings({"NoopMethodInAbstractClass", "ProtectedMethodWithoutSuperCall"})
	protected void onPermissionChanged(Adapter adapter,
			Set<String> added, Set<String> removed) throws JSONException { }

	/**
	 * Restore the event data.
	 *
	 * @param adapter Interface to get the client controller.
	 * @param event The event data.
	 */
	@SuppressWarnings({"NoopMethodInAbstractClass", "ProtectedMethodWithoutSuperCall"})
	protected void onRestoredEvent(Adapter adapter, JSONObject event) throws JSONException { }

	/**
	 * Another client deactivated.
	 *
	 * @param adapter
	 * @param senderJobId the id of the deactivated client
	 */
	@SuppressWarnings({"NoopMethodInAbstractClass", "ProtectedMethodWithoutSuperCall", "unused"})
	protected void onClientDeactivated(Adapter adapter, String senderJobId) { }
//</editor-fold>

//<editor-fold desc="クライアント設定">
	/**
	 * Gets required permissions name as strings.
	 *
	 * @param adapter Interface to get the client controller.
	 */
	@SuppressWarnings("EmptyMethod")
	protected String[] getRequiredPermissions(Adapter adapter) {
		return null;
	}

	/**
	 * Gets a controller.
	 *
	 * @param controllerType type of Controller
	 * @param <T> Your derived class
	 * @throws IllegalArgumentException by default
	 */
	@SuppressWarnings("UnusedParameters")
	protected <T extends Controller> T getController(
			Adapter adapter, Class<T> controllerType, String skelType) {
		throw new IllegalArgumentException();
	}

	/**
	 * Gets the interface type required by a controller.
	 *
	 * @param eventsType the controller type
	 * @throws IllegalArgumentException by default
	 */
	protected Class<?> requiredInterface(
			Adapter adapter, Class<? extends Controller> eventsType) {
		throw new IllegalArgumentException();
	}
//</editor-fold>
}
