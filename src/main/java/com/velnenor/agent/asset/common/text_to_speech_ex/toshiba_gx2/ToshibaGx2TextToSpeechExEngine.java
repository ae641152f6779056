/*
 * Turns sentences into speech, or into a file, with a native TTS engine, and runs each request one
 * at a time on a private background thread. The constructor loads voice data settings, builds or
 * accepts a TtsEngine, sets its user dictionaries and posts the availability result to the main
 * thread. The start methods wrap each request in a runnable, record it in mQueueingRunnables and
 * post it to the queueing handler. While running, each runnable stores the task it is executing in
 * mFunction under mFunctionSync so that stop() can abort it, and it reports done, stopped or error
 * to its callback. shutdown() stops all work, ends the thread and then disposes the engine.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_gx2;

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
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSynthesisException;
import com.velnenor.agent.asset.common.text_to_speech_ex.UtteranceCallback;
import com.velnenor.agent.tts.a.TtsEngine;
import com.velnenor.agent.tts.a.TtsSynthesizer;
import com.velnenor.agent.tts.toshiba_gx2.ToshibaGx2TtsEngineFactory;
import com.velnenor.agent.tts.toshiba_gx2.ToshibaGx2TtsPackageMarker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TextToSpeechExEngine implementation for Toshiba GX2.
 */
public class ToshibaGx2TextToSpeechExEngine extends TextToSpeechExEngineBase {
  
  /**
   * File name of the local user dictionary, placed under getLocalUserDataDir() by
   * getLocalUserDictionaryPath().
   */
  private static final String LOCAL_USERLEX_DIC_FILE_NAME = "userlex-local.udc";
  
  private static final Logger LOGGER = LoggerFactory.getLogger(ToshibaGx2TextToSpeechExEngine.class);
  
  /**
   * Created or injected once in the constructor and disposed only in shutdown(), after the
   * queueing thread has ended.
   */
  private final TtsEngine mTtsEngine;
  /**
   * One synthesizer taken from mTtsEngine and handed to every SynthesisTask, so synthesis requests
   * share it in queue order.
   */
  private final TtsSynthesizer mTtsSynthesizer;
  /**
   * Read only in the constructor to pick dictionary files; each synthesis request reloads the
   * settings instead of reusing this copy.
   */
  private final VoiceDataSettings mDataSettings;
  
  private final Context mContext;
  private final boolean mDefaultEndingSilence;
  
  /**
   * Single worker thread, so queued runnables run one after another in the order they were posted.
   */
  private final HandlerThread mHandlerThreadForQueueing;
  private final Handler mHandlerForQueueing;
  /**
   * Runnables that have been posted but have not yet finished; stop() uses it to withdraw them
   * from the handler. Guarded by its own monitor.
   */
  private final List<Runnable> mQueueingRunnables;
  
  /**
   * Lock shared by the queueing thread, which writes mFunction, and callers of stop(), which read
   * it to abort the task.
   */
  private final Object mFunctionSync;
  /**
   * Task the queueing thread is executing right now, or null between tasks.
   */
  private AbortableTask mFunction;
  
  /**
   * Constructor.
   * @param context context.
   * @param language language.
   * @param region region.
   * @param voiceName voice name.
   * @param engineDirPath engine directory path.
   * @param defaultEndingSilence passed to every synthesis task.
   * @param stateListener notified on the main thread whether the engine became available.
   * @throws TextToSpeechExLanguageDataMissingException if the engine could not be set up.
   */
  public ToshibaGx2TextToSpeechExEngine(Context context,
      String language,
      String region,
      String voiceName,
      String engineDirPath,
      boolean defaultEndingSilence,
      final TextToSpeechExEngine.StateListener stateListener)
      throws TextToSpeechExLanguageDataMissingException {
    // A null engine makes the other constructor build the real engine from the first dictionary
    // set.
    this(context, language, region, voiceName, engineDirPath, defaultEndingSilence, stateListener,
        null);
  }
  
