package com.velnenor.aa.s3lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Utilities for debug purpose.
 * <br><br> This class is for internal debug and support, normally not used.
 */
public class S3DebugUtils {
//<editor-fold desc="フィールド">
	/**
	 * Key to clear the offline model of the geofence.
	 *
	 * @see #clearInternalState(Context, String...)
	 */
	public static final String CLEAR_KEY_GEOFENCE_MODEL = "geofenceModel";

	/**
	 * Key to clear the offline model of the place detector.
	 *
	 * @see #clearInternalState(Context, String...)
	 */
	public static final String CLEAR_KEY_PLACE_DETECTOR_MODEL = "placeDetectorModel";
//</editor-fold>

//<editor-fold desc="定数">
	/**
	 * Callback interface for step completed operation.
	 */
	public interface StepCompletedListener {
		/**
		 * Notifies step completed operation.
		 *
		 * @param handler Handler instance.
		 * @param timestamp the timestamp of the next pending event,
		 *                  or 0 when there is none.
		 */
		void onStepCompleted(RecallHandler handler, long timestamp);
	}

	/**
	 * Replays recorded events from the events.txt file of a directory into the service.
	 */
	public static class RecallHandler extends BroadcastReceiver implements Closeable {
		/**
		 * Set by step() for the duration of one step and cleared by close(); it is notified once
		 * when the step ends.
		 */
		private StepCompletedListener listener;
		/**
		 * Holds a line read ahead but not yet replayed, because its timestamp lay at or beyond the
		 * bound; the next step starts from it instead of reading again.
		 */
		private String nextPayload;
		/**
		 * Upper bound of the current step; 0 means no step is running, so a timestamp of 0 cannot
		 * serve as a bound.
		 */
		private long tmBound;
		private final Handler handler = new Handler();
		private Context context;
		private final long tmDelta;
		private final BufferedReader reader;
		private StepCompletedListener onReadyListener;

		/**
		 * Registers for the service broadcasts and starts recall. The reader is opened first, so a
		 * missing events.txt throws before anything gets registered.
		 */
		private RecallHandler(Context context, File dir, long tmDelta,
				StepCompletedListener onReady) throws FileNotFoundException,
				UnsupportedEncodingException {
			this.context = context;
			this.tmDelta = tmDelta;
			this.onReadyListener = onReady;

			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(dir, "events.txt")), "UTF-8"));

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.velnenor.aa.s3lib.S3JobService.f");
			filter.addAction("com.velnenor.aa.s3lib.S3JobService.g");
			context.registerReceiver(this, filter);

			S3Core.startRecall(context, dir);
		}

		/**
		 * Closes the recall handler.
		 *
		 * @throws IOException In case of I/O error occurs.
		 */
		@Override
		@SuppressWarnings("MagicNumber")
		public void close() throws IOException {
			// Also makes a second close() a no-op, because context is nulled below.
			if (context == null)
				return;

			S3Core.stopRecall(context);
			context.unregisterReceiver(this);
			context = null;
			onReadyListener = null;

			reader.close();
			listener = null;
		}

		@Override
		@SuppressWarnings({"VariableArgumentMethod", "MagicNumber"})
		public void onReceive(Context context, Intent intent) {
			// The "f" broadcast only reports readiness, goes to onReadyListener with timestamp 0
			// and never advances replay.
			if (intent != null && "com.velnenor.aa.s3lib.S3JobService.f".equals(intent.getAction())) {
				if (onReadyListener != null)
					onReadyListener.onStepCompleted(this, 0);
				return;
			}

			// Broadcasts arriving between steps are ignored.
			if (tmBound == 0)
				return;

			try {
				if (nextPayload == null) {
					nextPayload = reader.readLine();
					// Shifts the time columns 1 to 3 by tmDelta. With tmDelta 5000,
					// "x,1000,2000000,1000,..." becomes "x,6000,5002000000,6000,...". The limit of
					// 7 keeps the seventh column whole even if it holds commas.
					if (tmDelta != 0 && nextPayload != null) {
						String[] columns = nextPayload.split(",", 7);
						/* time in millis */
						columns[1] = "" + (Long.parseLong(columns[1]) + tmDelta);
						/* time in nanos */
						columns[2] = "" + (Long.parseLong(columns[2]) + tmDelta * 1000000);
						/* time in millis */
						columns[3] = "" + (Long.parseLong(columns[3]) + tmDelta);
						StringBuilder b = new StringBuilder(nextPayload.length());
						for (String s : columns) {
							if (b.length() != 0)
								b.append(",");
							b.append(s);
						}
						nextPayload = b.toString();
					}
				}

				// End of file: the step ends and the listener gets 0 because no event is pending.
				if (nextPayload == null) {
					tmBound = 0;
					if (listener != null)
						listener.onStepCompleted(this, 0);
					return;
				}

				long timestamp = Long.parseLong(nextPayload.split(",", 7)[1]);
				// The event stays buffered in nextPayload, and its timestamp is reported so the
				// caller can choose the next bound.
				if (timestamp >= tmBound) {
					tmBound = 0;
					if (listener != null)
						listener.onStepCompleted(this, timestamp);
					return;
				}

				// Clearing before step() means that if step() throws, this event is not replayed
				// again.
				String payload = nextPayload;
				nextPayload = null;
				// Only one event is sent per call; the next one is read when the service
				// broadcasts back to this receiver.
				S3Core.step(this.context, payload);
			} catch (Exception e) {
				tmBound = 0;
				if (listener != null)
					listener.onStepCompleted(this, 0);
			}
		}

		/**
		 * Replays the events whose timestamps are before the given bound,
		 * then notifies the listener.
		 *
		 * @param timestamp the upper bound of the event timestamps to replay
		 * @param listener called when the step is completed
		 * @throws IllegalStateException if a step is already in progress.
		 * @see #startRecall(Context, File, long, StepCompletedListener)
		 * @see #startRecall(Context, File, StepCompletedListener)
		 */
		public void step(long timestamp, StepCompletedListener listener) {
			// Only one step may run at a time. A bound of 0 would leave tmBound at 0, so the
			// kick-off call below would do nothing.
			if (tmBound != 0)
				throw new IllegalStateException();
			tmBound = timestamp;
			this.listener = listener;
			// A null intent skips the readiness check and replays the first event synchronously.
			onReceive(null, null);
		}
	}
