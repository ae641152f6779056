/*
 * Runs text-to-speech through the Acapela native library by turning each speak, synthesize-to-file
 * and silence request into a Runnable posted to one handler thread, so requests run one at a time
 * in the order queued. Each runnable publishes its current AbortableTask in mFunction under
 * mFunctionSync, blocks on execute(), then clears it and reports done, stop or error to its
 * UtteranceCallback. stop() drops still-queued runnables and aborts the published task, and
 * shutdown() stops, joins the handler thread and then shuts down the native engine. The
 * constructor creates the native engine and picks a voice on a separate thread under
 * mTextToSpeechSync, then reports availability on the main thread. One static registration list,
 * shared by every instance, fans native events out to whatever callbacks are registered at that
 * moment.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.acapela;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.acapelagroup.android.tts.acattsandroid;
import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.text_to_speech_ex.AbortableTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.AudioPlaybackTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.EngineType;
import com.velnenor.agent.asset.common.text_to_speech_ex.LocaleRatioMapper;
import com.velnenor.agent.asset.common.text_to_speech_ex.SleepTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngine;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngineBase;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExErrorCode;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExHandlerThread;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.velnenor.agent.asset.common.text_to_speech_ex.UtteranceCallback;
import com.velnenor.agent.asset.common.text_to_speech_ex.VoiceDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acapela implementation of the engine.
 */
public final class AcapelaTextToSpeechExEngine extends TextToSpeechExEngineBase {
	/** Event callback type for Acapela. */
	private static final class TtsEventsCallbackImpl implements
			acattsandroid.iTTSEventsCallback {
		/**
		 * Every acattsandroid instance gets one of these as its event sink; it forwards each
		 * native event to all callbacks currently registered, in registration order.
		 */
		@Override
		public void ttsevents(final long type, final long param1,
				final long param2, final long param3, final long param4) {
			LOGGER.trace("{}#ttsevents(type:{}, param1:{}, param2:{}, param3:{}, param4:{}) enter", getClass().getSimpleName(), type, param1, param2, param3, param4);
			// The registration's register and unregister are synchronized instance methods, so
			// they lock this same monitor and cannot change the list from another thread during
			// dispatch.
			synchronized (TTS_EVENT_CALLBACK_REGISTRATION) {
				LOGGER.trace("{}#ttsevents() callbacks:{}", getClass().getSimpleName(), TTS_EVENT_CALLBACK_REGISTRATION.size());
				for (final acattsandroid.iTTSEventsCallback callback : TTS_EVENT_CALLBACK_REGISTRATION) {
					callback.ttsevents(type, param1, param2, param3, param4);
				}
			}
			LOGGER.trace("{}#ttsevents() leave", getClass().getSimpleName());
		}
	}

	/** Event callback registration type for Acapela. */
	private static final class TtsEventCallbackRegistrationImpl extends ArrayList<acattsandroid.iTTSEventsCallback>
		implements AcapelaTextToSpeechExEngineFunctionSynthesizeToFile.TtsEventCallbackRegistration {
		/**
		 * Duplicates are kept because the list is a plain ArrayList, so a callback registered
		 * twice receives each event twice.
		 */
		@Override
		public synchronized void register(final acattsandroid.iTTSEventsCallback callback) {
			LOGGER.trace("{}#register() leave", getClass().getSimpleName());

			// A null callback fails with IllegalArgumentException before anything is added.
			Preconditions.checkArgument(null != callback);
			add(callback);
		}

		@Override
		public synchronized void unregister(final acattsandroid.iTTSEventsCallback callback) {
			LOGGER.trace("{}#unregister() leave", getClass().getSimpleName());

			Preconditions.checkArgument(null != callback);
			// ArrayList.remove drops only the first matching entry, and a callback that is not
			// registered is ignored.
			remove(callback);
		}
	}

	/** Internal runnable for play silence. */
	private final class PlaySilenceRunnable implements Runnable {

		/**
		 * startPlaySilence has already checked this is zero or more; it is handed unchanged to
		 * SleepTask.
		 */
		private final long mDuration;
		private final String mUtteranceId;
		private final UtteranceCallback mUtteranceProgressListener;

