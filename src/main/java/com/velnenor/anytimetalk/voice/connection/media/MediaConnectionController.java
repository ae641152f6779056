/*
 * Routes media call lifecycle callbacks by direction: calls the local side initiated go to the
 * sender, all others to the receiver. The manager, sender and receiver share one
 * MediaConnectionManager, which tracks every call. Sender and receiver report back through inner
 * adapters that forward to the external MediaConnectionEventListener. A call is registered with
 * addMediaConnection, which also makes this controller its listener. init, reset and release are
 * passed to manager, sender and receiver in that order.
 */
package com.velnenor.anytimetalk.voice.connection.media;

import android.content.Context;

import com.velnenor.anytimetalk.core.MediaCall;
import com.velnenor.anytimetalk.core.MediaConnectionListener;
import com.velnenor.anytimetalk.core.PeerConnectionSession;
import com.velnenor.anytimetalk.core.ServiceError;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.List;

import org.webrtc.MediaStream;
import org.webrtc.StatsReport;

public class MediaConnectionController implements MediaConnectionListener {

    private static final String LOG_TAG = MediaConnectionController.class.getSimpleName();

    /**
     * Set by the constructor and cleared by release. The adapters read it at event time, so once
     * it is null they log events and drop them.
     */
    private MediaConnectionEventListener mEventListener;
    private MediaConnectionManager mManager;
    private MediaConnectionSender mSender;
    private MediaConnectionReceiver mReceiver;

    /**
     * Local talk events come from the sender side, per-peer start and stop events from the
     * receiver side, and talk errors from the sender side.
     */
    public interface MediaConnectionEventListener {
        void onMyTalkStarted();

        void onMyTalkStopped();

        void onTalkStarted(String peerId);

        void onTalkStopped(String peerId);

        void onTalkError(ConnectionEventListener.TalkErrorType talkErrorType, String remotePeerId);
    }

    /**
     * Forwards receiver events to the outer listener, or only logs them if release has already
     * cleared it.
     */
    private class ReceiverEventListenerImpl implements MediaConnectionReceiver.ReceiverEventListener {

        private final String LOG_TAG = ReceiverEventListenerImpl.class.getSimpleName();

        @Override
        public void onTalkStarted(String peerId) {
            if (mEventListener != null) {
                mEventListener.onTalkStarted(peerId);
            } else {
                Log.w(LOG_TAG, "onTalkStarted: mEventListener is null.");
            }
        }

        @Override
        public void onTalkStopped(String peerId) {
            if (mEventListener != null) {
                mEventListener.onTalkStopped(peerId);
            } else {
                Log.w(LOG_TAG, "onTalkStopped: mEventListener is null.");
            }
        }

    }

    /**
     * Forwards sender events, including talk errors, to the outer listener under the same null
     * rule as the receiver adapter.
     */
    private class SenderEventListenerImpl implements MediaConnectionSender.SenderEventListener {

        private final String LOG_TAG = SenderEventListenerImpl.class.getSimpleName();

        @Override
        public void onMyTalkStarted() {
            if (mEventListener != null) {
                mEventListener.onMyTalkStarted();
            } else {
                Log.w(LOG_TAG, "onMyTalkStarted: mEventListener is null.");
            }
        }

        @Override
        public void onMyTalkStopped() {
            if (mEventListener != null) {
                mEventListener.onMyTalkStopped();
            } else {
                Log.w(LOG_TAG, "onMyTalkStopped: mEventListener is null.");
            }

        }

        @Override
        public void onTalkError(ConnectionEventListener.TalkErrorType talkErrorType, String remotePeerId) {
            if (mEventListener != null) {
                mEventListener.onTalkError(talkErrorType, remotePeerId);
            } else {
                Log.w(LOG_TAG, "onTalkError: mEventListener is null.");
            }
        }
    }


    public MediaConnectionController(Context context, MediaConnectionEventListener listener) {
        Log.d(LOG_TAG, "MediaConnectionController");
        mEventListener = listener;
        // The manager is built first because both the sender and the receiver take it. Each of
        // them gets its own adapter.
        mManager = new MediaConnectionManager();
        mSender = new MediaConnectionSender(context, mManager, new SenderEventListenerImpl());
        mReceiver = new MediaConnectionReceiver(mManager, new ReceiverEventListenerImpl());
    }


    public boolean addMediaConnection(MediaCall mediaCall) {
        // Returns false for null, or when the manager already holds an equal call. The listener is
        // bound only on a successful add, so a duplicate add does not rebind it.
        if (mediaCall == null) {
            Log.w(LOG_TAG, "addMediaConnection: mediaConnection is null");
            return false;
        }
        if (mManager.addMediaConnection(mediaCall)) {
            mediaCall.setListener(this);
            return true;
        }
        return false;
    }

