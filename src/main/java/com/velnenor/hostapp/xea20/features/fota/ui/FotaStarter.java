/*
 * Leads the user through a chain of modal dialogs, from confirming a firmware update, through
 * waiting for the device to enter FOTA mode, to the start of the transfer, and reports one outcome
 * through a callback. Each step is a State. changeState first releases the old one, which
 * dismisses its dialog, stops its timers and drops its listeners, and then starts the new one,
 * which shows its own dialog. Controller events and timers are posted to the main handler, so
 * transitions run on the main thread. A lifecycle watch on the hosting activity sets a shared flag
 * that stops later dialog work. start begins the flow and stop tears it down.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.device.FotaPhase;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.features.fota.FotaBlockedListener;
import com.velnenor.hostapp.xea20.features.fota.FotaLibPhaseChangeListener;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;

/**
 * Drives the FOTA start flow as a state machine of confirmation,
 * blocking and waiting dialogs.
 */
class FotaStarter implements FotaStateChangeListener {

    /**
     * The class object serves as the log tag for HostAppLog.
     */
    private static final Class<FotaStarter> LOG_TAG = FotaStarter.class;
    /**
     * Every controller event and timer is posted here, so state transitions and dialog calls run
     * on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Xea20FotaController mFotaController;
    private final Context mContext;

    private FotaStarterCallback mCallback;
    /**
     * Starts as NotStarting, so mState is never null and isRunning is false until start is called.
     */
    private State mState = new NotStarting();

    /**
     * The watched activity. It is set only when the constructor's context is an Activity, and it
     * is cleared on unregister.
     */
    private Activity mActivity;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    /**
     * Set when the watched activity is destroyed. Nothing in this class resets it, so once it is
     * true every later state skips showing and releasing its dialog.
     */
    private boolean isActivityDestroyed = false;

    FotaStarter(Context context) {
        mContext = context;
        // The controller is looked up by feature key and cast, so the cast throws if that key maps
        // to another type.
        mFotaController = (Xea20FotaController)
                Feature.get("xea20_feature_fota", mContext);
    }

    private void changeState(State newState) {
        HostAppLog.d(LOG_TAG, "changeState: current=" + mState.toString() + ", new=" + newState.toString());
        // The old state is released before mState changes, so its dialog, timers and listeners are
        // gone before the new state shows anything.
        mState.onReleased();
        mState = newState;
        // onStarted runs with mState already set, so a state that reports from onStarted, such as
        // Started, does so as the current state.
        mState.onStarted();
    }

    private void notifyBlock(FotaStarterCallback.BlockedReason reason) {
        if (mCallback != null) {
            mCallback.onBlocked(reason);
        }
        // Each notify method ends this way, so after an outcome is reported no later controller
        // change reaches the state machine until start registers again.
        mFotaController.unregisterStateChangeListener(this);
    }

    private void notifyCancel() {
        if (mCallback != null) {
            mCallback.onCanceled();
        }
        mFotaController.unregisterStateChangeListener(this);
    }

    private void notifyComplete() {
        if (mCallback != null) {
            mCallback.onCompleted();
        }
        mFotaController.unregisterStateChangeListener(this);
    }

    private void registerActivityWatchdoc(Context context) {
        // Dropping any earlier registration first keeps repeated start calls from stacking
        // lifecycle callbacks.
        unregisterActivityWatchdoc();

        // With a non-Activity context nothing is watched: mActivity stays null and
        // isActivityDestroyed is never set.
        if (context instanceof Activity) {
            mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // The lifecycle callback is app-wide, so only the activity captured below is
                    // acted on.
                    if (activity == mActivity) {
                        HostAppLog.d(LOG_TAG, "onActivityDestroyed()");
                        if (mState != null) {
                            // The current state dismisses its dialog before the flag is set. After
                            // that, its onReleased skips the dismiss.
                            mState.onActivityDestroyed();
                        }
                        isActivityDestroyed = true;
                        // Watching ends here, and a new start call registers again.
                        unregisterActivityWatchdoc();
                    }
                }
            };

