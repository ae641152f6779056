/*
 * Connects the platform AnytimeTalkService and the device key and connection observers to
 * framework functions and events. initializeModule looks up three services and then registers one
 * listener with each. executeFunction maps function names to talk-service calls; GetMyTalkState
 * replies with a function event. Talk-service callbacks become non-function events, and connection
 * changes are forwarded to the talk service. mLastKey is shared between the key listener, the
 * talk-start callback and StartTalk, which uses it to decide whether to start a talk. Writers of
 * mLastKey lock on mOnKeyEventListener. terminateModule unregisters the same three listeners.
 */
package com.velnenor.eg.xea20.module.anytimetalk;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.anytimetalk.AnytimeTalkService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceConnectObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceKeyObserveService;

import java.util.HashMap;
import java.util.Map;

/**
 * Any time talk module.
 */
public class AnytimeTalkModule extends BaseModule {

    private static final Class<?> CLASS_TAG = AnytimeTalkModule.class;

    /**
     * Mute's NoticeMute parameter counts as true only for the exact string "true". A missing
     * value, "TRUE" or any other text gives false.
     */
    private static final String KEY_NOTICE_MUTE = "NoticeMute";

    private static final String NOTICE_MUTE_VALUE_TRUE = "true";

    /**
     * Key value in talk state.
     */
    public enum TalkStateValues {
        /**
         * mValue equals the constant's name, for example TALK_STARTED gives "TALK_STARTED". It is
         * sent as the event value under the key sKey.
         */
        TALK_STARTED, TALK_STOPPED;

        public static final String sKey = "TalkState";

        public final String mValue;

        private TalkStateValues() {
            mValue = name();
        }
    }

    /**
     * Key value in online state.
     */
    public enum OnlineStateValues {
        /**
         * Same scheme as TalkStateValues: "OFF_LINE" or "ON_LINE" is sent under the key
         * "OnlineState".
         */
        OFF_LINE, ON_LINE;

        public static final String sKey = "OnlineState";

        public final String mValue;

        private OnlineStateValues() {
            mValue = name();
        }
    }

    /**
     * Constant names must match funcName exactly, because executeFunction resolves them with
     * Functions.valueOf.
     */
    public enum Functions {
        StartTalk, StopTalk, Mute, Unmute, GetMyTalkState, RequestOnlineUserReadout,
        MuteOnlineSound, UnmuteOnlineSound
    }

    /**
     * Full framework event paths. MyTalkState is sent as a function reply. The others are fired as
     * non-function events from service callbacks.
     */
    public enum Events {
        MyOnlineStateChanged("System.AnytimeTalkModule.NotifyState.MyOnlineStateChanged"),

        MyTalkStateChanged("System.AnytimeTalkModule.NotifyState.MyTalkStateChanged"),

        MyTalkState("System.AnytimeTalkModule.GetState.MyTalkState"),

        MyTalkStart("System.AnytimeTalkModule.MyTalk.Start"),

        MyTalkStop("System.AnytimeTalkModule.MyTalk.Stop");

        public final String mEventName;

        private Events(final String eventName) {
            mEventName = eventName;
        }
    }

    private AnytimeTalkService mAnytimeTalkService;

    private Xea20DeviceKeyObserveService mXea20DeviceService;

    private Xea20DeviceConnectObserveService mXea20DeviceConnectObserveService;

    /**
     * Key code of Xea20 device.
     */
    private String mLastKey;

    /**
     * Notify my online state changed event.
     * 
     * @param pfsOnlineState Pfs Online State.
     */
    private void fireMyOnlineStateChangedEvent(
            final AnytimeTalkService.PfsOnlineState pfsOnlineState) {
        Map<String, Object> paramMap = new HashMap<String, Object>();

        // A state other than these two cases leaves the map empty, so the event is fired without
        // an OnlineState entry.
        switch (pfsOnlineState) {
            case OFF_LINE:
                paramMap.put(OnlineStateValues.sKey, OnlineStateValues.OFF_LINE.mValue);
                break;
            case ON_LINE:
                paramMap.put(OnlineStateValues.sKey, OnlineStateValues.ON_LINE.mValue);
                break;
        }

        fireNonFunctionEvent(Events.MyOnlineStateChanged.mEventName, paramMap);
    }