//</editor-fold>

//<editor-fold desc="公開APIの実装">
	/**
	 * Clear internal state of the service.
	 *
	 * @param context
	 * @param names Keys of the states to clear.
	 */
	public static void clearInternalState(Context context, String... names) {
		S3Core.clearInternalState(context, names);
	}

	/**
	 * Start recall with the specified time delta, and recall events out of a file.
	 *
	 * @param context The context of the application.
	 * @param dir The input directory where an events.txt file is located
	 * @param tmDelta the delta added to the timestamps of the events (in millis).
	 * @param onReady a callback for when recall is prepared and ready
	 * @return the recall handler, which is needed to control recall
	 */
	public static RecallHandler startRecall(Context context, File dir, long tmDelta,
			StepCompletedListener onReady) throws FileNotFoundException,
			UnsupportedEncodingException {
		return new RecallHandler(context, dir, tmDelta, onReady);
	}

	/**
	 * Start recall and recall events out of a file.
	 *
	 * @param context The context of the application.
	 * @param dir The input directory where an events.txt file is located
	 * @param onReady a callback for when recall is prepared and ready
	 * @return the recall handler, which is needed to control recall
	 */
	public static RecallHandler startRecall(Context context, File dir,
			StepCompletedListener onReady) throws FileNotFoundException,
			UnsupportedEncodingException {
		return startRecall(context, dir, 0, onReady);
	}

	/**
	 * Start recording of events.
	 *
	 * @param context The context of the application.
	 * @param dir The output directory, must be existing and empty
	 * @throws IllegalArgumentException if the file is not a directory, or not empty.
	 */
	public static void startRecording(Context context, File dir) {
		// Requires an existing directory that list() reports as empty; a null from list() is also
		// rejected.
		if (!dir.exists() || !dir.isDirectory())
			throw new IllegalArgumentException();

		String[] list = dir.list();
		if (list == null || list.length != 0)
			throw new IllegalArgumentException();

		S3Core.startRecording(context, dir);
	}

	/**
	 * Stop recording of events.
	 *
	 * @param context The context of the application.
	 */
	public static void stopRecording(Context context) {
		S3Core.stopRecording(context);
	}
//</editor-fold>
}
