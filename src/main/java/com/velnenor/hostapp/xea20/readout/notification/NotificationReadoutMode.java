/*
 * Speaks incoming notification events aloud through a text-to-speech player while the readout
 * manager has this mode active, then hands control back to an idle mode. The first event of a
 * session comes through start and later ones through onEvent; pushReadout either speaks at once or
 * appends to a FIFO queue while the player is uninitialized, earlier events are still waiting or
 * speech is pending. Speaking is posted to a main-looper handler, and the player's onDone callback
 * drains the queue one event at a time, switching to the idle mode once it is empty. Call,
 * gesture, connection, wearing and key events cancel the readout or pass control to other named
 * modes through the manager. initialize must run before start or onEvent, because it creates the
 * player both of them use.
 */
package com.velnenor.hostapp.xea20.readout.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.readout.CallStateChangedEvent;
import com.velnenor.hostapp.xea20.readout.ConnectionStateChangedEvent;
import com.velnenor.hostapp.xea20.readout.DeviceKeyEvent;
import com.velnenor.hostapp.xea20.readout.GestureEvent;
import com.velnenor.hostapp.xea20.readout.ReadoutDeviceModule;
import com.velnenor.hostapp.xea20.readout.ReadoutEvent;
import com.velnenor.hostapp.xea20.readout.ReadoutManager;
import com.velnenor.hostapp.xea20.readout.ReadoutMode;
import com.velnenor.hostapp.xea20.readout.ReadoutPlayer;
import com.velnenor.hostapp.xea20.readout.ReadoutSettingsModule;
import com.velnenor.hostapp.xea20.readout.ReadoutSoundPlayer;
import com.velnenor.hostapp.xea20.readout.WearingStateChangedEvent;