    /**
     * Notify my talk event.
     */
    private void fireMyTalkEvent(final boolean started) {
        // true selects MyTalk.Start and false selects MyTalk.Stop. Neither carries parameters.
        final String eventName;
        if (started) {
            eventName = Events.MyTalkStart.mEventName;
        } else {
            eventName = Events.MyTalkStop.mEventName;
        }
        fireNonFunctionEvent(eventName);
    }

    /**
     * Notify my talk state changed event.
     *
     * @param pfsTalkState Pfs Talk State.
     */
    private void fireMyTalkStateChangedEvent(final AnytimeTalkService.PfsTalkState pfsTalkState) {
        Map<String, Object> paramMap = new HashMap<String, Object>();

        switch (pfsTalkState) {
            case TALK_STARTED:
                paramMap.put(TalkStateValues.sKey, TalkStateValues.TALK_STARTED.mValue);
                break;
            case TALK_STOPPED:
                paramMap.put(TalkStateValues.sKey, TalkStateValues.TALK_STOPPED.mValue);
                break;
        }
        fireNonFunctionEvent(Events.MyTalkStateChanged.mEventName, paramMap);
    }

    /**
     * Fire my talk state event.
     */
    private void fireMyTalkStateEvent(final ExecutionContext context) throws ModuleException {

        // The state is read from the service on each request rather than cached in the module.
        AnytimeTalkService.PfsTalkState pfsTalkState = mAnytimeTalkService.getMyTalkState();

        Map<String, Object> paramMap = new HashMap<String, Object>();

        switch (pfsTalkState) {
            case TALK_STARTED:
                paramMap.put(TalkStateValues.sKey, TalkStateValues.TALK_STARTED.mValue);
                break;
            case TALK_STOPPED:
                paramMap.put(TalkStateValues.sKey, TalkStateValues.TALK_STOPPED.mValue);
                break;
        }

        // Sent as a function event, so the reply belongs to the calling execution context.
        fireFunctionEvent(context, Events.MyTalkState.mEventName, paramMap);
    }

    private void handleStartTalk() {
        // mLastKey holds the last tapped key code, or the name set by onMyTalkStart, whichever was
        // written last.
        AnytimeTalkService.Key key = AnytimeTalkService.Key.fromFullName(mLastKey);
        EgfwLog.d(CLASS_TAG, "handleStartTalk key=" + key);

        // A release key means the press behind this StartTalk has already ended. In that case no
        // talk is started and listeners see TALK_STOPPED.
        if (key == AnytimeTalkService.Key.RIGHT_RELEASE
                || key == AnytimeTalkService.Key.LEFT_RELEASE) {

            // The key was already released: skip starting and report the talk as stopped.
            EgfwLog.d(CLASS_TAG, "handleStartTalk long press released." +
                    "skip startTalk and notify stopped");
            fireMyTalkStateChangedEvent(AnytimeTalkService.PfsTalkState.TALK_STOPPED);
        } else {
            // The resolved key is passed on, so the service receives the key that triggered the
            // talk.
            mAnytimeTalkService.startTalk(key);
        }
    }

    @Override
    protected FunctionResult executeFunction(final ExecutionContext context,
                                             final String funcName,
                                             final Map<String, Object> parameter)
            throws ModuleException {

        // valueOf throws IllegalArgumentException for names outside Functions, so the default
        // branch is reached only by constants not listed in the switch.
        Functions function = Functions.valueOf(funcName);
        EgfwLog.d(CLASS_TAG, "executeFunction " + function);

        switch (function) {
            case StartTalk:
                handleStartTalk();
                break;
            case StopTalk:
                mAnytimeTalkService.stopTalk();
                break;
            case Mute:
                // A missing NoticeMute gives null, which compares unequal to "true", so mute is
                // called with false.
                final String noticeMutePrefs = (String) parameter.get(KEY_NOTICE_MUTE);
                final boolean noticeMute = NOTICE_MUTE_VALUE_TRUE.equals(noticeMutePrefs);

                mAnytimeTalkService.mute(noticeMute);
                break;
            case Unmute:
                mAnytimeTalkService.unmute();
                break;
            case GetMyTalkState:
                fireMyTalkStateEvent(context);
                break;
            case RequestOnlineUserReadout:
                mAnytimeTalkService.requestOnlineUserReadout();
                break;
            case MuteOnlineSound:
                mAnytimeTalkService.muteOnlineSound();
                break;
            case UnmuteOnlineSound:
                mAnytimeTalkService.unmuteOnlineSound();
                break;
            default:
                EgfwLog.d(CLASS_TAG, "Unknown function called. " + function);
                break;
        }

        return FunctionResult.COMPLETE;
    }