  /**
   * Constructor.
   * @param context context.
   * @param language language.
   * @param region region.
   * @param voiceName voice name.
   * @param engineDirPath engine directory path.
   * @param defaultEndingSilence passed to every synthesis task.
   * @param stateListener notified on the main thread whether the engine became available.
   * @param engine TtsEngine to use. null accepted (means using real TtsEngine).
   * @throws TextToSpeechExLanguageDataMissingException if the engine could not be set up.
   */
  protected ToshibaGx2TextToSpeechExEngine(Context context,
      String language,
      String region,
      String voiceName,
      String engineDirPath,
      boolean defaultEndingSilence,
      final TextToSpeechExEngine.StateListener stateListener,
      TtsEngine engine) throws TextToSpeechExLanguageDataMissingException {
    super(context, language, region, voiceName, engineDirPath);
    // Stays false unless every setup step below succeeds, so the finally block reports false when
    // any of them throws.
    final AtomicBoolean isAvailable = new AtomicBoolean(false); 
    try {
      LOGGER.trace("<{}>ctor(\"{}\" defaultEndingSilence:{}) enter",
          Integer.toHexString(this.hashCode()), voiceName, defaultEndingSilence);
      mContext = context;
      mDefaultEndingSilence = defaultEndingSilence;
      
      mQueueingRunnables = new ArrayList<Runnable>();
      mFunctionSync = new Object();
      
      // The thread must be started before getLooper() can return a looper for the handler.
      mHandlerThreadForQueueing =
          new HandlerThread(this.getClass().getName());
      mHandlerThreadForQueueing.start();
      mHandlerForQueueing = new Handler(mHandlerThreadForQueueing.getLooper());
      
      // Set before VoiceDataSettings.load(this), which is given this engine.
      setEnginePackageName(ToshibaGx2TtsPackageMarker.class.getPackage().getName());
      mDataSettings = VoiceDataSettings.load(this);
      final VoiceDataSettings.DicSet[] allDicSets = mDataSettings.getDicSets();
      // An injected engine skips the factory; otherwise the two files of the first dictionary set
      // configure a new engine.
      if (engine != null) {
        mTtsEngine = engine;
      } else {
        mTtsEngine = ToshibaGx2TtsEngineFactory
            .getInstance().create(
                new ToshibaGx2TtsEngineFactory.ToshibaGx2TtsEngineConfig(
                    allDicSets[0].getFirstFile(), allDicSets[0].getSecondFile()));
      }
      // Only the first user dictionary set is applied, and it is applied to an injected engine as
      // well.
      mTtsEngine.setUserDictionaries(Arrays.asList(mDataSettings.getUserDictSets()[0].getFiles()));
      mTtsSynthesizer = mTtsEngine.getSynthesizer();
      isAvailable.set(true);
    } finally {
      // Availability is reported on the main thread, also when setup failed
      new Handler(Looper.getMainLooper()).post(new Runnable() {  
        @Override
        public void run() {
          stateListener.onAvailabilityChanged(isAvailable.get()); 
        }
      });
      LOGGER.trace("<{}>ctor() leave", Integer.toHexString(this.hashCode()));
    }
  }
  
  /**
   * Called from each runnable's finally block so that stop() no longer tries to withdraw a
   * finished runnable.
   */
  private void disposeRunnable(Runnable runnable) {
    synchronized (mQueueingRunnables) {
      mQueueingRunnables.remove(runnable);
    }
  }

  /**
   * Adding to the list before posting means a fast runnable cannot call disposeRunnable before it
   * is added, which would leave a stale entry.
   */
  private void queueRunnable(Runnable runnable) {
    synchronized (mQueueingRunnables) {
      mQueueingRunnables.add(runnable);
    }
    mHandlerForQueueing.post(runnable);
  }
  
  @Override
  public EngineType getEngineType() {
    return EngineType.TOSHIBA_GX2;
  }
  
  /**
   * Creates the data directory when it is missing and returns null if it cannot be created or
   * access is denied, for example giving "<local user data dir>/userlex-local.udc".
   */
  @Override
  public String getLocalUserDictionaryPath() {
    final File engineDir = getLocalUserDataDir();
    try {
      if (!engineDir.exists()) {
        if (!engineDir.mkdirs()) {
          return null;
        }
      }
      return new File(engineDir, LOCAL_USERLEX_DIC_FILE_NAME).getAbsolutePath();
    } catch (SecurityException e) {
      return null;
    }
  }

  /**
   * Order matters: stop() drops pending runnables and aborts the running one, join() waits for
   * that runnable to leave, and only then is the engine disposed, so no task is still using it.
   */
  @Override
  public void shutdown() {
    LOGGER.trace("<{}>shutdown() enter", Integer.toHexString(this.hashCode()));
    this.stop();
    
    mHandlerThreadForQueueing.quit();
    try {
      mHandlerThreadForQueueing.join();
    } catch (InterruptedException e) {
      LOGGER.debug("<{}>shutdown() HandlerThread join interrupted",
          Integer.toHexString(this.hashCode()));
    }
    mTtsEngine.dispose();
    LOGGER.trace("<{}>shutdown() leave", Integer.toHexString(this.hashCode()));
  }
  
