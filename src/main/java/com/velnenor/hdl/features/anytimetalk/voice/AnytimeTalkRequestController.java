package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.sound.AudioFocus;

/** Forwards requests to a registered listener or handles audio focus locally. */
public class AnytimeTalkRequestController {

    /** Callback for audio focus results. */
    public interface AudioFocusListener {
        void onAbandonAudioFocusDone();
        /**
         * Obtain audio focus response on Application.
         * @param audioFocused Focus granted if true
         */
        void onRequestAudioFocusDone(boolean audioFocused);
    }
    /** Listener for requests. */
    public interface RequestEventListener {
        void onAbandonAudioFocus(AudioFocusListener callback);

        void onEnableFeatureBridgeRequest(boolean enable);
        void onGestureSoundUpdateRequest(AvatarSound.Type type);

        void onOnlineSoundUpdateRequest(AvatarSound.Type type);

        void onOnlineUserReadoutRequest();

        void onRequestAudioFocus(AudioFocusListener callback);

        void onSetMyOnlineStateRequest(OnlineState onlineState);

        void onStartTalkRequest();

        void onStopTalkRequest();
    }
    public static final String NAME = "hostapp_feature_anytime_talk_voice";
    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private final AudioFocus mAudioFocus;
    private RequestEventListener mRequestEventListener;


    public AnytimeTalkRequestController(Context context) {
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController)Feature.get(
                "hdl_feature_anytime_talk_voice", context);
        mAudioFocus = new AudioFocus(context);
    }

    /**
     * Decides the path for audio focus: a connected device goes through the listener, otherwise
     * focus is handled locally.
     */
    private boolean isDeviceConnected() {
          return mAnytimeTalkVoiceController.isDeviceConnected();
    }
    /**
     * Requests for abandon audio focus.
     * @param callback Response callback
     */
    public void abandonAudioFocus(AudioFocusListener callback) {
        // While connected with no listener registered, the request is dropped and the callback is
        // never invoked.
        if (isDeviceConnected()) {
            if (mRequestEventListener != null) {
                mRequestEventListener.onAbandonAudioFocus(callback);
            }
        } else {
            // Locally, abandoning is synchronous and the callback fires at once on the caller's
            // thread.
            mAudioFocus.abandonAudioFocus();
            if (callback != null) {
                callback.onAbandonAudioFocusDone();
            }
        }
    }

    /**
     * Registers for the method calls from outside class.
     * @param listener Listener to be registered.
     */
    public void registerRequestEventListener(RequestEventListener listener) {
        // Only one listener is kept; registering again replaces the previous one.
        mRequestEventListener = listener;
    }

    /**
     * Requests for audio focus type.
     * @param callback Response callback
     */
    public void requestAudioFocus(AudioFocusListener callback) {
        if (isDeviceConnected()) {
            if (mRequestEventListener != null) {
                mRequestEventListener.onRequestAudioFocus(callback);
            }
        } else {
            // The local focus result is passed straight to the callback; false means focus was not
            // granted.
            boolean audioFocused = mAudioFocus.requestAudioFocus();
            if (callback != null) {
                callback.onRequestAudioFocusDone(audioFocused);
            }
        }
    }
    /**
     * Like the other request methods, this is a no-op when no listener is registered.
     */
    public void requestEnableFeatureBridge(boolean enable) {
        if (mRequestEventListener != null) {
            mRequestEventListener.onEnableFeatureBridgeRequest(enable);
        }
    }
    /**
     * Request to set a specific GestureSound.
     * @param type type of the gesturesound to be set as active.
     */
    public void requestGestureSoundUpdate(AvatarSound.Type type) {
        if (mRequestEventListener != null) {
            mRequestEventListener.onGestureSoundUpdateRequest(type);
        }
    }
    /**
     * Request to set a specific OnlineSound.
     * @param type type of the OnlineSound to be set as active.
     */
    public void requestOnlineSoundUpdate(AvatarSound.Type type) {
        if (mRequestEventListener != null) {
            mRequestEventListener.onOnlineSoundUpdateRequest(type);
        }
    }

    /**
     * Request to reading-out the users in Online state.
     */
    public void requestOnlineUserReadout() {
        if (mRequestEventListener != null) {
            mRequestEventListener.onOnlineUserReadoutRequest();
        }
    }

    /**
     * Requests to set current user online state.
     * @param onlineState OnlineState
     */
    public void requestSetMyOnlineState(OnlineState onlineState) {
        if (mRequestEventListener != null) {
            mRequestEventListener.onSetMyOnlineStateRequest(onlineState);
        }
    }
    /**
     * Requests to start voice conversation with group members.
     */
    public void requestStartTalk() {
        if (mRequestEventListener != null) {
            mRequestEventListener.onStartTalkRequest();
        }
    }
    /**
     * Requests to stop voice conversation.
     */
    public void requestStopTalk() {
        if (mRequestEventListener != null) {
            mRequestEventListener.onStopTalkRequest();
        }
    }

    /**
     * Clears the listener whatever argument is given, even if it isn't the registered one.
     */
    public void unregisterRequestEventListener(RequestEventListener listener) {
        mRequestEventListener = null;
    }

}