    @Override
    protected void initializeModule(final ModuleContext context) throws ModuleException {
        // Initializes the variables necessary for this module
        EgfwLog.d(CLASS_TAG, "initializeModule");

        try {
            // All three lookups share one try block. Any failure aborts initialization before any
            // listener is registered.
            mXea20DeviceService = context.getPlatform().findService(Xea20DeviceKeyObserveService.class);
            mXea20DeviceConnectObserveService = context.getPlatform()
                    .findService(Xea20DeviceConnectObserveService.class);
            mAnytimeTalkService = context.getPlatform().findService(AnytimeTalkService.class);
        } catch (PlatformException e) {
            throw new ModuleException(e);
        }

        // Listeners are registered only after all three service references are assigned.
        mXea20DeviceService.registerListener(mOnKeyEventListener);
        mXea20DeviceConnectObserveService.registerListener(mConnectionStateChangedListener);
        mAnytimeTalkService.registerStateListener(mPfsStateListener);
    }

    @Override
    protected FunctionResult prepareFunction(final ExecutionContext context,
                                             final String funcName,
                                             final Map<String, Object> parameter) {
        EgfwLog.d(CLASS_TAG, "prepareFunction");

        return FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(final ModuleContext context) {
        // Unregister the listeners registered by this module.
        EgfwLog.d(CLASS_TAG, "terminateModule");

        // Each unregister call mirrors a registration in initializeModule, using the same listener
        // instance.
        mXea20DeviceService.unregisterListener(mOnKeyEventListener);
        mXea20DeviceConnectObserveService.unregisterListener(mConnectionStateChangedListener);
        mAnytimeTalkService.unregisterStateListener(mPfsStateListener);
    }


    private AnytimeTalkService.PfsStateListener mPfsStateListener = new AnytimeTalkService.PfsStateListener() {
        @Override
        public void onMyOnlineStateChanged(AnytimeTalkService.PfsOnlineState pfsOnlineState) {
            fireMyOnlineStateChangedEvent(pfsOnlineState);
        }

        @Override
        public void onMyTalkStart(boolean start) {
            fireMyTalkEvent(start);

            // Uses the same monitor as onTapped. A talk start records LEFT_LONG_PRESS and a stop
            // records LEFT_RELEASE, so a StartTalk arriving after a stop takes the release branch
            // in handleStartTalk.
            synchronized (mOnKeyEventListener) {
                mLastKey = start ? AnytimeTalkService.Key.LEFT_LONG_PRESS.getFullName()
                    : AnytimeTalkService.Key.LEFT_RELEASE.getFullName();
            }
        }

        @Override
        public void onMyTalkStateChanged(AnytimeTalkService.PfsTalkState pfsTalkState) {
            fireMyTalkStateChangedEvent(pfsTalkState);
        }
    };

    private final Xea20DeviceKeyObserveService.OnKeyEventListener mOnKeyEventListener =
        new Xea20DeviceKeyObserveService.OnKeyEventListener() {
        @Override
        public void onTapped(String keyCode) {
            // The key code is stored under the shared monitor. It is read later when StartTalk
            // resolves which key to use.
            synchronized (mOnKeyEventListener) {
                EgfwLog.d(CLASS_TAG, "keyEvent :" + keyCode);
                mLastKey = keyCode;
            }
        }
    };

    private final Xea20DeviceConnectObserveService.ConnectionStateChangedListener mConnectionStateChangedListener =
        new Xea20DeviceConnectObserveService.ConnectionStateChangedListener() {
            @Override
            public void onConnectionStateChanged(Xea20DeviceConnectObserveService.ConnectionState connectionState) {
                // Forwards connection states only once the talk service reference has been set.
                if (mAnytimeTalkService != null) {
                    mAnytimeTalkService.deviceConnectionStateChanged(connectionState);
                }
            }
        };
}
