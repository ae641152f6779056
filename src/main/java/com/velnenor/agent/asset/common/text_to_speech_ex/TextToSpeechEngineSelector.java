package com.velnenor.agent.asset.common.text_to_speech_ex;

import android.content.Context;
import android.os.Handler;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selects a Text-to-Speech engine and passes speak, synthesize and stop requests to it.
 * Engines are composed asynchronously on a worker thread and the selection result is
 * reported to an {@link EngineSelectionListener} on the main thread.
 * 
 * <ol>
 * <li>About "Select" :
 *  <ul><li>A null voice name releases the current engine.</li>
 *  	<li>The voice name of the selected engine only notifies completion; the voice name of 
 *  	the engine being composed has no effect.</li>
 *  	<li>Any other voice name releases the selected engine or aborts the ongoing 
 *  	composition and composes a new engine.</li>
 *  </ul> </li>
 * <li>About "Speak" :
 *  <ul><li>If there are no active engine, it throws an exception</li>
 *  	<li>If selection is in progress, it throws an exception</li>
 *  	<li>Otherwise, it pass through the operation and return.</li>
 *  </ul> </li>
 * <li>About "Close" :
 *  <ul><li>The ongoing composition is aborted and the engine is shut down.</li>
 *  </ul> </li>
 * </ol>
 */
public class TextToSpeechEngineSelector implements Closeable
{
	/**
	 * Callback for engine selection.
	 */
	public static interface EngineSelectionListener
	{
		/**
		 * Notified by {@link TextToSpeechEngineSelector} when the engine selection has completed.
		 * @param aFallback true if the selected engine is preloaded.
		 */
		void onSelectEngineCompleted(boolean aFallback);

		/**
		 * Notified by {@link TextToSpeechEngineSelector} when the engine selection has failed.
		 */
		void onSelectEngineFailed();
	}
	
	/**
	 * Root directory path of engine's data files.
	 */
	private final String mDataRootDirName;
	
	/**
	 * Root directory path of engine's user data files.
	 */
	private final String mUserDataRootDirName;
	
	private final boolean mDefaultEndingSilence;
	
	private final Context mContext;
	
	private EngineSelectionListener mListener;
	
	/**
	 * Composer of the engine being selected, null when no selection is in progress.
	 */
	private EngineComposer mComposer;
	
	/**
	 * Currently selected engine.
	 */
	private TextToSpeechExEngine mEngine;
	
	/*
	 * Suppresses the selection callbacks while an ongoing composition is being aborted.
	 */
	private boolean mIsInternalAborting;
	
