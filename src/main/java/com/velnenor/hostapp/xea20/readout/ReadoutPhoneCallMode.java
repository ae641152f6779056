/*
 * Reads out the caller's name for an incoming ringing call and sends it to the device as an Opus
 * file. start() checks, in order, whether the player failed to initialize, whether readout is
 * allowed, and whether the player is ready. If all pass, it queues a message on this mode's own
 * HandlerThread. The handler synthesizes the text into a WAV file, and the player's onDone
 * callback converts that file and hands the Opus path to the device module. An event that arrives
 * before the player is ready is kept in mPendingEvent and replayed from onInit. An idle call state
 * asks the manager to return to the idle mode.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.wav2opus.Wav2Opus;

import java.io.File;
import java.util.Locale;

/**
 * Registered by ReadoutManager.createModes under MODE_NAME.
 */
public class ReadoutPhoneCallMode extends ReadoutMode {
    /**
     * Mode name
     */
    public static final String MODE_NAME = "ReadoutPhoneCallMode";

    /**
     * Log tag for this class.
     */
    private static final Class<?> LOG_TAG = ReadoutPhoneCallMode.class;

    /**
     * A code for this mode's own handler, separate from the manager's message codes.
     */
    private static final int MSG_READ_OUT_CALLER_NAME = 1;

    /**
     * Lets the progress callback tell this mode's synthesis apart from other utterances on the
     * same player.
     */
    private static final String UTTERANCE_ID = "ReadoutPhoneCallMode";

    /**
     * Both files sit in the app's internal files directory under fixed names, so each readout
     * overwrites the previous one.
     */
    private static final String CALLER_NAME_WAV_FILE = "caller_name_file.wav";

    private static final String CALLER_NAME_OPUS_FILE = "caller_name_file.opus";

    private ReadoutDeviceModule mDeviceModule;
    private ReadoutTelephonyModule mReadoutTelephonyModule;
    /**
     * Holds at most one event; a newer ringing event before initialization replaces the older one.
     */
    private CallStateChangedEvent mPendingEvent;
    private MsgHandler mMsgHandler;
    private HandlerThread mMsgHandlerThread;

    private ReadoutPlayer mPlayer;

    private static final int SAMPLING_RATE = 16000;
    private static final int BIT_RATE = 16000;
    private static final int FRAME_SIZE = 320;
    private static final int NUM_CHANNEL = 1; // mono
    private String mWavFileName;

    public ReadoutPhoneCallMode(Context context, ReadoutManager manager) {
        super(context, manager);
        // Built once in the constructor; synthesis writes to this path and onDone reads from it.
        mWavFileName = mContext.getFilesDir() + "/" + CALLER_NAME_WAV_FILE;
    }

    /**
     * Only onDone acts; onStart and onError just log, so a failed synthesis sends nothing to the
     * device.
     */
    private ReadoutPlayer.CallBack mReadoutCallback = new ReadoutPlayer.CallBack() {
        @Override
        public void onStart(String utteranceId) {
            HostAppLog.d(LOG_TAG, "onStart: " + utteranceId);
            if (UTTERANCE_ID.equals(utteranceId)) {

            }
        }

        @Override
        public void onError(String utteranceId) {
            HostAppLog.d(LOG_TAG, "onError: " + utteranceId);
            if (UTTERANCE_ID.equals(utteranceId)) {

            }
        }

        @Override
        public void onDone(String utteranceId) {
            HostAppLog.d(LOG_TAG, "onDone: " + utteranceId);
            if (UTTERANCE_ID.equals(utteranceId)) {
                // Runs only after the player reports the WAV for this utterance is finished, so
                // the conversion reads a complete file.
                sendOpusFileToDevice(mWavFileName);
            }
        }
    };

    private class MsgHandler extends Handler {

