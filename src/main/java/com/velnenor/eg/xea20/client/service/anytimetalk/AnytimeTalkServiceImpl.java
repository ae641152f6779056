/*
 * Tracks the local user's talk state for an anytime-talk feature, passes talk and mute requests on
 * to a pluggable RequestHandler, and sends state events out to registered listeners. Events from
 * the handler arrive through the internal mPfsStateListener, which updates mMyTalkState where
 * needed and relays them. Device disconnects produce the same stopped and offline notifications. A
 * non-null handler must be set through setRequestHandler first, because each request method
 * returns silently while the handler is null.
 */
package com.velnenor.eg.xea20.client.service.anytimetalk;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.anytimetalk.AnytimeTalkService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceConnectObserveService;

import java.util.concurrent.CopyOnWriteArraySet;

public class AnytimeTalkServiceImpl implements AnytimeTalkService {

    private static final Class<?> CLASS_TAG = AnytimeTalkServiceImpl.class;
    /**
     * Copy-on-write set, so registering the same listener twice keeps one entry. Notify loops
     * iterate a snapshot, so a listener may register or unregister listeners during a callback
     * without breaking the loop.
     */
    private final CopyOnWriteArraySet<PfsStateListener> mStateListenerList = new CopyOnWriteArraySet<>();
    private RequestHandler mRequestHandler;
    private boolean mIsMuted = false;
    private PfsTalkState mMyTalkState = PfsTalkState.TALK_STOPPED;

    /**
     * Bridge registered on the current RequestHandler; it is the only path by which handler events
     * reach outside listeners.
     */
    private PfsStateListener mPfsStateListener = new PfsStateListener() {
        @Override
        public void onMyOnlineStateChanged(PfsOnlineState state) {
            EgfwLog.d(CLASS_TAG, "onMyOnlineStateChanged: " + state);
            // Going offline forces the talk state to TALK_STOPPED and announces it before the
            // offline state itself, so listeners see the talk end first.
            if (state == PfsOnlineState.OFF_LINE) {
                mMyTalkState = PfsTalkState.TALK_STOPPED;
                notifyMyTalkState(mMyTalkState);
            }
            notifyMyOnlineState(state);
        }

        @Override
        public void onMyTalkStart(boolean disconnected) {
            EgfwLog.d(CLASS_TAG, "onMyTalkStart: " + disconnected);
            notifyMyTalk(disconnected);
        }

        @Override
        public void onMyTalkStateChanged(PfsTalkState state) {
            EgfwLog.d(CLASS_TAG, "onMyTalkStateChanged: " + state);
            // Only the stopped state is stored and forwarded; any other state reported by the
            // handler is neither stored nor passed on, so TALK_STARTED is announced only by
            // startTalk.
            if (state == PfsTalkState.TALK_STOPPED) {
                mMyTalkState = state;
                notifyMyTalkState(mMyTalkState);
            }
        }
    };

    private void notifyMyOnlineState(PfsOnlineState state) {
        for (PfsStateListener listener : mStateListenerList) {
            listener.onMyOnlineStateChanged(state);
        }
    }

    private void notifyMyTalk(boolean disconnected) {
        for (PfsStateListener listener : mStateListenerList) {
            listener.onMyTalkStart(disconnected);
        }
    }

    private void notifyMyTalkState(PfsTalkState state) {
        for (PfsStateListener listener : mStateListenerList) {
            listener.onMyTalkStateChanged(state);
        }
    }

    @Override
    public void deviceConnectionStateChanged(Xea20DeviceConnectObserveService.ConnectionState state) {
        EgfwLog.d(CLASS_TAG, "deviceConnectionStateChanged: " + state);
        // Disconnected and Error are handled alike: talk stopped first, then OFF_LINE, the same
        // order used for an offline event from the handler. Other connection states change
        // nothing.
        if (state == Xea20DeviceConnectObserveService.ConnectionState.Disconnected
                || state == Xea20DeviceConnectObserveService.ConnectionState.Error) {
            mMyTalkState = PfsTalkState.TALK_STOPPED;
            notifyMyTalkState(mMyTalkState);
            notifyMyOnlineState(PfsOnlineState.OFF_LINE);
        }
    }