            mActivity = (Activity) context;
            mActivity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    private void unregisterActivityWatchdoc() {
        if (mActivity != null && mActivityLifecycleCallbacks != null) {
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
        mActivity = null;
        mActivityLifecycleCallbacks = null;
    }

    boolean isRunning() {
        HostAppLog.d(LOG_TAG, "isRunning: " + mState.isRunning() + "(" + mState.toString() + ")");
        return mState.isRunning();
    }

    @Override
    public void onChange(final FotaState state) {
        // The state is read when the posted runnable runs, so the event goes to whichever state is
        // current then, not the one current when it arrived.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mState.onStateChanged(state);
            }
        });
    }

    void start(FotaStarterCallback callback) {
        HostAppLog.d(LOG_TAG, "start");
        // Both registrations happen even when the start is refused as BUSY; the running flow
        // keeps using them.
        registerActivityWatchdoc(mContext);
        mFotaController.registerStateChangeListener(this);

        // Only NotStarting begins a flow. Started is also non-running but is a different class, so
        // a second start after completion is refused as BUSY.
        if (mState instanceof NotStarting) {
            changeState(new Confirming());
            // The callback is stored after Confirming starts. Its onStarted only shows a dialog,
            // so nothing is reported before this line.
            mCallback = callback;
        } else if (callback != null) {
            // The refused caller's callback is never stored, so the running flow keeps reporting
            // to the first caller.
            callback.onBlocked(FotaStarterCallback.BlockedReason.BUSY);
        }
    }

    void stop() {
        HostAppLog.d(LOG_TAG, "stop");
        // Listeners are removed in any state. The cancel path below runs only for the five dialog
        // states, so stopping when idle or after Started sends no callback.
        unregisterActivityWatchdoc();
        mFotaController.unregisterStateChangeListener(this);
        if (isRunning()) {
            // Only these two states come after a successful startFota call, so only they need the
            // controller aborted.
            boolean fotaStarted = mState instanceof FotaModeWaiting || mState instanceof DownloadPreparing;
            // The state changes before abort, so the released state's timers and phase listener
            // are already gone when abort runs.
            changeState(new NotStarting());
            if (fotaStarted) {
                mFotaController.abort(Xea20FotaController.AbortReason.BY_USER);
            }
            notifyCancel();
        }
    }

    interface FotaStarterCallback {
        /**
         * DISCONNECTED is sent when a dialog state sees FOTA_NOT_RUNNING. TIMEOUT is sent when
         * FotaModeWaiting gives up, and BUSY when start is called during a flow.
         */
        enum BlockedReason {
            TIMEOUT,
            LOW_BATTERY,
            UNWEARING,
            BUSY,
            DISCONNECTED,
            UNKNOWN
        }

        void onCompleted();
        void onCanceled();
        void onBlocked(BlockedReason reason);
    }

    /**
     * First dialog. It asks the user to confirm and then tries to start FOTA, and it also receives
     * the reasons the controller gives for refusing the start.
     */
    private class Confirming extends State implements FotaBlockedListener {
        private Dialog mDialog;

        private Confirming() {
            super(true);
        }

        private void tryStart() {
            HostAppLog.d(LOG_TAG, "Confirming#tryStart");
            // Registered before startFota, so a reason reported while that call runs is received.
            // It is removed in onReleased.
            mFotaController.registerBlockedListener(this);
            // On true the flow moves on at once. On false it stays in Confirming and waits for a
            // blocked reason through onChange.
            if (mFotaController.startFota(R.raw.firmware)) {
                onPassed();
            }
        }

        @Override
        void onStarted() {
            HostAppLog.d(LOG_TAG, "Confirming#onStarted");

            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    HostAppLog.d(LOG_TAG, "Confirming#onCancel");
                    onCanceled();
                }
            };

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HostAppLog.d(LOG_TAG, "Confirming#onClick: which=" + which);
                    // Any other button cancels the flow.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        tryStart();
                    } else {
                        onCanceled();
                    }
                }
            };

            // Once the activity is gone the dialog is skipped. mDialog then stays null, and
            // dismissDialog ignores it.
            if (!isActivityDestroyed) {
                mDialog = FotaDialogBuilder.buildFotaStartDialog(mContext, onCancelListener, onClickListener);
                mDialog.show();
            }
        }

        @Override
        public void onChange(final Xea20FotaController.FotaStartBlockedReason reason) {
            HostAppLog.d(LOG_TAG, "Confirming#onChange: reason=" + reason);
            // Posted so that the switch runs on the main thread, like the other transitions.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (reason) {
                        case DEVICE_LOW_BATTERY:
                            changeState(new LowBattery());
                            break;
                        case INACTIVE:
                            changeState(new Unwearing());
                            break;
                        // Any other reason ends the flow as a cancel, not as a block.
                        default:
                            onCanceled();
                            break;
                    }
                }
            });
        }

        @Override
        void onStateChanged(FotaState state) {
            HostAppLog.d(LOG_TAG, "Confirming#onStateChanged: state=" + state.toString());
            // Other state types are ignored. No abort is sent, unlike in FotaModeWaiting and
            // DownloadPreparing, which follow a successful startFota.
            if (state.getType() == FotaStateType.FOTA_NOT_RUNNING) {
                changeState(new NotStarting());
                notifyBlock(FotaStarterCallback.BlockedReason.DISCONNECTED);
            }
        }

        @Override
        void onActivityDestroyed() {
            // Dismisses unconditionally because the flag is not yet set. onReleased then skips its
            // own dismiss.
            dismissDialog(mDialog);
            mDialog = null;
        }

        @Override
        void onPassed() {
            HostAppLog.d(LOG_TAG, "Confirming#onPassed");
            // Reached from tryStart when startFota returns true.
            changeState(new FotaModeWaiting());
        }

        @Override
        void onCanceled() {
            HostAppLog.d(LOG_TAG, "Confirming#onCanceled");
            changeState(new NotStarting());
            notifyCancel();
        }

        @Override
        void onReleased() {
            HostAppLog.d(LOG_TAG, "Confirming#onReleased");
            // Stops blocked reasons from reaching this state after it is replaced.
            mFotaController.unregisterBlockedListener(this);
            if (!isActivityDestroyed) {
                dismissDialog(mDialog);
                mDialog = null;
            }
        }
    }

    /**
     * Shown when the controller reports the INACTIVE reason. Every exit reports UNWEARING, so the
     * dialog only informs the user.
     */
    private class Unwearing extends State {
        private Dialog mDialog;

        private Unwearing() {
            super(true);
        }

        @Override
        void onStarted() {
            HostAppLog.d(LOG_TAG, "Unwearing#onStarted");

            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    HostAppLog.d(LOG_TAG, "Unwearing#onCancel");
                    onCanceled();
                }
            };

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HostAppLog.d(LOG_TAG, "Unwearing#onClick: which=" + which);
                    // Any button counts as an acknowledgement, which ends the flow as blocked.
                    onPassed();
                }
            };

            if (!isActivityDestroyed) {
                mDialog = FotaDialogBuilder.buildWearRequestDialog(mContext, onClickListener, onCancelListener);
                mDialog.show();
            }
        }

        @Override
        void onStateChanged(FotaState state) {
            HostAppLog.d(LOG_TAG, "Unwearing#onStateChanged: state=" + state.toString());
            // A FOTA_NOT_RUNNING change while this dialog is up reports DISCONNECTED instead of
            // UNWEARING.
            if (state.getType() == FotaStateType.FOTA_NOT_RUNNING) {
                changeState(new NotStarting());
                notifyBlock(FotaStarterCallback.BlockedReason.DISCONNECTED);
            }
        }

        @Override
        void onActivityDestroyed() {
            dismissDialog(mDialog);
            mDialog = null;
        }

        @Override
        void onPassed() {
            HostAppLog.d(LOG_TAG, "Unwearing#onPassed");
            // Acknowledging and cancelling end the same way.
            changeState(new NotStarting());
            notifyBlock(FotaStarterCallback.BlockedReason.UNWEARING);
        }

        @Override
        void onCanceled() {
            HostAppLog.d(LOG_TAG, "Unwearing#onCanceled");
            changeState(new NotStarting());
            notifyBlock(FotaStarterCallback.BlockedReason.UNWEARING);
        }

        @Override
        void onReleased() {
            HostAppLog.d(LOG_TAG, "Unwearing#onReleased");
            if (!isActivityDestroyed) {
                dismissDialog(mDialog);
                mDialog = null;
            }
        }
    }

    /**
     * Shown for DEVICE_LOW_BATTERY. Like Unwearing, every exit reports a block, here LOW_BATTERY.
     */
    private class LowBattery extends State {
        private Dialog mDialog;

        private LowBattery() {
            super(true);
        }

        @Override
        void onStarted() {
            HostAppLog.d(LOG_TAG, "LowBattery#onStarted");

            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    HostAppLog.d(LOG_TAG, "LowBattery#onCancel");
                    onCanceled();
                }
            };

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HostAppLog.d(LOG_TAG, "LowBattery#onCancel which=" + which);
                    onPassed();
                }
            };

            if (!isActivityDestroyed) {
                mDialog = FotaDialogBuilder.buildBlockedDialog(mContext, onClickListener, onCancelListener);
                mDialog.show();
            }
        }

        @Override
        void onStateChanged(FotaState state) {
            HostAppLog.d(LOG_TAG, "LowBattery#onStateChanged: state=" + state.toString());
            if (state.getType() == FotaStateType.FOTA_NOT_RUNNING) {
                changeState(new NotStarting());
                notifyBlock(FotaStarterCallback.BlockedReason.DISCONNECTED);
            }
        }

        @Override
        void onActivityDestroyed() {
            dismissDialog(mDialog);
            mDialog = null;
        }

        @Override
        void onPassed() {
            HostAppLog.d(LOG_TAG, "LowBattery#onPassed");
            changeState(new NotStarting());
            notifyBlock(FotaStarterCallback.BlockedReason.LOW_BATTERY);
        }

        @Override
        void onCanceled() {
            HostAppLog.d(LOG_TAG, "LowBattery#onCanceled");
            changeState(new NotStarting());
            notifyBlock(FotaStarterCallback.BlockedReason.LOW_BATTERY);
        }

        @Override
        void onReleased() {
            // After the activity is destroyed, onActivityDestroyed has already dismissed the
            // dialog, so it is skipped here.
            if (!isActivityDestroyed) {
                dismissDialog(mDialog);
                mDialog = null;
            }
        }
    }

    /**
     * Waits for the device to report FOTA mode, with a minimum display time and a deadline. It
     * passes only when the keep timer has fired and a FotaModeStarted phase has arrived, in either
     * order. Example: phase at 300 ms and keep at 1000 ms pass at 1000 ms. A phase at 4000 ms
     * passes at 4000 ms. No phase by 10000 ms leads to a timeout abort.
     */
    private class FotaModeWaiting extends State implements FotaLibPhaseChangeListener {
        /**
         * The deadline is 10 × 1000 = 10000 ms from onStarted.
         */
        private static final int TIMEOUT_TIME_MS = 10 * 1000;
        /**
         * Minimum wait of 1000 ms, so the dialog stays up at least this long even if FOTA mode is
         * reported at once.
         */
        private static final int KEEP_TIME_MS = 1 * 1000;
        /**
         * Set on the main thread by the posted phase handler.
         */
        private boolean mIsFotaMode;
        private boolean mIsKept;

        private Dialog mDialog;

        private FotaModeWaiting() {
            super(true);
        }

        @Override
        void onStarted() {
            HostAppLog.d(LOG_TAG, "FotaModeWaiting#onStarted");
            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    HostAppLog.d(LOG_TAG, "FotaModeWaiting#onCancel");
                    onCanceled();
                }
            };

            if (!isActivityDestroyed) {
                mDialog = FotaDialogBuilder.buildWaitingDialog(mContext, onCancelListener);
                mDialog.show();
            }
            // The listener and both timers start after the dialog. onReleased undoes all three, so
            // leaving this state by any path stops them.
            mFotaController.registerLibPhaseChangeListener(this);
            startKeepTimer(KEEP_TIME_MS);
            startTimeoutTimer(TIMEOUT_TIME_MS);
        }

        @Override
        void onStateChanged(FotaState state) {
            HostAppLog.d(LOG_TAG, "FotaModeWaiting#onStateChanged: state=" + state.toString());
            if (state.getType() == FotaStateType.FOTA_NOT_RUNNING) {
                changeState(new NotStarting());
                // changeState runs first, so the timers and the phase listener are gone before
                // abort.
                mFotaController.abort(Xea20FotaController.AbortReason.UNKNOWN);
                notifyBlock(FotaStarterCallback.BlockedReason.DISCONNECTED);
            }
        }

        @Override
        void onKept() {
            HostAppLog.d(LOG_TAG, "FotaModeWaiting#onKept");
            mIsKept = true;
            // mIsKept was just set, so this only tests whether FOTA mode has been seen.
            if (mIsKept && mIsFotaMode) {
                onPassed();
            }
        }

        @Override
        void onTimeout() {
            HostAppLog.d(LOG_TAG, "FotaModeWaiting#onTimeout");
            changeState(new NotStarting());
            // Aborts with TIMEOUT because startFota has already succeeded.
            mFotaController.abort(Xea20FotaController.AbortReason.TIMEOUT);
            notifyBlock(FotaStarterCallback.BlockedReason.TIMEOUT);
        }

        @Override
        public void onChange(final FotaPhase phase) {
            HostAppLog.d(LOG_TAG, "FotaModeWaiting#onChange: phase=" + phase);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Other phases are ignored, and only FotaModeStarted counts.
                    if (phase == FotaPhase.FotaModeStarted) {
                        mIsFotaMode = true;
                        if (mIsKept && mIsFotaMode) {
                            onPassed();
                        }
                    }
                }
            });
        }

        @Override
        void onCanceled() {
            HostAppLog.d(LOG_TAG, "FotaModeWaiting#onCanceled");
            changeState(new NotStarting());
            // The controller is told to abort because startFota has already succeeded.
            mFotaController.abort(Xea20FotaController.AbortReason.BY_USER);
            notifyCancel();
        }

        @Override
        void onActivityDestroyed() {
            dismissDialog(mDialog);
            mDialog = null;
        }

        @Override
        void onPassed() {
            HostAppLog.d(LOG_TAG, "FotaModeWaiting#onPassed");
            // Moves on to waiting for the transfer to begin.
            changeState(new DownloadPreparing());
        }

        @Override
        void onReleased() {
            HostAppLog.d(LOG_TAG, "FotaModeWaiting#onReleased");
            if (!isActivityDestroyed) {
                dismissDialog(mDialog);
                mDialog = null;
            }
            // removeCallbacks cancels timers that have not fired yet, and a fired one is no longer
            // queued.
            stopKeepTimer();
            stopTimeoutTimer();
            mFotaController.unregisterLibPhaseChangeListener(this);
        }
    }

    /**
     * Last dialog. It waits for the controller to report FOTA_TRANSFERRING and then hands over to
     * Started.
     */
    private class DownloadPreparing extends State {
        private Dialog mDialog;

        private DownloadPreparing() {
            super(true);
        }

        @Override
        void onStarted() {
            HostAppLog.d(LOG_TAG, "DownloadPreparing#onStarted");
            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCanceled();
                }
            };

            if (!isActivityDestroyed) {
                mDialog = FotaDialogBuilder.buildFotaModeDialog(mContext, onCancelListener);
                mDialog.show();
            }
        }

        @Override
        void onStateChanged(FotaState state) {
            HostAppLog.d(LOG_TAG, "DownloadPreparing#onStateChanged: state=" + state.toString());
            // Other state types are ignored.
            if (state.getType() == FotaStateType.FOTA_TRANSFERRING) {
                onPassed();
            } else if (state.getType() == FotaStateType.FOTA_NOT_RUNNING) {
                changeState(new NotStarting());
                mFotaController.abort(Xea20FotaController.AbortReason.UNKNOWN);
                notifyBlock(FotaStarterCallback.BlockedReason.DISCONNECTED);
            }
        }

        @Override
        void onActivityDestroyed() {
            dismissDialog(mDialog);
            mDialog = null;
        }

        @Override
        void onPassed() {
            HostAppLog.d(LOG_TAG, "DownloadPreparing#onPassed");
            changeState(new Started());
        }

        @Override
        void onCanceled() {
            HostAppLog.d(LOG_TAG, "DownloadPreparing#onCanceled");
            changeState(new NotStarting());
            mFotaController.abort(Xea20FotaController.AbortReason.BY_USER);
            notifyCancel();
        }

        @Override
        void onReleased() {
            HostAppLog.d(LOG_TAG, "DownloadPreparing#onReleased");
            if (!isActivityDestroyed) {
                dismissDialog(mDialog);
                mDialog = null;
            }
        }
    }

    /**
     * Terminal state reached on success. It is non-running, and every hook except onStarted does
     * nothing.
     */
    private class Started extends NoActionState {
        private Started() {
            super(false);
        }

        @Override
        void onStarted() {
            HostAppLog.d(LOG_TAG, "Started#onStarted");
            // Reports completion as soon as this state becomes current, which also drops the state
            // listener.
            notifyComplete();
        }

        @Override
        void onStateChanged(FotaState state) {
            // Do nothing
        }

        @Override
        void onActivityDestroyed() {
            // Do nothing
        }

        @Override
        void onPassed() {
            // Do nothing
        }

        @Override
        void onCanceled() {
            // Do nothing
        }

        @Override
        void onReleased() {
            // Do nothing
        }
    }

    /**
     * The idle state, and the only one from which start begins a flow.
     */
    private class NotStarting extends NoActionState {
        public NotStarting() {
            super(false);
        }
    }

    /**
     * Base for the two non-running states. It passes the running flag through, and every hook does
     * nothing.
     */
    private class NoActionState extends State {
        public NoActionState(boolean isRunning) {
            super(isRunning);
        }

        @Override
        void onStarted() {
            // Do nothing
        }

        @Override
        void onStateChanged(FotaState state) {
            // Do nothing
        }

        @Override
        void onActivityDestroyed() {
            // Do nothing
        }

        @Override
        void onPassed() {
            // Do nothing
        }

        @Override
        void onCanceled() {
            // Do nothing
        }

        @Override
        void onReleased() {
            // Do nothing
        }
    }

    /**
     * One step of the flow. Its fixed running flag drives FotaStarter.isRunning. changeState calls
     * onStarted and onReleased, and the other hooks are called by posted controller events, the
     * activity watch and the timers.
     */
    private abstract class State {
        private final boolean mIsRunning;
        private KeepRunnable mKeepRunnable;
        private TimeoutRunnable mTimeoutRunnable;

        protected State(boolean isRunning) {
            mIsRunning = isRunning;
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        abstract void onStarted();
        abstract void onStateChanged(FotaState state);
        abstract void onActivityDestroyed();
        abstract void onPassed();
        abstract void onCanceled();
        abstract void onReleased();

        /**
         * Called by the keep timer, and only FotaModeWaiting overrides it.
         */
        void onKept() {
            // Do nothing
        }

        /**
         * Called by the timeout timer, and only FotaModeWaiting overrides it.
         */
        void onTimeout() {
            // Do nothing
        }

        void dismissDialog(Dialog dialog) {
            // Null or already dismissed dialogs are ignored, so states that never showed one can
            // call this.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public String toString() {
            // The simple class name, used in the transition logs.
            return getClass().getSimpleName();
        }

        protected void startKeepTimer(int delayMs) {
            // Each call makes a new runnable, so stopKeepTimer removes only the latest one.
            mKeepRunnable = new KeepRunnable();
            mMainHandler.postDelayed(mKeepRunnable, delayMs);
        }

        protected void startTimeoutTimer(int delayMs) {
            mTimeoutRunnable = new TimeoutRunnable();
            mMainHandler.postDelayed(mTimeoutRunnable, delayMs);
        }

        protected void stopKeepTimer() {
            mMainHandler.removeCallbacks(mKeepRunnable);
        }

        protected void stopTimeoutTimer() {
            mMainHandler.removeCallbacks(mTimeoutRunnable);
        }

        /**
         * Calls onKept on the State that started the timer, not on whatever mState is when it
         * fires.
         */
        private class KeepRunnable implements Runnable {
            public void run() {
                onKept();
            }
        }

        private class TimeoutRunnable implements Runnable {
            public void run() {
                onTimeout();
            }
        }
    }
}