        private MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_READ_OUT_CALLER_NAME) {
                // Checks the language again on every request and treats a negative result as
                // unavailable, disabling all readout instead of synthesizing.
                if (mPlayer.isLanguageAvailable(mReadoutManager.getLanguage().getLocale()) < 0) {
                    ((ReadoutSettingsModule)mReadoutManager.getModule("ReadoutSettingsModule"))
                            .disableAllReadout();
                } else {
                    CallStateChangedEvent event = (CallStateChangedEvent) msg.obj;
                    handleReadoutCallerName(event);
                }

            }
        }
    }

    private void handleReadoutCallerName(CallStateChangedEvent event) {
        Locale locale = mReadoutManager.getLanguage().getLocale();
        // The text is built for the current readout locale, and the player is set to that same
        // locale before synthesis.
        String text = ReadoutCallerNameStrings.getReadoutText(mContext, locale,
                event.mCallStateInfo.mCallInfo.mName);

        HostAppLog.d(LOG_TAG, "handleReadoutCallerName: " + text);
        File wavFile = new File(mWavFileName);
        mPlayer.setLanguage(mReadoutManager.getLanguage().getLocale());
        mPlayer.synthesizeToFile(text, wavFile, UTTERANCE_ID);
    }

    /**
     * Read out caller name when getting call state, only when the device
     * module allows it.
     * 
     * @param event
     */
    private void readoutCallerName(CallStateChangedEvent event) {
        HostAppLog.d(LOG_TAG, "readoutCallerName");
        // Order matters: an init failure disables readout; a device refusal does nothing; a
        // not-yet-ready player stores the event; only a ready player gets a queued request.
        if (mPlayer.isInitializeFailed()) {
            ((ReadoutSettingsModule)mReadoutManager.getModule("ReadoutSettingsModule"))
                    .disableAllReadout();
        } else if (!mDeviceModule.isReadoutCallerNameAllowed()) {
            HostAppLog.d(LOG_TAG, "readout caller name function is not allowed.");
        } else if (!mPlayer.isInitialized()) {
            mPendingEvent = event;
        } else {
            Message msg = mMsgHandler.obtainMessage();
            msg.what = MSG_READ_OUT_CALLER_NAME;
            msg.obj = event;
            mMsgHandler.sendMessage(msg);
        }
    }

    private void sendOpusFileToDevice(String wavFileName) {
        HostAppLog.d(LOG_TAG, "sendOpusFileToDevice");
        String opusFileName = mContext.getFilesDir() + "/" + CALLER_NAME_OPUS_FILE;

        // A new converter instance is created for each readout.
        Wav2Opus mWav2Opus = new Wav2Opus();
        mWav2Opus.a(wavFileName, opusFileName, SAMPLING_RATE, BIT_RATE, NUM_CHANNEL, FRAME_SIZE);
        // Sends the Opus path built above, not the WAV path.
        mDeviceModule.sendCallNameReadoutFile(opusFileName);
    }

    @Override
    public void initialize() {
        HostAppLog.d(LOG_TAG, "initialize");
        mMsgHandlerThread = new HandlerThread("ReadoutPhoneCallMode");
        mMsgHandlerThread.start();
        // Synthesis requests run on this thread, away from the manager's readout thread.
        mMsgHandler = new MsgHandler(mMsgHandlerThread.getLooper());

        // The modules already exist because ReadoutManager creates modules before modes.
        mReadoutTelephonyModule = mReadoutManager.getModule("ReadoutTelephonyModule");
        mDeviceModule = mReadoutManager.getModule("ReadoutDeviceModule");
        // The player must exist before initTextToSpeech below, which the manager's
        // initTextToSpeech() can also call again later.
        mPlayer = new ReadoutPlayer(mContext);
        mPlayer.setProgressCallback(mReadoutCallback);
        initTextToSpeech();
    }

    @Override
    public void initTextToSpeech() {
        HostAppLog.d(LOG_TAG, "initTextToSpeech");
        mPlayer.init(new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                HostAppLog.d(LOG_TAG, "mPlayer onInit");
                if (status == TextToSpeech.SUCCESS) {
                    HostAppLog.d(LOG_TAG, "initTextToSpeech SUCCEED. engine: "
                            + mPlayer.getDefaultEngine());
                    // Replays the ringing event that arrived while the engine was still starting,
                    // then clears it.
                    if (mPendingEvent != null) {
                        readoutCallerName(mPendingEvent);
                        mPendingEvent = null;
                    }
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Releases the player's speech engine.
        mPlayer.shutdown();
    }

    @Override
    public void start(ReadoutEvent trigerEvent) {
        // Only CallStateChanged triggers are handled: idle goes straight back to the idle mode,
        // ringing starts the readout, and other states do nothing.
        if (trigerEvent.mType == ReadoutEvent.Types.CallStateChanged) {
            CallStateChangedEvent event = (CallStateChangedEvent) trigerEvent.getTyped();
            if (event.mCallStateInfo.mCallState == TelephonyService.CallState.CALL_STATE_IDLE) {
                // Passing this as sender lets the manager drop the request if another change has
                // already replaced this mode.
                mReadoutManager.changeMode(this, "ReadoutIdleMode", null);
            } else if (event.mCallStateInfo.mCallState == TelephonyService.CallState.CALL_STATE_RINGING) {
                readoutCallerName(event);
            }
        }
    }

    /**
     * Nothing is torn down here; the handler thread and player stay alive until dispose.
     */
    @Override
    public void stop() {
    }

    @Override
    public void onEvent(ReadoutEvent e) {
        // Only the idle state is handled, so a further ringing event while in this mode does not
        // start another readout.
        if (e.mType == ReadoutEvent.Types.CallStateChanged) {
            CallStateChangedEvent event = (CallStateChangedEvent) e.getTyped();
            if (event.mCallStateInfo.mCallState == TelephonyService.CallState.CALL_STATE_IDLE) {
                mReadoutManager.changeMode(this, "ReadoutIdleMode", null);
            }
        }
    }

    @Override
    public String getModeName() {
        return MODE_NAME;
    }
}