  /**
   * Not an override, so only callers holding this concrete type can queue silence. A negative
   * duration throws IllegalArgumentException, while zero is accepted.
   */
  public void startPlaySilence(long duration, String utteranceId,
      UtteranceCallback utteranceProgressListener) {
    LOGGER.trace("<{}>startPlaySilence(duration:{}, utteranceId:\"{}\") leave",
        Integer.toHexString(this.hashCode()),
        duration,
        utteranceId);
    Preconditions.checkArgument(0 <= duration);

    queueRunnable(new PlaySilenceRunnable(duration, utteranceId, utteranceProgressListener));
    LOGGER.trace("<{}>startPlaySilence() leave", Integer.toHexString(this.hashCode()));
  }

  @Override
  public void startSpeak(String sentence,
      TextToSpeechExSpeakParam param,
      int streamType,
      String utteranceId,
      UtteranceCallback utteranceProgressListener) {
    LOGGER.trace("<{}>startSpeak(sentence:\"{}\", streamType:{}, utteranceId:\"{}\") enter",
        Integer.toHexString(this.hashCode()),
        sentence,
        streamType,
        utteranceId);

    // Returns at once; the request runs later on the queueing thread, after every earlier request,
    // and its callback is invoked from that thread.
    queueRunnable(new SpeakRunnable(sentence, param, streamType, utteranceId,
        utteranceProgressListener));
    
    LOGGER.trace("<{}>startSpeak() leave", Integer.toHexString(this.hashCode()));
  }

  @Override
  public void startSynthesizeToFile(String sentence, TextToSpeechExSpeakParam param,
      String filePathName, String utteranceId,
      UtteranceCallback utteranceProgressListener) {
    LOGGER.trace(
        "<{}>startSynthesizeToFile(sentence:\"{}\", filePathName:\"{}\", utteranceId:\"{}\") enter",
        Integer.toHexString(this.hashCode()),
        sentence,
        filePathName,
        utteranceId);

    queueRunnable(new SynthesizeToFileRunnable(sentence, param, filePathName, utteranceId,
        utteranceProgressListener));
    
    LOGGER.trace("<{}>startSynthesizeToFile() leave", Integer.toHexString(this.hashCode()));
  }

  /**
   * Pending runnables are removed before they start and get no callback at all. The running one
   * cannot be removed from the handler, so its task is aborted through mFunction instead.
   */
  @Override
  public void stop() {
    LOGGER.trace("<{}>stop() enter", Integer.toHexString(this.hashCode()));

    // Cancell all queued Runnables (except current one)
    synchronized (mQueueingRunnables) {
      for (Runnable r : mQueueingRunnables) {
        LOGGER.trace("<{}>stop() removeCallbacks()", Integer.toHexString(this.hashCode()));
        mHandlerForQueueing.removeCallbacks(r);
      }
      mQueueingRunnables.clear();
    }

    // Cancell the current Runnable
    synchronized (mFunctionSync) {
      if (null != mFunction) {
        LOGGER.trace("<{}>stop() mFunction.abort()", Integer.toHexString(this.hashCode()));
        mFunction.abort();
      }
    }
    LOGGER.trace("<{}>stop() leave", Integer.toHexString(this.hashCode()));
  }
  
  /**
   * Queued request that waits for a duration through a SleepTask, with no audio output.
   */
  private final class PlaySilenceRunnable implements Runnable {
    private final long mDuration;
    private final String mUtteranceId;
    private final UtteranceCallback mUtteranceProgressListener;
    