import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NotificationReadoutMode extends ReadoutMode {

    private static final Class<?> LOG_TAG = NotificationReadoutMode.class;

    public static final String MODE_NAME = "NotificationReadoutMode";

    private static final String UTTERANCE_ID = MODE_NAME;

    /**
     * True from the moment execReadout posts MSG_SPEAK until the handler consumes it (start, stop
     * and stopReadout also reset it); isSpeaking counts this gap as speaking, so a new event is
     * queued instead of replacing the pending message.
     */
    private boolean mIsWaitingSpeakStart;

    private ReadoutDeviceModule mDeviceModule;

    /**
     * Events waiting to be spoken, in arrival order; pushReadout fills it while the player is busy
     * or not yet initialized, and execReadoutNext drains it from onDone and from the TTS init
     * callback.
     */
    private ConcurrentLinkedQueue<NotificationReadoutEvent> mReadoutQueue =
            new ConcurrentLinkedQueue<NotificationReadoutEvent>();

    private ReadoutPlayer mPlayer;

    private NotificationReadoutEvent mCurrentReadoutEvent;

    private static final int MSG_SPEAK = 1;

    /**
     * Delay in milliseconds applied to MSG_SPEAK only for the first readout of a session
     * (isTTSInitialNotification true); later readouts are sent without delay.
     */
    private static final int STD_SPEAK_DELAY = 500;

    private static final int INITIAL_SPEAK_DELAY = 1000;

    private boolean mIsActive;

    private MsgHandler mMsgHandler;

    /**
     * Bound to the main looper by the constructor, so handleSpeak always runs on the main thread
     * whatever thread called execReadout.
     */
    private class MsgHandler extends Handler {

        private MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SPEAK) {
                mIsWaitingSpeakStart = false;
                String text = (String)msg.obj;
                // arg1 carries the isTTSInitialNotification flag that execReadout encoded as 1 or
                // 0.
                boolean isDelay = (msg.arg1 == 1);

                handleSpeak(text, isDelay);
            }
        }
    }

    /**
     * Only onStart and onDone filter on UTTERANCE_ID; onError clears the queue and returns to idle
     * for any utterance.
     */
    private ReadoutPlayer.CallBack mReadoutCallback = new ReadoutPlayer.CallBack() {
        @Override
        public void onStart(String utteranceId) {
            if (UTTERANCE_ID.equals(utteranceId)) {
                HostAppLog.d(LOG_TAG, "mReadoutCallback onStart");
            }
        }

        @Override
        public void onDone(String utteranceId) {
            HostAppLog.d(LOG_TAG, "mReadoutCallback onDone");
            if (UTTERANCE_ID.equals(utteranceId)) {
                // When the queue is empty, an active mode switches to the idle mode with a null
                // event, and the current event is cleared even when inactive; otherwise the next
                // event is spoken without the lead-in sound.
                if (mReadoutQueue.size() == 0) {
                    if (mIsActive) {
                        mReadoutManager.changeMode(
                                NotificationReadoutMode.this,
                                "ReadoutIdleMode",
                                null);
                    }
                    mCurrentReadoutEvent = null;
                } else {
                    execReadoutNext(false);
                }
            }
        }

        @Override
        public void onError(String utteranceId) {
            HostAppLog.d(LOG_TAG, "mReadoutCallback onError");
            mReadoutQueue.clear();
            gotoIdle();
        }
    };

    public NotificationReadoutMode(Context context, ReadoutManager manager) {
        super(context, manager);
        mMsgHandler = new MsgHandler(Looper.getMainLooper());
    }

    private void pushEventToQueue(NotificationReadoutEvent event) {
        HostAppLog.d(LOG_TAG, "pushEventToQueue:" + event.toStringSimpleMessageItem());
        mReadoutQueue.add(event);
    }

    /**
     * Inactive mode drops the event; a failed player disables all readout and drops it. An
     * uninitialized player queues it, and the TTS init callback later plays it with the lead-in.
     * Example: start delivers event A before init completes, so A is queued; onInit succeeds,
     * polls A and schedules it 500 ms later with the sound first.
     */
    private void pushReadout(NotificationReadoutEvent event, boolean isTTSInitialNotification) {
        HostAppLog.d(LOG_TAG, "pushReadout:" + event.toStringSimpleMessageItem());

        if (!mIsActive) {
            return;
        }
        if (mPlayer.isInitializeFailed()) {
            ReadoutSettingsModule m = (ReadoutSettingsModule)mReadoutManager
                   .getModule("ReadoutSettingsModule");
            m.disableAllReadout();
            return;
        }

        // if player is not initialized, push message into queue.
        if (!mPlayer.isInitialized()) {
            HostAppLog.d(LOG_TAG, "pushReadout Player is not initialized");
            pushEventToQueue(event);
            return;
        }

        // if Queue is not empty, push message into queue.
        if (mReadoutQueue.size() > 0) {
            HostAppLog.d(LOG_TAG, "pushReadout Queue is not empty.");
            pushEventToQueue(event);
            return;
        }

        if (isSpeaking()) {
            HostAppLog.d(LOG_TAG, "pushReadout Now on speaking or waiting delay.");
            pushEventToQueue(event);
            return;
        }


        execReadout(event, isTTSInitialNotification);
    }

    private boolean isSpeaking() {
        if (mIsWaitingSpeakStart) {
            return true;
        }

        // check speaking by ReadoutPlayer
        if (mPlayer.isSpeaking()) {
            return true;
        }

        return false;
    }

    /**
     * Sets the player language from the manager before each readout; a negative availability
     * result disables all readout through the settings module and leaves the mode.
     */
    private void execReadout(NotificationReadoutEvent event, boolean isTTSInitialNotification) {
        if (!mPlayer.isInitialized()) {
            HostAppLog.d(LOG_TAG, "execReadoutNext player is not initialized");
            return;
        }
        HostAppLog.d(LOG_TAG, "execReadout");
        Locale playerLocale = mReadoutManager.getLanguage().getLocale();

        int res = mPlayer.isLanguageAvailable(playerLocale);
        if (res < 0) {
            HostAppLog.d(LOG_TAG, "execReadout language is not available");
            ReadoutSettingsModule settingsModule =
                    (ReadoutSettingsModule)mReadoutManager.getModule(
                            "ReadoutSettingsModule");
            settingsModule.disableAllReadout();
            gotoIdle();
            return;
        }
        mPlayer.setLanguage(playerLocale);

        // mCurrentReadoutEvent is set before the text lookup, so it also holds an event whose text
        // turns out to be null.
        mCurrentReadoutEvent = event;
        NotificationMessageItem item = event.mMessageItem;

        String readout =
                NotificationReadoutStrings.getReadoutText(mContext, playerLocale, item);

        // A null text skips just this event: the next queued event is tried without the lead-in,
        // or the mode goes idle when nothing is left.
        if (readout == null) {
            HostAppLog.d(LOG_TAG, "execReadout Message item is incorrect.");

            if (mReadoutQueue.size() == 0) {
                gotoIdle();
            } else {
                execReadoutNext(false);
            }

        } else {
            HostAppLog.d(LOG_TAG, "execReadout " + readout);
            mIsWaitingSpeakStart = true;

            // Removing pending MSG_SPEAK first keeps at most one scheduled speak message, so a
            // newer schedule replaces an unconsumed one.
            mMsgHandler.removeMessages(MSG_SPEAK);
            Message msg = mMsgHandler.obtainMessage();
            msg.what = MSG_SPEAK;
            msg.obj = readout;
            msg.arg1 = isTTSInitialNotification ? 1 : 0;

            if (isTTSInitialNotification) {
                mMsgHandler.sendMessageDelayed(msg, STD_SPEAK_DELAY);
            } else {
                mMsgHandler.sendMessage(msg);
            }
        }

    }

    /**
     * The initial path plays the sound resource first and speaks from the sound player's
     * callbacks; other readouts speak immediately with UTTERANCE_ID so onDone can recognize them.
     */
    private void handleSpeak(String readout, boolean isTTSInitialNotification) {
        if (isTTSInitialNotification) {
            speakAfterSound(R.raw.silent_1200msec, readout);
        } else {
            mPlayer.speak(readout, UTTERANCE_ID);
        }
    }

    /**
     * The text is spoken whether the sound completes, is stopped or fails, but only while
     * mIsActive is still true, so a stop() during the sound suppresses speech.
     */
    private void speakAfterSound(int resId, final String text) {
        mPlayer.playSound(resId, new ReadoutSoundPlayer.CallBack() {
            @Override
            public void onPlayComplete(ReadoutSoundPlayer player) {
                if (mIsActive) {
                    mPlayer.speak(text, UTTERANCE_ID);
                }
            }

            @Override
            public void onStop(ReadoutSoundPlayer player) {
                if (mIsActive) {
                    mPlayer.speak(text, UTTERANCE_ID);
                }
            }

            @Override
            public void onError(ReadoutSoundPlayer player) {
                if (mIsActive) {
                    mPlayer.speak(text, UTTERANCE_ID);
                }
            }
        });
    }

    private void execReadoutNext(boolean isTTSInitialNotification) {
        if (mReadoutQueue.size() != 0) {
            // poll is reached only after the size check, so execReadout never receives null from
            // an empty queue.
            NotificationReadoutEvent event = mReadoutQueue.poll();
            execReadout(event, isTTSInitialNotification);
        }
    }

    /**
     * Removing the message and clearing the flag before stopping the player prevents a
     * still-pending MSG_SPEAK from starting speech after the stop.
     */
    private void stopReadout() {
        mMsgHandler.removeMessages(MSG_SPEAK);
        mIsWaitingSpeakStart = false;
        mPlayer.stop();
    }

    @Override
    public void initialize() {
        HostAppLog.d(LOG_TAG, "initialize");

        mDeviceModule =
                (ReadoutDeviceModule) mReadoutManager.getModule("ReadoutDeviceModule");
        mPlayer = new ReadoutPlayer(mContext);
        // The progress callback is set before initTextToSpeech, so onDone and onError are in place
        // before any speech can start.
        mPlayer.setProgressCallback(mReadoutCallback);

        initTextToSpeech();
    }

    @Override
    public void dispose() {
        HostAppLog.d(LOG_TAG, "dispose");
        mPlayer.shutdown();
    }

    @Override
    public String getModeName() {
        return MODE_NAME;
    }

    @Override
    public void start(ReadoutEvent event) {
        // Non-notification start events send the mode straight back to idle; a notification start
        // enables voice-interaction gestures, requests audio focus and pushes the event as the
        // initial one.
        mIsWaitingSpeakStart = false;

        if (event.mType == ReadoutEvent.Types.NotificationReadout) {
            HostAppLog.d(LOG_TAG, "start");
            mIsActive = true;
            mDeviceModule.enableGestureDetect(GestureController.OperationType.VOICE_INTERACTION);
            mPlayer.getAudioFocus();
            pushReadout((NotificationReadoutEvent)event.getTyped(), true);
        } else {
            gotoIdle();
        }
    }

    @Override
    public void stop() {
        HostAppLog.d(LOG_TAG, "stop");
        // Cleared first so the sound callbacks and onDone no longer speak or switch modes once
        // stopping has begun.
        mIsActive = false;
        mDeviceModule.disableGestureDetect(GestureController.OperationType.VOICE_INTERACTION);
        stopReadout();
        mReadoutQueue.clear();
        mIsWaitingSpeakStart = false;
    }

    @Override
    public void onEvent(ReadoutEvent event) {
        HostAppLog.d(LOG_TAG, "onEvent:" + event.mType);
        if (event.mType == ReadoutEvent.Types.NotificationReadout) {
            pushReadout((NotificationReadoutEvent)event.getTyped(), false);
        } else if (event.mType == ReadoutEvent.Types.CallStateChanged) {
            CallStateChangedEvent e = (CallStateChangedEvent)event.getTyped();

            // Any call state other than idle hands the event to the phone call mode.
            if (e.mCallStateInfo.mCallState != TelephonyService.CallState.CALL_STATE_IDLE) {
                mReadoutManager.changeMode(this, "ReadoutPhoneCallMode", event);
            }
        } else if (event.mType == ReadoutEvent.Types.Gesture) {
            GestureEvent e = (GestureEvent)event.getTyped();
            if (e.mOpeType == GestureController.OperationType.VOICE_INTERACTION) {
                stopReadout();
                mReadoutQueue.clear();
                gotoIdle();
            }
        } else if (event.mType == ReadoutEvent.Types.ConnectionStateChanged) {
            ConnectionStateChangedEvent e = (ConnectionStateChangedEvent)event.getTyped();
            // An incomplete connection leaves this mode only when A2DP is also disconnected; any
            // state other than CONNECTED always leaves.
            if(e.mConnectionState == ConnectionController.ConnectionState.INCOMPLETE_CONNECTION){
                if (!(mDeviceModule.isA2dpConnected())){
                    mReadoutManager.changeMode(
                            this, "ReadoutDeviceDisconnectedMode", event);
                }
            } else if (e.mConnectionState != ConnectionController.ConnectionState.CONNECTED) {
                mReadoutManager.changeMode(this, "ReadoutDeviceDisconnectedMode", event);
            }


        } else if (event.mType == ReadoutEvent.Types.WearingStateChanged){
            WearingStateChangedEvent e = (WearingStateChangedEvent)event.getTyped();
            if(!e.mIsWearing){
                mReadoutManager.changeMode(this,"ReadoutInactiveMode", event);
            }
        } else if (event.mType == ReadoutEvent.Types.KeyAction) {
            // Any key action cancels the current readout, discards queued events and returns to
            // idle, regardless of which key it was.
            DeviceKeyEvent e = (DeviceKeyEvent)event;
            stopReadout();
            mReadoutQueue.clear();
            gotoIdle();
        }
    }

    @Override
    public void initTextToSpeech() {
        HostAppLog.d(LOG_TAG, "initTextToSpeech");
        // On success, execReadoutNext(true) plays the oldest queued event with the lead-in; a
        // failure is only logged here.
        mPlayer.init(new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int res) {
                HostAppLog.d(LOG_TAG, "mPlayer.Callback onInit");
                if (res == TextToSpeech.SUCCESS) {
                    HostAppLog.d(LOG_TAG, "mPlayer Initialize success. engine: "
                            + mPlayer.getDefaultEngine());

                    execReadoutNext(true);
                } else {
                    HostAppLog.d(LOG_TAG, "mPlayer Initialize failed");
                }

            }
        });
    }

    /**
     * Unlike onDone, which passes a null event, this hands the idle mode a NotificationReadoutEnd
     * event.
     */
    private void gotoIdle() {
        mReadoutManager.changeMode(this,
                "ReadoutIdleMode",
                new ReadoutEvent(ReadoutEvent.Types.NotificationReadoutEnd));
    }
}