	private final Logger mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());
	
	/**
	 * Constructs an object and defines the root directories for engine data files.
	 * 
	 * @param context Used to post callbacks and to compose engines.
	 * @param dataRootDirName Full path to the root directory for engine data files.
	 * @param userDataRootDirName Full path to the root directory for engine user data files.
	 * @param defaultEndingSilence Default ending silence setting passed to composed engines.
	 */
	public TextToSpeechEngineSelector(final Context context, final String dataRootDirName,
			final String userDataRootDirName, final boolean defaultEndingSilence)
	{
		this.mLogger.trace("<{}>ctor(dataRootDirName:\"{}\" userDataRootDirName:\"{}\" defaultEndingSilence:{}) enter"
				, Integer.toHexString(hashCode())
				, dataRootDirName
				, userDataRootDirName
				, defaultEndingSilence
				);
		
		this.mContext = context;
		this.mDataRootDirName = dataRootDirName;
		this.mUserDataRootDirName = userDataRootDirName;
		this.mDefaultEndingSilence = defaultEndingSilence;

		this.mLogger.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
	}
	
	/**
	 * Constructs an object without a user data root directory.
	 * @see TextToSpeechEngineSelector
	 */
	public TextToSpeechEngineSelector(final Context context, final String dataRootDirName,
			final boolean defaultEndingSilence)
	{
		this(context, dataRootDirName, null, defaultEndingSilence);
	}
	
	/**
	 * Aborts any composition before shutting down the engine; callers must hold the lock, which
	 * synchronized provides.
	 */
	private synchronized void unselectEngine()
	{
		this.mLogger.trace("<{}>unselectEngine() enter", Integer.toHexString(hashCode()));
		if (this.mComposer != null) {
			this.mLogger.trace("<{}>unselectEngine() mComposer dispose", Integer.toHexString(hashCode()));
			this.mComposer.abortComposing();
			this.mComposer = null;
		}
		if (this.mEngine != null) {
			this.mLogger.trace("<{}>unselectEngine() mEngine dispose", Integer.toHexString(hashCode()));
			this.mEngine.shutdown();
			this.mEngine = null;
		}
		this.mLogger.trace("<{}>unselectEngine() leave", Integer.toHexString(hashCode()));
	}
	
	private void callbackOnSelectEngineFailed()
	{
		try {
			
			this.mLogger.trace("<{}>callbackOnSelectEngineFailed() enter", Integer.toHexString(hashCode()));
			// While selectEngine aborts a composer, the aborted worker's callbacks are dropped so
			// the listener only hears about the new selection.
			if (mIsInternalAborting) {
				/*
				 * Not invoke callback because a composition is being aborted
				 */
				return;
			}
			// The listener always runs on the main looper, never on the composing worker thread.
			final Handler handler = new Handler(this.mContext.getMainLooper());
			
			handler.post(new Runnable(){
				
				@Override
				public void run()
				{
					mLogger.trace("<{}>callbackOnSelectEngineFailed() run enter", Integer.toHexString(TextToSpeechEngineSelector.this.hashCode()));
					
					// Reads mListener under the selector lock so a concurrent selectEngine cannot
					// swap it mid-callback.
					synchronized(TextToSpeechEngineSelector.this)
					{
						if (mListener != null) {
							mLogger.trace("<{}>callbackOnSelectEngineFailed() run callback", Integer.toHexString(TextToSpeechEngineSelector.this.hashCode()));
							mListener.onSelectEngineFailed();
						} else {
							mLogger.trace("<{}>callbackOnSelectEngineFailed() run callback is null", Integer.toHexString(TextToSpeechEngineSelector.this.hashCode()));
						}
					}
					
					mLogger.trace("<{}>callbackOnSelectEngineFailed() run leave", Integer.toHexString(TextToSpeechEngineSelector.this.hashCode()));
				}
			});
		} finally  {
			this.mLogger.trace("<{}>callbackOnSelectEngineFailed() leave mIsInternalAborting:{}"
					, Integer.toHexString(hashCode())
					, mIsInternalAborting
					);
		}
	}
	
	/**
	 * Composes an engine on a worker thread and notifies the listener of the result.
	 */
	private synchronized void composeEngine(final String dataRootDirName, final String userDataRootDirName
	        , final String voiceName, final String bridgeLibraryDirectory, final String engineId
	        , final boolean defaultEndingSilence, final boolean isPreloadEnabled)
	{
	    this.mLogger.trace("<{}>composeEngine(dataRootDirName:\"{}\" userDataRootDirName:\"{}\" voiceName:\"{}\" defaultEndingSilence:{}) enter"
                , Integer.toHexString(hashCode())
                , dataRootDirName
                , userDataRootDirName
                , voiceName
                , defaultEndingSilence
        );
	    
	    // Assigned here under the caller's lock, so the composition is seen as soon as
	    // selectEngine returns.
	    final EngineComposer composer = new EngineComposer(mContext, dataRootDirName, userDataRootDirName, voiceName
	            , bridgeLibraryDirectory, engineId, defaultEndingSilence, isPreloadEnabled);
	    this.mComposer = composer;
	    new Thread(new Runnable() {
            
            @Override
            public void run()
            {
                mLogger.trace("<{}>composeEngine(dataRootDirName:\"{}\" userDataRootDirName:\"{}\" voiceName:\"{}\" defaultEndingSilence:{}) run enter"
                        , Integer.toHexString(TextToSpeechEngineSelector.this.hashCode())
                        , dataRootDirName
                        , userDataRootDirName
                        , voiceName
                        , defaultEndingSilence
                );
                
                try {
                    
                    // Blocks this worker thread for up to 30 seconds; the selector lock is not
                    // held while waiting, so other calls remain possible.
                    final TextToSpeechExEngine result = composer.compose(30, TimeUnit.SECONDS);
                    
                    mLogger.trace("<{}>composeEngine() run succeeded", Integer.toHexString(TextToSpeechEngineSelector.this.hashCode()));
                    
                    synchronized (TextToSpeechEngineSelector.this) {
                        // A composer that is no longer current was cleared while composing and its
                        // engine is shut down. It is reported as failure only if it was closed or
                        // unselected; one replaced by a newer selection stays silent.
                        if (mComposer == composer) {
                            mEngine = result;
                            mComposer = null;
                            if (composer.isInitialized()) {
                                callbackOnSelectEngineCompleted(composer.isPreloaded());
                            } else {
                                // A composer that finished without initializing counts as a failed
                                // selection.
                                callbackOnSelectEngineFailed();
                            }
                            
                        } else {
                            result.shutdown();
                            if (mComposer == null && mEngine == null) {
                                callbackOnSelectEngineFailed();
                            }
                        }
                    }
                } catch (InterruptedException | TextToSpeechExException e) {
                    mLogger.debug("<{}>composeEngine() run {}", Integer.toHexString(TextToSpeechEngineSelector.this.hashCode()), e);
                    
                    final boolean isReplaced;
                    synchronized (TextToSpeechEngineSelector.this) {
                        // On interrupt or engine error the composer is cleared, unless a newer one
                        // has replaced it, and mEngine is left unchanged.
                        if (mComposer == composer) {
                            mComposer = null;
                        }
                        // A newer selection is composing or has its engine; its listener hears
                        // only its own result.
                        isReplaced = mComposer != null || mEngine != null;
                    }
                    
                    if (!isReplaced) {
                        callbackOnSelectEngineFailed();
                    }
                }
                
                mLogger.trace("<{}>composeEngine() run leave", Integer.toHexString(TextToSpeechEngineSelector.this.hashCode()));
            }
        }).start();

		this.mLogger.trace("<{}>composeEngine() leave", Integer.toHexString(hashCode()));
	}
	
	/**
	 * Notify select engine completed
	 * 
	 * @param aFallback the value passed to the listener
	 */
	private void callbackOnSelectEngineCompleted(final boolean aFallback)
	{
		try {
			this.mLogger.trace("<{}>callbackOnSelectEngineCompleted(preloaded:{}) enter", Integer.toHexString(hashCode()), aFallback);
			
			if (mIsInternalAborting) {
				/*
				 * Not invoke callback because a composition is being aborted
				 */
				return;
			}
			final Handler handler = new Handler(this.mContext.getMainLooper());
			
			handler.post(new Runnable(){
				
				@Override
				public void run()
				{
					mLogger.trace("<{}>callbackOnSelectEngineCompleted(preloaded:{}) run enter"
							, Integer.toHexString(TextToSpeechEngineSelector.this.hashCode())
							, aFallback);
					
					synchronized(TextToSpeechEngineSelector.this)
					{
						if (mListener != null) {
							mLogger.trace("<{}>callbackOnSelectEngineCompleted() run callback"
									, Integer.toHexString(TextToSpeechEngineSelector.this.hashCode()));
							mListener.onSelectEngineCompleted(aFallback);
						} else {
							mLogger.trace("<{}>callbackOnSelectEngineCompleted() run callback is null"
									, Integer.toHexString(TextToSpeechEngineSelector.this.hashCode()));
						}
					}
					
					mLogger.trace("<{}>callbackOnSelectEngineCompleted() run leave", Integer.toHexString(TextToSpeechEngineSelector.this.hashCode()));
				}
			});
		} finally {
			this.mLogger.trace("<{}>callbackOnSelectEngineCompleted() leave mIsInternalAborting:{}"
					, Integer.toHexString(hashCode())
					, mIsInternalAborting
					);
		}
	}
	
	public synchronized EngineType getEngineType()
	{
		return this.mEngine != null ? this.mEngine.getEngineType() : null;
	}
	
	/**
	 * Speaks the string with the selected engine.
     *
     * Both the completion and an error of the utterance are reported through
     * {@link TextToSpeechExEngine.UtteranceCompletedCallback#onUtteranceCompleted(String)}.
     * 
	 * @param text The string of text to be spoken.
     * @param mode The {@link TextToSpeechExSpeakParam} instance for the speak operation.
     * @param outOfType Value passed to the engine's speak operation.
     * @param utteranceId An unique identifier for this request.
     * @param callback A callback object that is called when an utterance
     * 			is complete.
     * @throws TextToSpeechExEngineNotSelectedException In case of an engine 
     * 			has not been selected yet.
     * @throws TextToSpeechExLanguageDataMissingException In case the TTS engine requires language data 
     * 			installation that hasn't been finished yet.
     * @throws TextToSpeechExSelectEngineInProgessException In case the engine selector is 
     * 			selecting a TTS engine.
     * @throws TextToSpeechExSynthesisException If an error occurred during synthesis.
     * @throws TextToSpeechExUnsupportedLocaleException If the given utterance indicates different 
     * 			locale than the currently installed language.
     */
	@Deprecated
	public synchronized void startSpeakLegacy(final String text, final TextToSpeechExSpeakParam mode, final int outOfType
			, final String utteranceId, final TextToSpeechExEngine.UtteranceCompletedCallback callback)
					throws TextToSpeechExEngineNotSelectedException, TextToSpeechExLanguageDataMissingException,
					TextToSpeechExSelectEngineInProgessException, TextToSpeechExSynthesisException,
					TextToSpeechExUnsupportedLocaleException
	{
		try {
			this.mLogger.trace("<{}>startSpeak(\"{}\", {}) enter"
					,Integer.toHexString(hashCode())
					,text
					,utteranceId
					);
			if (this.mEngine == null) {
				throw new TextToSpeechExEngineNotSelectedException();
			}
			// Checked after the engine test, so with no engine the not-selected exception wins
			// over in-progress.
			if (this.mComposer != null) {
				throw new TextToSpeechExSelectEngineInProgessException(this.mEngine.toString());
			}
			this.mEngine.startSpeak(text, mode, outOfType, utteranceId, new UtteranceCallback()
			{
				@Override
				public void onError(final String utteranceId, final TextToSpeechExErrorCode errorCode)
				{
					// The legacy callback cannot tell success from error: both paths report the
					// utterance as completed and the error code is dropped.
					callback.onUtteranceCompleted(utteranceId);
				}
				
				@Override
				public void onDone(final String utteranceId)
				{
					callback.onUtteranceCompleted(utteranceId);
				}
			});
		} finally  {
			this.mLogger.trace("<{}>startSpeak() leave", Integer.toHexString(hashCode()));
		}
	}

	@Deprecated
	public synchronized void startSynthesizeToFileLegacy(final String text, final TextToSpeechExSpeakParam mode
			, final String wavFilePath, final String utteranceId, final TextToSpeechExEngine.UtteranceCompletedCallback callback)
					throws TextToSpeechExEngineNotSelectedException, TextToSpeechExLanguageDataMissingException,
					TextToSpeechExSelectEngineInProgessException, TextToSpeechExUnsupportedLocaleException
	{
		if (this.mEngine == null) {
			throw new TextToSpeechExEngineNotSelectedException();
		}
		if (this.mComposer != null) {
			throw new TextToSpeechExSelectEngineInProgessException(this.mEngine.toString());
		}
		this.mEngine.startSynthesizeToFile(text, mode, wavFilePath, utteranceId, new UtteranceCallback()
		{
			@Override
			public void onError(final String utteranceId, final TextToSpeechExErrorCode errorCode)
			{
				// Same mapping as startSpeakLegacy: errors are reported as plain completion.
				callback.onUtteranceCompleted(utteranceId);
			}
			@Override
			public void onDone(final String utteranceId)
			{
				callback.onUtteranceCompleted(utteranceId);
			}
		});
	}
	
	/**
	 * Selects the engine with specified voice name.
	 * A null voice name releases the current engine and reports completion with false.
	 * The listener is notified on the main thread.
	 * 
	 * @param voiceName the name of the engine (voice) to be used for processing
	 * @param bridgeLibraryDirectory passed to the engine composer
	 * @param engineId passed to the engine composer
	 * @param isPreloadEnabled will preload engine if true
	 * @param listener the listener of selecting operation completion
	 */
	public synchronized void selectEngine(final String voiceName, final String bridgeLibraryDirectory
	        , final String engineId, final boolean isPreloadEnabled, final EngineSelectionListener listener)
	{
		this.mLogger.trace("<{}>selectEngine(voiceName:\"{}\", isPreloadEnabled:{}) enter"
				,Integer.toHexString(hashCode())
				,voiceName
				,isPreloadEnabled
				);
		// The listener is replaced before branching, so even a no-op selection redirects pending
		// callbacks to the new listener.
		this.mListener = listener;
		
		if (voiceName == null) {
			
			unselectEngine();
			// Reported as completed with false, not as failure, even though no engine remains.
			callbackOnSelectEngineCompleted(false);
			
		} else if (this.mEngine != null) {
			
			if (voiceName.equals(this.mEngine.getVoiceName())) {
				
				// Reselecting the current voice does no work and reports completed with true.
				callbackOnSelectEngineCompleted(true);
			} else {
				
				this.mEngine.shutdown();
				this.mEngine = null;
				
				composeEngine(mDataRootDirName, mUserDataRootDirName, voiceName, bridgeLibraryDirectory, engineId, mDefaultEndingSilence, isPreloadEnabled);
			}
		} else 	if (this.mComposer != null) {
			
			// Selecting the voice already being composed does nothing; the running composition
			// will notify the new listener.
			if (voiceName.equals(this.mComposer.getVoiceName())) {
				
				this.mLogger.trace("<{}>selectEngine() no operation", Integer.toHexString(hashCode()));
				
			} else {
				
				// The flag is raised only around the synchronous abort; the aborted worker, which
				// reports later, stays silent itself because the new composer has replaced it.
				this.mIsInternalAborting = true;
				this.mComposer.abortComposing();
				this.mComposer = null;
				this.mIsInternalAborting = false;
				
				composeEngine(mDataRootDirName, this.mUserDataRootDirName, voiceName, bridgeLibraryDirectory, engineId, mDefaultEndingSilence, isPreloadEnabled);
			}
		} else {
			composeEngine(this.mDataRootDirName, this.mUserDataRootDirName, voiceName, bridgeLibraryDirectory, engineId, this.mDefaultEndingSilence, isPreloadEnabled);
		}
		
		this.mLogger.trace("<{}>selectEngine() leave", Integer.toHexString(hashCode()));
	}
	
	@Override
	public void close()
	{
		this.mLogger.trace("<{}>close() enter", Integer.toHexString(hashCode()));
		/*
		 * 	About "Close" :
		 * 	Aborts the ongoing composition and shuts the engine down.
		 */
		unselectEngine();
		this.mLogger.trace("<{}>close() leave", Integer.toHexString(hashCode()));
	}

	public synchronized void startSynthesizeToFile(final String text, final TextToSpeechExSpeakParam mode,
			final String wavFilePath, final String utteranceId, final UtteranceCallback callback)
					throws TextToSpeechExEngineNotSelectedException, 
					TextToSpeechExLanguageDataMissingException, TextToSpeechExSelectEngineInProgessException, 
					TextToSpeechExUnsupportedLocaleException
	{
		/*
		 * 	Speak/SynthesizeToFile operation : 
		 * 	If no engine is selected, it throws an exception.
		 * 	If selection is in progress, it throws an exception.
		 * 	Otherwise, it pass through the operation and return.
		 */
		if (this.mEngine == null) {
			throw new TextToSpeechExEngineNotSelectedException();
		}
		if (this.mComposer != null) {
			// Unreachable while mEngine is set together with a composer only during the worker
			// handoff, but it keeps selection and synthesis from overlapping.
			throw new TextToSpeechExSelectEngineInProgessException(this.mEngine.toString());
		}
		this.mEngine.startSynthesizeToFile(text, mode, wavFilePath, utteranceId, callback);		
	}
	
	public synchronized void stop()
	{
		this.mLogger.trace("<{}>stop() enter", Integer.toHexString(hashCode()));

		if (this.mEngine != null) {
			// Stop with no engine selected does nothing.
			this.mEngine.stop();
		}
		
		this.mLogger.trace("<{}>stop() leave", Integer.toHexString(hashCode()));
	}
}
