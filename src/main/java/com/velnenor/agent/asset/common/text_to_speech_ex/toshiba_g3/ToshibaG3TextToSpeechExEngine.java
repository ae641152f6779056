/*
 * Runs speak, synthesize-to-file and silence requests one at a time on a private HandlerThread.
 * Each public start method wraps its request in a Runnable, records it in mQueueingRunnables and
 * posts it to that thread. When a runnable runs, it publishes its current AbortableTask in
 * mFunction under mFunctionSync, executes it, then clears mFunction and drops itself from the
 * list. stop() cancels runnables that have not started and aborts the current task, and shutdown()
 * calls stop() before ending the thread. Outcomes reach callers through UtteranceCallback onDone,
 * onStop or onError.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.text_to_speech_ex.AbortableTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.AudioPlaybackTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.EngineType;
import com.velnenor.agent.asset.common.text_to_speech_ex.SleepTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngine;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngineBase;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExErrorCode;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.velnenor.agent.asset.common.text_to_speech_ex.UtteranceCallback;
import com.velnenor.agent.asset.common.tts.toshiba.tvss.TvssTtsSession;
import com.velnenor.agent.asset.common.tts.toshiba.tvss.TvssTtsException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ToshibaG3TextToSpeechExEngine extends TextToSpeechExEngineBase {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(ToshibaG3TextToSpeechExEngine.class.getSimpleName());

	/**
	 * Name of the user dictionary file placed inside getLocalUserDataDir() by
	 * getLocalUserDictionaryPath().
	 */
	private static final String LOCAL_USERLEX_DIC_FILE_NAME = "userlex-local.udc";

	private final Context mContext;

	/**
	 * The one worker thread for every request, so requests run in posting order and at most one
	 * task sits in mFunction at a time.
	 */
	private final HandlerThread mHandlerThreadForQueueing = new HandlerThread(
			getClass().getName());

	private final Handler mHandlerForQueueing;

	/**
	 * Runnables posted but not yet finished, guarded by its own monitor. A running runnable stays
	 * in the list until its finally block removes it, so stop() may call removeCallbacks on it,
	 * which does not halt code already running.
	 */
	private final List<Runnable> mQueueingRunnables = new ArrayList<Runnable>();

	/**
	 * Lock for mFunction, which the worker thread writes and stop() reads from the caller's
	 * thread.
	 */
	private final Object mFunctionSync = new Object();

	/**
	 * Passed unchanged to every SpeakTask2 that this engine builds.
	 */
	private final boolean mDefaultEndingSilence;

	/**
	 * Task currently executing on the worker thread, or null between requests.
	 */
	private AbortableTask mFunction;

    public ToshibaG3TextToSpeechExEngine(Context context, String eula,
                                         String language, String package_name, String voiceName, boolean defaultEndingSilence, final TextToSpeechExEngine.StateListener onInitListener) throws TextToSpeechExLanguageDataMissingException {
        super(context, eula, language, package_name, voiceName);
		try {
			LOGGER.trace("<{}>ctor(\"{}\" defaultEndingSilence:{}) enter",
					Integer.toHexString(hashCode()), package_name,
					defaultEndingSilence);
			mContext = context;
			mDefaultEndingSilence = defaultEndingSilence;
			// The thread must be started first, because HandlerThread.getLooper() returns null for
			// a thread that is not alive.
			mHandlerThreadForQueueing.start();
			mHandlerForQueueing = new Handler(mHandlerThreadForQueueing
					.getLooper());
			// The engine package name is set to the package of TvssTtsSession rather than the
			// package_name argument, which is only logged here.
			this.setEnginePackageName(TvssTtsSession.class.getPackage().getName());
			// Availability is always reported as true, posted to the main looper, so the listener
			// runs after the constructor has returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onInitListener.onAvailabilityChanged(true);
				}
			});

		} finally {
			LOGGER.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
		}
	}

    /**
     * Called from the finally block of each runnable, so a finished or failed request no longer
     * appears to stop().
     */
    private void disposeRunnable(final Runnable runnable) {
		synchronized (mQueueingRunnables) {
			mQueueingRunnables.remove(runnable);
		}
	}

    /**
     * The runnable is recorded under the lock before it is posted, and the post itself happens
     * outside the lock.
     */
    private void queueRunnable(final Runnable runnable) {
		synchronized (mQueueingRunnables) {
			mQueueingRunnables.add(runnable);
		}
		mHandlerForQueueing.post(runnable);
	}

	@Override
	public EngineType getEngineType() {
		return EngineType.TOSHIBA;
	}

	@Override
	public String getLocalUserDictionaryPath() {
		// Returns null when the directory is missing and cannot be created, or when a
		// SecurityException is thrown; otherwise returns the absolute path of the dictionary file,
		// which may not exist yet.
		final File dataDir = getLocalUserDataDir();
		try {
			// mkdirs() is tried only when the directory does not already exist.
			if (dataDir.exists() || dataDir.mkdirs()) {
				return new File(dataDir, LOCAL_USERLEX_DIC_FILE_NAME)
						.getAbsolutePath();
			} else {
				return null;
			}
		} catch (final SecurityException e) {
			return null;
		}
	}

	@Override
	public void shutdown() {
		LOGGER.trace("<{}>shutdown() enter", Integer.toHexString(hashCode()));
		// stop() runs first so that queued runnables are removed and the current task is aborted
		// before the looper quits, which lets join() return once that task unwinds.
		stop();
		mHandlerThreadForQueueing.quit();
		try {
			// If join() is interrupted, this is only logged and shutdown returns while the thread
			// may still be running.
			mHandlerThreadForQueueing.join();
		} catch (InterruptedException e) {
			LOGGER.debug("<{}>shutdown() HandlerThread join interrupted",
					Integer.toHexString(hashCode()));
		}
		LOGGER.trace("<{}>shutdown() leave", Integer.toHexString(hashCode()));
	}

	public void startPlaySilence(final long duration,
			final String utteranceId,
			final UtteranceCallback utteranceProgressListener) {
		LOGGER.trace(
				"<{}>startPlaySilence(duration:{}, utteranceId:\"{}\") leave",
				Integer.toHexString(hashCode()), duration, utteranceId);
		// A negative duration throws IllegalArgumentException on the caller's thread, and nothing
		// is queued.
		Preconditions.checkArgument(0 <= duration);
		queueRunnable(new PlaySilenceRunnable(duration, utteranceId,
				utteranceProgressListener));
		LOGGER.trace("<{}>startPlaySilence() leave", Integer.toHexString(hashCode()));
	}

	@Override
    public void startSpeak(final String sentence, final TextToSpeechExSpeakParam speakParam,
                           final int streamType, final String utteranceId,
						   final UtteranceCallback utteranceProgressListener) {
		LOGGER.trace(
				"<{}>startSpeak(sentence:\"{}\", "
						+ "streamType:{}, utteranceId:\"{}\") enter",
				Integer.toHexString(hashCode()), sentence, streamType,
				utteranceId);
		// Returns at once; synthesis and playback happen later on the worker thread.
		queueRunnable(new SpeakRunnable(sentence, speakParam, streamType, utteranceId,
				utteranceProgressListener));
		LOGGER.trace("<{}>startSpeak() leave", Integer.toHexString(hashCode()));
	}

	@Override
    public void startSynthesizeToFile(String sentence, final TextToSpeechExSpeakParam speakParam,
                                      String filePathName, String utteranceId,
									  UtteranceCallback utteranceProgressListener) {
		LOGGER.trace(
				"<{}>startSynthesizeToFile("
						+ "sentence:\"{}\", filePathName:\"{}\", utteranceId:\"{}\") enter",
				Integer.toHexString(hashCode()), sentence, filePathName,
				utteranceId);
		// Returns at once; the file at filePathName is written later on the worker thread.
		queueRunnable(new SynthesizeToFileRunnable(sentence, speakParam, filePathName,
				utteranceId, utteranceProgressListener));
		LOGGER.trace("<{}>startSynthesizeToFile() leave",
				Integer.toHexString(hashCode()));
	}

	@Override
	public void stop() {
		LOGGER.trace("<{}>stop() enter", Integer.toHexString(hashCode()));
		// Runnables removed here never run, so their listeners get no onStop, onError or onDone
		// callback.
		synchronized (mQueueingRunnables) {
			for (final Runnable runnable : mQueueingRunnables) {
				LOGGER.trace("<{}>stop() removeCallbacks()",
						Integer.toHexString(hashCode()));
				mHandlerForQueueing.removeCallbacks(runnable);
			}
			mQueueingRunnables.clear();
		}
		// Only the task in progress is aborted; its runnable then reports through handleException,
		// depending on the exception the task throws.
		synchronized (mFunctionSync) {
			if (mFunction != null) {
				LOGGER.trace("<{}>stop() mFunction.abort()",
						Integer.toHexString(hashCode()));
				mFunction.abort();
			}
		}
		LOGGER.trace("<{}>stop() leave", Integer.toHexString(hashCode()));
	}

	/**
	 * Plays silence for mDuration through a SleepTask and reports onDone, or onStop/onError when
	 * it fails.
	 */
	private final class PlaySilenceRunnable implements Runnable {

		/**
		 * Handed unchanged to SleepTask.
		 */
		private final long mDuration;

		private final String mUtteranceId;

		private final UtteranceCallback mUtteranceProgressListener;

		PlaySilenceRunnable(final long duration, final String utteranceId,
				final UtteranceCallback utteranceProgressListener) {
			LOGGER.trace("<{}>PlaySilenceRunnable#ctor(duration:{}, utteranceId:\"{}\") leave",
					Integer.toHexString(hashCode()), duration, utteranceId);
			mDuration = duration;
			mUtteranceId = utteranceId;
			mUtteranceProgressListener = utteranceProgressListener;
			LOGGER.trace("<{}>PlaySilenceRunnable#ctor() leave",
					Integer.toHexString(hashCode()));
		}

		/**
		 * An InterruptedException, or an ExecutionException whose cause is one, gives onStop(id,
		 * true); any other ExecutionException gives GENERIC_OPERATION. Other exception types
		 * produce no callback, but run() only catches these two.
		 */
		private void handleException(final Exception e) {
			final Throwable cause = (e == null) ? null : e.getCause();
			LOGGER.debug(
					"<{}>PlaySilenceRunnable#handleException(e:\"{}\" cause:\"{}\")",
					Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
							.hashCode()), e, cause);
			if (e instanceof InterruptedException) {
				mUtteranceProgressListener.onStop(mUtteranceId, true);
			} else if (e instanceof ExecutionException) {
				if (cause instanceof InterruptedException) {
					mUtteranceProgressListener.onStop(mUtteranceId, true);
				} else {
					mUtteranceProgressListener.onError(mUtteranceId,
							TextToSpeechExErrorCode.GENERIC_OPERATION);
				}
			}
		}

		@Override
		public void run() {
			try {
				LOGGER.trace("<{}>PlaySilenceRunnable#run() enter",
						Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
								.hashCode()));
				// The task is published under the lock so stop() can see it, and executed outside
				// the lock so stop() can abort it while it runs.
				synchronized (mFunctionSync) {
					mFunction = new SleepTask(mDuration);
				}
				mFunction.execute();
				mUtteranceProgressListener.onDone(mUtteranceId);
			} catch (final InterruptedException | ExecutionException e) {
				handleException(e);
			} finally {
				// Cleared in finally so a later stop() does not abort a task that has already
				// ended.
				synchronized (mFunctionSync) {
					mFunction = null;
				}
				disposeRunnable(this);
				LOGGER.trace("<{}>PlaySilenceRunnable#run() leave",
						Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
								.hashCode()));
			}
		}

	}

	/**
	 * Synthesizes the sentence into a temporary WAV file in the app cache directory, plays that
	 * file on the requested stream, and deletes it afterwards.
	 */
	private final class SpeakRunnable implements Runnable {

		private final String mSentence;

		private final TextToSpeechExSpeakParam speakParam;

		private final int mStreamType;

		private final String mUtteranceId;

		private final UtteranceCallback mUtteranceProgressListener;

		SpeakRunnable(final String sentence, final TextToSpeechExSpeakParam param,
                      final int streamType, final String utteranceId,
					  final UtteranceCallback utteranceProgressListener) {
			LOGGER.trace(
					"<{}>SpeakRunnable#ctor("
							+ "sentence:\"{}\", streamType:{}, utteranceId:\"{}\") enter",
					Integer.toHexString(hashCode()), sentence, streamType,
					utteranceId);
			mSentence = sentence;
			speakParam=param;
			mStreamType = streamType;
			mUtteranceId = utteranceId;
			mUtteranceProgressListener = utteranceProgressListener;
			LOGGER.trace("<{}>SpeakRunnable#ctor() leave",
					Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
							.hashCode()));
		}

		/**
		 * Maps failures to callbacks. A direct InterruptedException gives onStop; missing language
		 * data gives NOT_INSTALLED_YET; a direct IOException, such as createTempFile failing,
		 * gives OUTPUT. For an ExecutionException the cause decides: InterruptedException gives
		 * onStop, TvssTtsException gives SYNTHESIS, IOException gives OUTPUT, and anything else
		 * gives GENERIC_OPERATION.
		 */
		private void handleException(final Exception e) {
			final Throwable cause = (e == null) ? null : e.getCause();
			LOGGER.debug(
					"<{}>SpeakRunnable#handleException(e:\"{}\" cause:\"{}\")",
					Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
							.hashCode()), e, cause);
			if (e instanceof InterruptedException) {
				mUtteranceProgressListener.onStop(mUtteranceId, true);
			} else if (e instanceof TextToSpeechExLanguageDataMissingException) {
				mUtteranceProgressListener.onError(
						mUtteranceId,
						TextToSpeechExErrorCode.NOT_INSTALLED_YET);
			} else if (e instanceof IOException) {
				mUtteranceProgressListener.onError(mUtteranceId,
						TextToSpeechExErrorCode.OUTPUT);
			} else if (e instanceof ExecutionException) {
				if (cause instanceof InterruptedException) {
					mUtteranceProgressListener.onStop(mUtteranceId, true);
				} else if (cause instanceof TvssTtsException) {
					mUtteranceProgressListener.onError(mUtteranceId,
							TextToSpeechExErrorCode.SYNTHESIS);
				} else if (cause instanceof IOException) {
					mUtteranceProgressListener.onError(mUtteranceId,
							TextToSpeechExErrorCode.OUTPUT);
				} else {
					mUtteranceProgressListener.onError(mUtteranceId,
							TextToSpeechExErrorCode.GENERIC_OPERATION);
				}
			}
		}

		@Override
		public void run() {
			File cacheFile = null;
			try {
				LOGGER.trace(
						"<{}>SpeakRunnable#run() enter",
						Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
								.hashCode()));
				final File cacheDir = mContext.getCacheDir();
				// A new uniquely named file is created for each request, with the class simple
				// name as prefix and .wav as suffix.
				cacheFile = File.createTempFile(
						ToshibaG3TextToSpeechExEngine.class.getSimpleName(),
						".wav", cacheDir);
				synchronized (mFunctionSync) {
					// The voice config is read from the engine when the request runs, not when it
					// was queued, so settings changed in between apply to it.
					mFunction = new SpeakTask2(ToshibaG3TextToSpeechExVoiceConfig.fromEngine(ToshibaG3TextToSpeechExEngine.this),
							mSentence, cacheFile.getAbsolutePath(), speakParam,
							mDefaultEndingSilence);
				}
				mFunction.execute();
				synchronized (mFunctionSync) {
					// The task is swapped under the lock so a stop() during playback aborts
					// playback rather than the synthesis that has already finished.
					mFunction = new AudioPlaybackTask(mContext,
							cacheFile.getAbsolutePath(), mStreamType, 1.0f,1.0f);
				}
				mFunction.execute();
				// onDone is reported only after both synthesis and playback complete without
				// throwing.
				mUtteranceProgressListener.onDone(mUtteranceId);
			} catch (InterruptedException | TextToSpeechExLanguageDataMissingException | IOException | ExecutionException e) {
				handleException(e);
			} finally {
				synchronized (mFunctionSync) {
					mFunction = null;
				}
				// cacheFile stays null if createTempFile threw; a failed delete is only logged and
				// the file is left in the cache directory.
				if ((cacheFile != null) && !cacheFile.delete()) {
					LOGGER.debug(
							"<{}>SpeakRunnable#run() cacheFile.delete() failed",
							Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
									.hashCode()));
				}
				// Removal comes last, after mFunction is cleared and the temporary file is
				// handled.
				disposeRunnable(this);
				LOGGER.trace(
						"<{}>SpeakRunnable#run() leave",
						Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
								.hashCode()));
			}
		}

	}

	/**
	 * Synthesizes straight into the caller's file path, with no temporary file and no playback.
	 */
	private final class SynthesizeToFileRunnable implements Runnable {

		private final String mSentence;

		private final TextToSpeechExSpeakParam speakParam;

		private final String mFilePathName;

		private final String mUtteranceId;

		private final UtteranceCallback mUtteranceProgressListener;

		SynthesizeToFileRunnable(final String sentence,final TextToSpeechExSpeakParam param,
				final String filePathName, final String utteranceId,
				final UtteranceCallback utteranceProgressListener) {
			LOGGER.trace(
					"<{}>SynthesizeToFileRunnable#ctor("
							+ "sentence:\"{}\", filePathName:\"{}\", utteranceId:\"{}\") enter",
					Integer.toHexString(hashCode()), sentence, filePathName,
					utteranceId);
			mSentence = sentence;
			speakParam=param;
			mFilePathName = filePathName;
			mUtteranceId = utteranceId;
			mUtteranceProgressListener = utteranceProgressListener;
			LOGGER.trace("<{}>SynthesizeToFileRunnable#ctor() leave",
					Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
							.hashCode()));
		}

		/**
		 * Same mapping as SpeakRunnable, except that there is no branch for a direct IOException,
		 * because run() performs no file operation of its own that could throw one.
		 */
		private void handleException(final Exception e) {
			final Throwable cause = (e == null) ? null : e.getCause();
			LOGGER.debug(
					"<{}>SynthesizeToFileRunnable#handleException(e:\"{}\" cause:\"{}\")",
					Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
							.hashCode()), e, cause);
			if (e instanceof InterruptedException) {
				mUtteranceProgressListener.onStop(mUtteranceId, true);
			} else if (e instanceof TextToSpeechExLanguageDataMissingException) {
				mUtteranceProgressListener.onError(
						mUtteranceId,
						TextToSpeechExErrorCode.NOT_INSTALLED_YET);
			} else if (e instanceof ExecutionException) {
				if (cause instanceof InterruptedException) {
					mUtteranceProgressListener.onStop(mUtteranceId, true);
				} else if (cause instanceof TvssTtsException) {
					mUtteranceProgressListener.onError(mUtteranceId,
							TextToSpeechExErrorCode.SYNTHESIS);
				} else if (cause instanceof IOException) {
					mUtteranceProgressListener.onError(mUtteranceId,
							TextToSpeechExErrorCode.OUTPUT);
				} else {
					mUtteranceProgressListener.onError(mUtteranceId,
							TextToSpeechExErrorCode.GENERIC_OPERATION);
				}
			}
		}

		@Override
		public void run() {
			try {
				LOGGER.trace("<{}>SynthesizeToFileRunnable#run() enter",
						Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
								.hashCode()));
				synchronized (mFunctionSync) {
					// The output path is passed to SpeakTask2 as given, so any error writing it
					// arrives as the cause of an ExecutionException and is reported as OUTPUT.
					mFunction = new SpeakTask2(ToshibaG3TextToSpeechExVoiceConfig.fromEngine(ToshibaG3TextToSpeechExEngine.this),
							mSentence, mFilePathName, speakParam, mDefaultEndingSilence);
				}
				mFunction.execute();
				// onDone follows a successful synthesis; a later stop() finds mFunction null and
				// aborts nothing.
				mUtteranceProgressListener.onDone(mUtteranceId);
			} catch (InterruptedException | TextToSpeechExLanguageDataMissingException | ExecutionException e) {
				handleException(e);
			} finally {
				synchronized (mFunctionSync) {
					mFunction = null;
				}
				disposeRunnable(this);
				LOGGER.trace("<{}>SynthesizeToFileRunnable#run() leave",
						Integer.toHexString(ToshibaG3TextToSpeechExEngine.this
								.hashCode()));
			}
		}

	}

}