    PlaySilenceRunnable(long duration, String utteranceId,
        UtteranceCallback utteranceProgressListener) {
      LOGGER.trace("<{}>PlaySilenceRunnable#ctor(duration:{}, utteranceId:\"{}\") leave",
          Integer.toHexString(this.hashCode()), duration, utteranceId);
      mDuration = duration;
      mUtteranceId = utteranceId;
      mUtteranceProgressListener = utteranceProgressListener;
      LOGGER.trace("<{}>PlaySilenceRunnable#ctor() leave", Integer.toHexString(this.hashCode()));
    }
    /**
     * An InterruptedException, or an ExecutionException caused by one, counts as a stop; any other
     * ExecutionException is reported as GENERIC_OPERATION.
     */
    private void handleException(Exception e) {
      final Throwable cause = e == null ? null : e.getCause();
      LOGGER.debug("<{}>PlaySilenceRunnable#handleException(e:\"{}\" cause:\"{}\")",
          Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()), e, cause);
      if (e instanceof InterruptedException) {
        mUtteranceProgressListener.onStop(mUtteranceId, true);
      } else if (e instanceof ExecutionException) {
        if (cause instanceof InterruptedException) {
          mUtteranceProgressListener.onStop(mUtteranceId, true);
        } else {
          mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
        }
      }
    } 
    @Override
    public void run() {
      try {
        LOGGER.trace("<{}>PlaySilenceRunnable#run() enter",
            Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()));
        synchronized (mFunctionSync) {
          // The task is published under the lock before it executes, so a concurrent stop() can
          // abort it.
          mFunction = new SleepTask(mDuration);
        }
        mFunction.execute();
        
        // Reached only when the sleep completes normally.
        mUtteranceProgressListener.onDone(mUtteranceId);
        
      } catch (InterruptedException | ExecutionException e) {
        handleException(e);

      } finally {
        // Cleared in every case, so a later stop() does not abort a task that has already
        // finished.
        synchronized (mFunctionSync) {
          mFunction = null;
        }
        disposeRunnable(this);
        LOGGER.trace("<{}>PlaySilenceRunnable#run() leave",
            Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()));
      }
    }
  }
  
  /**
   * Queued request that synthesizes into a temporary WAVE file and then plays that file.
   */
  private final class SpeakRunnable implements Runnable {
    private final String mSentence;
    private final TextToSpeechExSpeakParam speakParam;
    private final int mStreamType;
    private final String mUtteranceId;
    private final UtteranceCallback mUtteranceProgressListener;
    
    SpeakRunnable(String sentence, TextToSpeechExSpeakParam param, int streamType, String utteranceId,
        UtteranceCallback utteranceProgressListener) {
      LOGGER.trace("<{}>SpeakRunnable#ctor(sentence:\"{}\", streamType:{}, utteranceId:\"{}\") enter",
        Integer.toHexString(this.hashCode()),
        sentence,
        streamType,
        utteranceId);
      mSentence = sentence;
      speakParam = param;
      mStreamType = streamType;
      mUtteranceId = utteranceId;
      mUtteranceProgressListener = utteranceProgressListener;
      LOGGER.trace("<{}>SpeakRunnable#ctor() leave",
          Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()));
    }
    
    /**
     * Exceptions thrown directly and the causes of ExecutionException map to callbacks the same
     * way: interruption means stop, missing language data means NOT_INSTALLED_YET, IOException
     * means OUTPUT, a synthesis failure means SYNTHESIS and anything else wrapped means
     * GENERIC_OPERATION.
     */
    private void handleException(Exception e) {
      final Throwable cause = e == null ? null : e.getCause();
      LOGGER.debug("<{}>SpeakRunnable#handleException(e:\"{}\" cause:\"{}\")",
          Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()), e, cause);
      if (e instanceof InterruptedException) {
        mUtteranceProgressListener.onStop(mUtteranceId, true);
      } else if (e instanceof TextToSpeechExLanguageDataMissingException) {
        mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.NOT_INSTALLED_YET);
      } else if (e instanceof IOException) {
        mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.OUTPUT);
      } else if (e instanceof ExecutionException) {
        if (cause instanceof InterruptedException) {
          mUtteranceProgressListener.onStop(mUtteranceId, true);
        } else if (cause instanceof TextToSpeechExSynthesisException) {
          mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.SYNTHESIS);
        } else if (cause instanceof IOException) {
          mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.OUTPUT);
        } else {
          mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
        }
      }
    } 
    @Override
    public void run() {
      // Stays null until the temp file exists, so the finally block deletes only a file that was
      // actually created.
      File cacheFile = null;
      try {
        LOGGER.trace("<{}>SpeakRunnable#run() enter",
            Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()));
        final File cacheDir = mContext.getCacheDir();
        // Unique file in the app cache directory, named with the class simple name as prefix and
        // ".wav" as suffix; a failure here surfaces as IOException and is reported as OUTPUT.
        cacheFile = File.createTempFile(ToshibaGx2TextToSpeechExEngine.class.getSimpleName(),
            ".wav", cacheDir);
        
        // Synthesis: to TEMP WAVE FILE
        synchronized (mFunctionSync) {
          // Settings are reloaded for every request, and the engine's default ending silence flag
          // is passed to every synthesis.
          mFunction = new SynthesisTask(mTtsSynthesizer, VoiceDataSettings.load(ToshibaGx2TextToSpeechExEngine.this), 
              mSentence, cacheFile.getAbsolutePath(), speakParam, mDefaultEndingSilence);
        }
        mFunction.execute();

        // Playback from TEMP WAVE FILE
        synchronized (mFunctionSync) {
          // The second phase replaces mFunction, so a stop() during playback aborts the playback
          // task rather than the finished synthesis.
          mFunction = new AudioPlaybackTask(mContext, cacheFile.getAbsolutePath(), mStreamType, 1.0f, 1.0f);
        }
        mFunction.execute();
        
        // Reported only after both synthesis and playback return normally.
        mUtteranceProgressListener.onDone(mUtteranceId);
        
      } catch (InterruptedException | TextToSpeechExLanguageDataMissingException | IOException
          | ExecutionException e) {
        handleException(e);
        
      } finally {
        synchronized (mFunctionSync) {
          mFunction = null;
        }
        // The temp file is removed whether the request succeeded, failed or was aborted; a failed
        // delete is only logged.
        if (null != cacheFile) {
          if (!cacheFile.delete()) {
            LOGGER.debug("<{}>SpeakRunnable#run() cacheFile.delete() failed",
                Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()));
          }
        }
        disposeRunnable(this);
        LOGGER.trace("<{}>SpeakRunnable#run() leave",
            Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()));
      }
    }
  }
  
  /**
   * Queued request that synthesizes straight into the caller's path with no temp file and no
   * playback.
   */
  private final class SynthesizeToFileRunnable implements Runnable {
    private final String mSentence;
    private final TextToSpeechExSpeakParam speakParam;
    private final String mFilePathName;
    private final String mUtteranceId;
    private final UtteranceCallback mUtteranceProgressListener;
    
    SynthesizeToFileRunnable(String sentence, TextToSpeechExSpeakParam param, String filePathName,
        String utteranceId, UtteranceCallback utteranceProgressListener) {
      LOGGER.trace("<{}>SynthesizeToFileRunnable#ctor(sentence:\"{}\", filePathName:\"{}\", utteranceId:\"{}\") enter",
          Integer.toHexString(this.hashCode()), sentence, filePathName, utteranceId);
      mSentence = sentence;
      speakParam = param;
      mFilePathName = filePathName;
      mUtteranceId = utteranceId;
      mUtteranceProgressListener = utteranceProgressListener;
      LOGGER.trace("<{}>SynthesizeToFileRunnable#ctor() leave",
          Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()));
    }
    
    /**
     * Unlike SpeakRunnable, there is no OUTPUT mapping here, so an IOException wrapped in an
     * ExecutionException is reported as GENERIC_OPERATION.
     */
    private void handleException(Exception e) {
      final Throwable cause = e == null ? null : e.getCause();
      LOGGER.debug("<{}>SynthesizeToFileRunnable#handleException(e:\"{}\" cause:\"{}\")",
          Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()), e, cause);
      if (e instanceof InterruptedException) {
        mUtteranceProgressListener.onStop(mUtteranceId, true);
      } else if (e instanceof TextToSpeechExLanguageDataMissingException) {
        mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.NOT_INSTALLED_YET);
      } else if (e instanceof ExecutionException) {
        if (cause instanceof InterruptedException) {
          mUtteranceProgressListener.onStop(mUtteranceId, true);
        } else if (cause instanceof TextToSpeechExSynthesisException) {
          mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.SYNTHESIS);
        } else {
          mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
        }
      }
    } 
    @Override
    public void run() {
      try {
        LOGGER.trace("<{}>SynthesizeToFileRunnable#run() enter",
            Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()));

        // Synthesis: target path
        synchronized (mFunctionSync) {
          // Writes directly to mFilePathName, so an aborted or failed synthesis may leave that
          // file as the task left it; nothing here deletes it.
          mFunction = new SynthesisTask(mTtsSynthesizer, VoiceDataSettings.load(ToshibaGx2TextToSpeechExEngine.this),
              mSentence, mFilePathName, speakParam, mDefaultEndingSilence);
        }
        mFunction.execute();
        
        // Reached only when synthesis returns normally.
        mUtteranceProgressListener.onDone(mUtteranceId);
      } catch (InterruptedException | TextToSpeechExLanguageDataMissingException | ExecutionException e) {
        handleException(e);

      } finally {
        synchronized (mFunctionSync) {
          mFunction = null;
        }
        disposeRunnable(this);
        LOGGER.trace("<{}>SynthesizeToFileRunnable#run() leave",
            Integer.toHexString(ToshibaGx2TextToSpeechExEngine.this.hashCode()));
      }
    }
  }

}