    @Override
    public PfsTalkState getMyTalkState() {
        EgfwLog.d(CLASS_TAG, "getMyTalkState ret:" + mMyTalkState);
        return mMyTalkState;
    }

    @Override
    public void mute(boolean isBtnDownEvent) {
        if (mRequestHandler == null) {
            return;
        }
        // mIsMuted suppresses repeated mute requests: two mute(true) calls reach the handler once
        // until unmute runs. The flag only changes while a handler is set.
        if (mIsMuted) {
            return;
        }
        mIsMuted = true;
        EgfwLog.d(CLASS_TAG, "call mute arg=" + isBtnDownEvent);
        mRequestHandler.mute(isBtnDownEvent);
    }

    @Override
    public void muteOnlineSound() {
        if (mRequestHandler == null) {
            return;
        }
        EgfwLog.d(CLASS_TAG, "call muteOnlineSound()");
        mRequestHandler.muteOnlineSound();
    }

    @Override
    public void registerStateListener(PfsStateListener listener) {
        mStateListenerList.add(listener);
    }

    @Override
    public void requestOnlineUserReadout() {
        if (mRequestHandler == null) {
            return;
        }
        EgfwLog.d(CLASS_TAG, "call requestOnlineUserReadout()");
        mRequestHandler.requestOnlineUserReadout();
    }

    @Override
    public void setRequestHandler(RequestHandler handler) {
        EgfwLog.d(CLASS_TAG, "setRequestHandler " + handler);
        // Detach the bridge from the old handler first, so the old handler's later events no
        // longer update this service or reach listeners.
        if (mRequestHandler != null) {
            mRequestHandler.unregisterStateListener(mPfsStateListener);
        }
        // The state is reset without notifying listeners, so each new handler starts from
        // TALK_STOPPED.
        mMyTalkState = PfsTalkState.TALK_STOPPED;
        mRequestHandler = handler;
        if (mRequestHandler != null) {
            mRequestHandler.registerStateListener(mPfsStateListener);
        }
    }

    @Override
    public void startTalk(Key key) {
        if (mRequestHandler == null) {
            return;
        }
        // Local state flips to TALK_STARTED and listeners are told before the handler is asked to
        // start.
        mMyTalkState = PfsTalkState.TALK_STARTED;
        notifyMyTalkState(mMyTalkState);
        EgfwLog.d(CLASS_TAG, "startTalk key=" + key);
        mRequestHandler.startTalk(key);
    }

    @Override
    public void stopTalk() {
        if (mRequestHandler == null) {
            return;
        }
        EgfwLog.d(CLASS_TAG, "stopTalk MyTalkSTate: " + mMyTalkState);
        // When talk is already stopped, listeners get TALK_STOPPED again at once; otherwise
        // mMyTalkState keeps its value until the handler reports TALK_STOPPED through the bridge.
        if (mMyTalkState == PfsTalkState.TALK_STOPPED) {
            notifyMyTalkState(mMyTalkState);
        }
        mRequestHandler.stopTalk();
    }

    @Override
    public void unmute() {
        if (mRequestHandler == null) {
            return;
        }
        if (!mIsMuted) {
            return;
        }
        mIsMuted = false;
        EgfwLog.d(CLASS_TAG, "call unmute");
        mRequestHandler.unmute();
    }

    @Override
    public void unmuteOnlineSound() {
        if (mRequestHandler == null) {
            return;
        }
        EgfwLog.d(CLASS_TAG, "call unmuteOnlineSound()");
        mRequestHandler.unmuteOnlineSound();
    }

    @Override
    public void unregisterStateListener(PfsStateListener listener) {
        mStateListenerList.remove(listener);
    }
}