		PlaySilenceRunnable(final long duration,
				final String utteranceId,
				final UtteranceCallback utteranceProgressListener) {
			LOGGER.trace("<{}>PlaySilenceRunnable#ctor(duration:{}, utteranceId:\"{}\") leave", Integer.toHexString(hashCode()), duration, utteranceId);
			this.mDuration = duration;
			this.mUtteranceId = utteranceId;
			this.mUtteranceProgressListener = utteranceProgressListener;
			LOGGER.trace("<{}>PlaySilenceRunnable#ctor() leave", Integer.toHexString(hashCode()));
		}

		@Override
		public void run() {
			try {
				LOGGER.trace("<{}>PlaySilenceRunnable#run() enter", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
				// Publishing the task under mFunctionSync lets stop() on another thread find it
				// and abort it.
				synchronized (mFunctionSync) {
					mFunction = new SleepTask(mDuration);
				}
				// blocks until function execution ends
				mFunction.execute();
				// Reached only when the sleep finished normally; aborted or failed sleeps end in
				// one of the catch blocks below.
				this.mUtteranceProgressListener.onDone(this.mUtteranceId);
			} catch (final InterruptedException e) {
				LOGGER.debug("<{}>PlaySilenceRunnable#run() InterruptedException", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
				this.mUtteranceProgressListener.onStop(mUtteranceId, true);
			} catch (final ExecutionException e) {
				final Throwable cause = e.getCause();
				if (cause instanceof InterruptedException) {
					LOGGER.debug("<{}>PlaySilenceRunnable#run() ExecutionException(InterruptedException)", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
					this.mUtteranceProgressListener.onStop(this.mUtteranceId, true);
				} else {
					LOGGER.debug("<{}>PlaySilenceRunnable#run() ExecutionException({})", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), null == cause ? null : cause.getClass().getSimpleName());
					this.mUtteranceProgressListener.onError(this.mUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
				}
			} finally {
				// Clearing mFunction on every path keeps a later stop() from aborting a task that
				// has already ended, and disposeRunnable drops this runnable from the tracking
				// list.
				synchronized (mFunctionSync) {
					mFunction = null;
				}
				disposeRunnable(this); // dispose
				LOGGER.trace("<{}>PlaySilenceRunnable#run() leave", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
			}
		}

	}

	/** Internal runnable for synthesize to file. */
	private final class SynthesizeToFileRunnable implements Runnable {

		private final String mSentence;
		private final String mFilePathName;
		private final UtteranceCallback mUtteranceProgressListener;
		private final String mUtteranceId;

		SynthesizeToFileRunnable(final String sentence, final String filePathName, final String utteranceId, final UtteranceCallback utteranceProgressListener) {
			LOGGER.trace("<{}>SynthesizeToFileRunnable#ctor(sentence:\"{}\", filePathName:{}, utteranceId:\"{}\") enter", Integer.toHexString(hashCode()), sentence, filePathName, utteranceId);
			mSentence = sentence;
			mFilePathName = filePathName;
			mUtteranceId = utteranceId;
			mUtteranceProgressListener = utteranceProgressListener;
			LOGGER.trace("<{}>SynthesizeToFileRunnable#ctor() leave", Integer.toHexString(hashCode()));
		}

		@Override
		public void run() {
			try {
				LOGGER.trace("<{}>SynthesizeToFileRunnable#run() enter", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());

				synchronized (mFunctionSync) {
					// mVoice and mTextToSpeech are read when the runnable runs on the handler
					// thread, not when it was queued, so this uses whatever the init thread has
					// set by then.
					mFunction = new AcapelaTextToSpeechExEngineFunctionSynthesizeToFile(
							mContext, mVoice, mSentence, mFilePathName, mTextToSpeech, TTS_EVENT_CALLBACK_REGISTRATION);
				}
				// blocks until function execution ends
				mFunction.execute();
				this.mUtteranceProgressListener.onDone(this.mUtteranceId);
			} catch (final InterruptedException e) {
				LOGGER.debug("<{}>SynthesizeToFileRunnable#run() InterruptedException", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
				this.mUtteranceProgressListener.onStop(mUtteranceId, true);
			} catch (final ExecutionException e) {
				final Throwable cause = e.getCause();
				if (cause instanceof InterruptedException) {
					LOGGER.debug("<{}>SynthesizeToFileRunnable#run() ExecutionException(InterruptedException)", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
					this.mUtteranceProgressListener.onStop(this.mUtteranceId, true);
				} else if (cause instanceof TextToSpeechExLanguageDataMissingException) {
					LOGGER.debug("<{}>SynthesizeToFileRunnable#run() ExecutionException(TextToSpeechExLanguageDataMissingException)", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
					this.mUtteranceProgressListener.onError(this.mUtteranceId, TextToSpeechExErrorCode.NOT_INSTALLED_YET);
				} else {
					LOGGER.debug("<{}>SynthesizeToFileRunnable#run() ExecutionException({})", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), null == cause ? null : cause.getClass().getSimpleName());
					this.mUtteranceProgressListener.onError(this.mUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
				}
			} finally {
				synchronized (mFunctionSync) {
					mFunction = null;
				}
				disposeRunnable(this); // dispose
				LOGGER.trace("<{}>SynthesizeToFileRunnable#run() leave", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
			}
		}
	}

	/** Internal runnable for speak. */
	private final class SpeakRunnable implements Runnable {

		private final String mSentence;
		private final int mStreamType;
		private final UtteranceCallback mUtteranceProgressListener;
		private final String mUtteranceId;

		SpeakRunnable(final String sentence, final int streamType,
				final String utteranceId,
				final UtteranceCallback utteranceProgressListener) {
			LOGGER.trace("<{}>SpeakRunnable#ctor(sentence:\"{}\", streamType:{}, utteranceId:\"{}\") enter", Integer.toHexString(hashCode()), sentence, streamType, utteranceId);
			this.mSentence = sentence;
			this.mStreamType = streamType;
			this.mUtteranceId = utteranceId;
			this.mUtteranceProgressListener = utteranceProgressListener;
			LOGGER.trace("<{}>SpeakRunnable#ctor() leave", Integer.toHexString(hashCode()));
		}

		@Override
		public void run() {
			// Declared outside the try so the finally block can delete the temporary file on
			// success, stop and error alike.
			File cacheFile = null;
			try {
				LOGGER.trace("<{}>SpeakRunnable#run() enter", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));

				final File cacheDir = mContext.getCacheDir();
				// createTempFile gives a unique name in the app cache dir, made from the class
				// name and a .wav suffix; an IOException here is reported as OUTPUT.
				cacheFile = File.createTempFile(AcapelaTextToSpeechExEngine.class.getSimpleName(), ".wav", cacheDir);

				// Execute Synthesize to File first...
				synchronized (mFunctionSync) {
					// Speaking has two phases, synthesis into the temp file and then playback, and
					// mFunction is replaced between them so stop() aborts whichever phase is
					// current; an abort during synthesis throws, so playback is never reached.
					mFunction = new AcapelaTextToSpeechExEngineFunctionSynthesizeToFile(mContext, mVoice, mSentence, cacheFile.getAbsolutePath(), mTextToSpeech, TTS_EVENT_CALLBACK_REGISTRATION);
				}
				// blocks until function execution ends
				mFunction.execute();

				// The synthesized audio is cached into the file, then played back
				synchronized (mFunctionSync) {
					// The volume ratio is looked up by the voice's locale and the same value is
					// passed for both volume arguments.
					mFunction = new AudioPlaybackTask(mContext, cacheFile.getAbsolutePath(), mStreamType,
							mMediaPlayerVolumes.get(mVoice.getLocale()), mMediaPlayerVolumes.get(mVoice.getLocale()));
				}
				// blocks until function execution ends
				mFunction.execute();
				// onDone fires only after playback has also finished, not when synthesis ends.
				mUtteranceProgressListener.onDone(mUtteranceId);
			} catch (final InterruptedException e) {
				LOGGER.debug("<{}>SpeakRunnable#run() InterruptedException", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
				this.mUtteranceProgressListener.onStop(mUtteranceId, true);
			} catch (final IOException e) {
				LOGGER.debug("<{}>SpeakRunnable#run() IOException", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
				this.mUtteranceProgressListener.onError(this.mUtteranceId, TextToSpeechExErrorCode.OUTPUT);
			} catch (final ExecutionException e) {
				final Throwable cause = e.getCause();
				if (cause instanceof InterruptedException) {
					LOGGER.debug("<{}>SpeakRunnable#run() ExecutionException(InterruptedException)", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
					this.mUtteranceProgressListener.onStop(this.mUtteranceId, true);
				} else if (cause instanceof TextToSpeechExLanguageDataMissingException) {
					LOGGER.debug("<{}>SpeakRunnable#run() ExecutionException(TextToSpeechExLanguageDataMissingException)", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
					this.mUtteranceProgressListener.onError(this.mUtteranceId, TextToSpeechExErrorCode.NOT_INSTALLED_YET);
				} else {
					LOGGER.debug("<{}>SpeakRunnable#run() ExecutionException({})", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), null == cause ? null : cause.getClass().getSimpleName());
					this.mUtteranceProgressListener.onError(this.mUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
				}
			} finally {
				synchronized (mFunctionSync) {
					mFunction = null;
				}
				// The temp file is removed whatever the outcome; a failed delete is only logged
				// and does not change the reported result.
				if (null != cacheFile && !cacheFile.delete()) {
					LOGGER.debug("<{}>SpeakRunnable#run() cacheFile.delete() failed", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
				}
				disposeRunnable(this); // dispose
				LOGGER.trace("<{}>SpeakRunnable#run() leave", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
			}
		}

	}

	/** Logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(AcapelaTextToSpeechExEngine.class.getSimpleName());
	/** Runnables to track task queuing. */
	private final List<Runnable> mQueueingRunnables = new ArrayList<>();
	/** TextToSpeech volumes for MediaPlayer. */
	private final LocaleRatioMapper mMediaPlayerVolumes = new AcapelaTextToSpeechExEngineMediaPlayerVolumes();
	/** Context. */
	private final Context mContext;
	/** Callback for TTSEvents. */
	private static final TtsEventCallbackRegistrationImpl TTS_EVENT_CALLBACK_REGISTRATION = new TtsEventCallbackRegistrationImpl();
	/** Voice. */
	private VoiceDescriptor mVoice;
	/** TextToSpeech. */
	private acattsandroid mTextToSpeech;
	/** TextToSpeech lock. */
	private final Object mTextToSpeechSync = new Object();
	/** Set by {@link #shutdown()}; guarded by {@link #mTextToSpeechSync}. */
	private boolean mShutdownRequested;
	/** Function to be executed by {@link #mHandlerThreadForQueueing}. */
	private AbortableTask mFunction;
	/** Function to be executed by {@link #mHandlerThreadForQueueing} lock. */
	private final Object mFunctionSync = new Object();
	/** Thread to execute {@link #mQueueingRunnables}. */
	private final TextToSpeechExHandlerThread mHandlerThreadForQueueing = new TextToSpeechExHandlerThread(getClass().getName());

	static {
		// Runs once when the class is initialized, so the native library is loaded before any
		// instance can create an acattsandroid.
		LOGGER.trace("static ctor() enter");
		// loads libacattsandroid.so
		System.loadLibrary("acattsandroid");
		LOGGER.trace("static ctor() leave");
	}

	/**
	 * ctor.
	 * @param context for acattsandroid.
	 * @param language passed to the base engine.
	 * @param region passed to the base engine.
	 * @param voiceName passed to the base engine.
	 * @param variant passed to the base engine.
	 * @param highQualityRequested not used by this engine.
	 * @param onInitListener notified on the main thread whether initialization succeeded.
	 */
	public AcapelaTextToSpeechExEngine(final Context context, final String language, final String region, final String voiceName, final String variant, final boolean highQualityRequested, final TextToSpeechExEngine.StateListener onInitListener) throws TextToSpeechExLanguageDataMissingException {
		super(context, language, region, voiceName, variant);
		mContext = context;
		// The handler thread is started before anything else, because queueRunnable posts to its
		// handler and requests may arrive before init completes.
		mHandlerThreadForQueueing.start(); // start HandlerThread

		try {
			LOGGER.trace("<{}>ctor({}) enter", Integer.toHexString(hashCode()), voiceName);

			// Initialize the engine on a worker thread and report the result on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The constructor returns before this runs, so requests queued early run
					// whenever the handler thread reaches them, using whatever engine and voice
					// exist at that point.
					LOGGER.trace("<{}>ctor({}) run enter", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), voiceName);
					synchronized (mTextToSpeechSync) {
						// If shutdown() has already taken the lock and set the flag, no engine is
						// created, and the init listener is never notified because the return
						// skips the post below.
						if (mShutdownRequested) {
							return;
						}
						mTextToSpeech = new acattsandroid(context, new TtsEventsCallbackImpl(), null);
						mTextToSpeech.setLog(true); // enable
						// Acapela license user, password and key
						mTextToSpeech.setLicense(0L, 0L, "YOUR_ACAPELA_LICENSE");
						// Voices are listed from the base class's data dir using the engine just
						// created.
						final List<VoiceDescriptor> voices = getVoices(getDataDir(), mTextToSpeech);
						// The first listed voice is used; with no voices mVoice stays null and the
						// listener is told the engine is unavailable.
						if (voices.size() > 0) {
							mVoice = voices.get(0); // 1st choice
						}
						LOGGER.trace("<{}>ctor() run Acapela TTS version:{}", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), mTextToSpeech.getVersion());
					}
					// notify the listener on the main thread
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							LOGGER.trace("<{}>ctor({}) run run enter", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), voiceName);
							synchronized (mTextToSpeechSync) {
								// Availability is true only when both the engine and a voice
								// exist; reading them under the lock keeps this consistent with
								// the init thread.
								onInitListener.onAvailabilityChanged(null != mTextToSpeech && null != mVoice);
							}
							LOGGER.trace("<{}>ctor({}) run run leave", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), voiceName);
						}
					});
					LOGGER.trace("<{}>ctor() run leave", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
				}
			}).start();
		} finally {
			LOGGER.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
		}
	}

	@Override
	public EngineType getEngineType() {
		return EngineType.ACAPELA;
	}

	@Override
	public void shutdown() {
		LOGGER.trace("<{}>shutdown() enter", Integer.toHexString(hashCode()));

		// stop() first drops queued work and aborts the running task, so the join below waits only
		// for the current runnable to wind down.
		stop();
		mHandlerThreadForQueueing.quit();
		try {
			// Joining before the native shutdown keeps the engine alive until the handler thread
			// no longer runs a task that uses it.
			mHandlerThreadForQueueing.join();
		} catch (final InterruptedException e) {
			LOGGER.debug("<{}>shutdown() HandlerThread join interrupted", Integer.toHexString(hashCode()));
		} finally {
			// The native engine is shut down in finally so it is released even if the join is
			// interrupted; if the init thread has not created it yet, it is not created later.
			synchronized (mTextToSpeechSync) {
				// Setting the flag under the same lock as the init thread means either the engine
				// already exists and is shut down here, or it will never be created.
				mShutdownRequested = true;
				if (null != mTextToSpeech) {
					// A nonzero result from the native shutdown is only logged and does not stop
					// shutdown() from returning.
					final int shutdown = mTextToSpeech.shutdown();
					if (0 != shutdown) {
						LOGGER.debug("<{}>shutdown() acattsandroid#shutdown() error:{}", Integer.toHexString(hashCode()), shutdown);
					}
				}
			}
		}
		LOGGER.trace("<{}>shutdown() leave", Integer.toHexString(hashCode()));
	}

	public void startPlaySilence(final long duration,
			final String utteranceId,
			final UtteranceCallback utteranceProgressListener) {
		LOGGER.trace("<{}>startPlaySilence(duration:{}, utteranceId:\"{}\") leave", Integer.toHexString(hashCode()), duration, utteranceId);

		// A negative duration fails with IllegalArgumentException before anything is queued; zero
		// is accepted.
		Preconditions.checkArgument(0L <= duration);

		// enqueue
		queueRunnable(new PlaySilenceRunnable(duration, utteranceId, utteranceProgressListener));

		LOGGER.trace("<{}>startPlaySilence() leave", Integer.toHexString(hashCode()));
	}

	@Override
	public void startSpeak(final String sentence,
			final TextToSpeechExSpeakParam param,
			final int streamType, final String utteranceId,
			final UtteranceCallback utteranceProgressListener) {
		// The speak runs later on the handler thread; the outcome reaches
		// utteranceProgressListener, not the caller of this method.
		LOGGER.trace("<{}>startSpeak(sentence:\"{}\", streamType:{}, utteranceId:\"{}\") enter", Integer.toHexString(hashCode()), sentence, streamType, utteranceId);

		// enqueue
		queueRunnable(new SpeakRunnable(sentence, streamType, utteranceId, utteranceProgressListener));
		LOGGER.trace("<{}>startSpeak() leave", Integer.toHexString(hashCode()));
	}

	@Override
	public void startSynthesizeToFile(final String sentence,
			final TextToSpeechExSpeakParam param, final String filePathName,
			final String utteranceId,
			final UtteranceCallback utteranceProgressListener) {
		// Queued behind any earlier request, so the file is written only after those requests have
		// finished or been stopped.
		LOGGER.trace("<{}>startSynthesizeToFile(sentence:\"{}\", filePathName:{}, utteranceId:\"{}\") enter", Integer.toHexString(hashCode()), sentence, filePathName, utteranceId);

		// enqueue
		queueRunnable(new SynthesizeToFileRunnable(sentence, filePathName, utteranceId, utteranceProgressListener));
		LOGGER.trace("<{}>startSynthesizeToFile() leave", Integer.toHexString(hashCode()));
	}

	/** Cancel all operations currently in progress.*/
	@Override
	public void stop() {
		LOGGER.trace("<{}>stop() enter", Integer.toHexString(hashCode()));

		// 1) remove Runnables from the queue
		synchronized (mQueueingRunnables) {
			// Each tracked runnable is removed from the handler; one that is already running stays
			// unaffected by removeCallbacks and is handled by the abort below.
			final Iterator<Runnable> it = mQueueingRunnables.iterator();
			while (it.hasNext()) {
				final Runnable runnable = it.next();
				// remove runnable from queue
				LOGGER.trace("<{}>stop() removeCallbacks()", Integer.toHexString(hashCode()));
				mHandlerThreadForQueueing.getHandler().removeCallbacks(runnable);
			}
			// After clearing, a running runnable's own disposeRunnable finds nothing to remove,
			// which is harmless.
			mQueueingRunnables.clear();
		}

		// 2) abort currently running function
		synchronized (mFunctionSync) {
			// mFunction is null between tasks or when nothing runs, so there may be nothing to
			// abort.
			if (null != mFunction) {
				LOGGER.trace("<{}>stop() mFunction.abort()", Integer.toHexString(hashCode()));
				mFunction.abort();
			}
		}
		LOGGER.trace("<{}>stop() leave", Integer.toHexString(hashCode()));
	}

	/**
	 * Get the {@link VoiceDescriptor} available in local device.
	 * @param dataDir data dir under which Acapela data are stored.
	 * @param textToSpeech engine to query.
	 * @return list of {@link VoiceDescriptor}.
	 */
	private static List<VoiceDescriptor> getVoices(final File dataDir, final acattsandroid textToSpeech) {
		LOGGER.trace("getVoices(\"{}\") enter", dataDir);

		final List<VoiceDescriptor> ret = new ArrayList<VoiceDescriptor>();

		// Only the single data dir is searched, passed as a one-element vocs array.
		final String[] vocs = new String[] { dataDir.getAbsolutePath() };
		for (final String nativeVoice : textToSpeech.getVoicesList(vocs)) {
			final Map<String, String> attrs = textToSpeech.getVoiceInfo(nativeVoice);
			final Map<String, String> voiceInfo = new HashMap<String, String>();
			// A null info map yields a voice with an empty attribute map; otherwise every entry is
			// copied into a new HashMap.
			if (null != attrs) {
				for (final Map.Entry<String, String> attr : attrs.entrySet()) {
					voiceInfo.put(attr.getKey(), attr.getValue());
				}
			}
			// Voices are returned in the order the engine lists them, which decides the first
			// choice the constructor makes.
			final VoiceDescriptor voice = new AcapelaTextToSpeechExVoice(nativeVoice, voiceInfo);
			LOGGER.trace("getVoices() TextToSpeechExVoice id:{} name:{} locale:{}", voice.getId(), voice.getName(), voice.getLocale());

			ret.add(voice);
		}
		LOGGER.trace("getVoices() leave count:{}", ret.size());
		return ret;
	}

	/**
	 * Enqueue specified {@link Runnable}.
	 * @param runnable executed by {@link #mHandlerThreadForQueueing}.
	 */
	private void queueRunnable(final Runnable runnable) {
		// enqueue
		synchronized (mQueueingRunnables) {
			// The runnable is tracked before it is posted so stop() can find it in the list and
			// remove it from the handler.
			mQueueingRunnables.add(runnable);
		}
		// execute
		mHandlerThreadForQueueing.getHandler().post(runnable);
	}

	/**
	 * Dispose specified {@link Runnable} from {@link #mQueueingRunnables}.
	 * @param runnable being disposed.
	 */
	private void disposeRunnable(final Runnable runnable) {
		// dispose
		synchronized (mQueueingRunnables) {
			// The runnable classes do not override equals, so this removes the exact instance that
			// was queued.
			mQueueingRunnables.remove(runnable);
		}
	}
}