    public void closeInitiatorAndNotOpenedMediaConnections() {
        // Initiator calls whose peer id is not in the opened set are closed here but stay in the
        // manager's list, because this uses a getter, not a removal.
        List<MediaCall> closeItems = mManager.getInitiatorAndNotOpenedMediaConnections();
        for (MediaCall mediaCall : closeItems) {
            mediaCall.close();
        }
        // With no such calls, nothing is closed and no error is reported.
        if (!(closeItems.isEmpty())) {
            // 未オープンの送信側コネクションを閉じたら、トークエラー通知
            mSender.notifyTalkError(closeItems);
        }
    }

    public void closeInitiatorMediaConnections() {
        // The manager drops every initiator call and clears the opened peer ids before the calls
        // are closed. The calling sound is stopped even when the list is empty.
        List<MediaCall> closeItems = mManager.removeInitiatorMediaConnections();
        for (MediaCall mediaCall : closeItems) {
            mediaCall.close();
        }
        mSender.stopCallingSound();
    }

    public List<String> getPeerIdList(String myPeerId) {
        // Every non-closed initiator call adds myPeerId rather than its remote id; see the manager
        // for the full rule.
        return mManager.getPeerIdList(myPeerId);
    }

    public void init() {
        Log.d(LOG_TAG, "init");
        mManager.init();
        mSender.init();
        mReceiver.init();
    }

    public boolean initiatorConnectionExistAndNotContain(String peerId) {
        return mManager.initiatorConnectionExistAndNotContain(peerId);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Log.d(LOG_TAG, "onAddStream");
    }

    @Override
    public void onClosed(MediaCall mediaCall) {
        Log.d(LOG_TAG, "onClosed: remotePeerId=" + mediaCall.getPeerId());
        // Direction comes from the call itself; the same test appears in onDisconnected, onError
        // and onOpened.
        if (mediaCall.isInitiator()) {
            mSender.onClosed(mediaCall);
        } else {
            mReceiver.onClosed(mediaCall);
        }
    }

    @Override
    public void onDisconnected(MediaCall mediaCall) {
        Log.d(LOG_TAG, "onDisconnected: remotePeerId=" + mediaCall.getPeerId());
        if (mediaCall.isInitiator()) {
            mSender.onDisconnected(mediaCall);
        } else {
            mReceiver.onDisconnected(mediaCall);
        }
    }

    @Override
    public void onError(PeerConnectionSession basePeerConnection, ServiceError peerError) {
        Log.d(LOG_TAG, "onError: remotePeerId=" + basePeerConnection.getPeerId() + ", peerError=" + peerError.errorCode + ":" + peerError.errorMessage);
        // Errors arrive on a PeerConnectionSession rather than a MediaCall but are split on
        // isInitiator in the same way.
        if (basePeerConnection.isInitiator()) {
            mSender.onError(basePeerConnection, peerError);
        } else {
            mReceiver.onError(basePeerConnection, peerError);
        }
    }

    @Override
    public void onOpened(MediaCall mediaCall) {
        Log.d(LOG_TAG, "onOpened: remotePeerId=" + mediaCall.getPeerId());
        if (mediaCall.isInitiator()) {
            mSender.onOpened(mediaCall);
        } else {
            mReceiver.onOpened(mediaCall);
        }
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        Log.d(LOG_TAG, "onRemoveStream");
    }

    @Override
    public void onStatsReady(PeerConnectionSession basePeerConnection, StatsReport[] statsReports) {
        Log.d(LOG_TAG, "onStatsReady: remotePeerId=" + basePeerConnection.getPeerId());
    }


    public void release() {
        Log.d(LOG_TAG, "release");
        // The listener is cleared before the helpers are released, so any adapter event raised
        // afterwards is only logged.
        mEventListener = null;
        if (mManager != null) {
            mManager.release();
        }
        if (mSender != null) {
            mSender.release();
        }
        if (mReceiver != null) {
            mReceiver.release();
        }
    }

    public void reset() {
        Log.d(LOG_TAG, "reset");
        if (mManager != null) {
            mManager.reset();
        }
        if (mSender != null) {
            mSender.reset();
        }
        if (mReceiver != null) {
            mReceiver.reset();
        }
    }


    public void setEnableTalkingSound(boolean isEnable) {
        Log.d(LOG_TAG, "setEnableTalkingSound");
        // Unlike reset and release, this does not check mSender for null; it relies on the
        // constructor having set it.
        mSender.setEnableTalkingSound(isEnable);
    }
}
