/*
 * Runs as a sticky service that turns model events into system notifications through the shared
 * NotificationPresenter and tracks whether a summary is being read out. Dialog state changes start
 * the client-update and service-notice checks at most once per day, and only after the EULA and
 * privacy policy are confirmed. ServiceInfoEvents then show or remove the status, update or notice
 * notifications. Summary start and finish events set a static flag that NotificationForwardService
 * reads. A start intent with the right start-up bits shows the TTS update notification.
 */
package jp.co.draratro.agent.kizi.apps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.ServiceInfo;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.ServiceNoticeController;
import jp.co.draratro.agent.client.apps.AppComponent;
import jp.co.draratro.agent.client.apps.AppController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.model.Accessory.AccessoryEvent;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoEvent;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoEvent;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.misc.NotificationPresenter;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;
import jp.co.draratro.agent.kizi.storage.SAgentPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Service of Notifications.
 */
public class NotificationService extends Service implements AppComponent, ModelEventObserver {

    private final static String SERVICE_CHECK_TIME_KEY = "service_check_time_key";

    /**
     * 86,400,000 milliseconds, the minimum gap between two service condition checks.
     */
    private final static long ONE_DAY = 24 * 60 * 60 * 1000;

    private final Logger mLogger = LoggerFactory.getLogger(NotificationService.class);

    private AppController mApplicationController;

    private NotificationPresenter notificationHandler;

    private ServiceNoticeController serviceConditionController;

    private KiziDialogModel mDialogModel;

    /**
     * Static so NotificationForwardService can read it through getSummaryInProgress without a
     * reference to this instance; only SUMMARY_INFO_STARTED sets it and SUMMARY_INFO_FINISHED
     * clears it.
     */
    private static boolean summaryInProgress = false;

    private KiziUserSettingModel mUserSettingModel;

    public NotificationService() {
        mLogger.debug("NotificationService()");
    }

    /**
     * Returns true at most once per ONE_DAY and only after EULA and privacy policy confirmation;
     * the new time is stored as soon as a check is allowed, before the checks run. Example: stored
     * time 1,000 and current time 86,401,000 give a gap of exactly ONE_DAY, so it returns true and
     * stores 86,401,000; one millisecond earlier returns false.
     */
    private boolean canCheckServiceCondition() {
        boolean canCheck = false;
        if (this.mUserSettingModel.getConfirmationOfEulaAndPP()) {
            SAgentPreference prefs = getPreference();
            long checkTime = prefs.getLongValue(SERVICE_CHECK_TIME_KEY);
            long currentTime = System.currentTimeMillis();
            if (ONE_DAY <= currentTime - checkTime) {
                canCheck = true;
                prefs.setLongValue(SERVICE_CHECK_TIME_KEY, currentTime);
            }
        } else {
            this.mLogger.debug("OoBE is not finished!");
        }
        this.mLogger.debug("canCheckServiceCondition() return " + canCheck);
        return canCheck;
    }

    /**
     * The preference store is looked up by the app's package name on every call.
     */
    private SAgentPreference getPreference() {
        String PREFS_KEY_PACKAGE_NAME = getApplicationContext().getPackageName();
        return (SAgentPreference) PreferenceFactory.obtain(getApplicationContext(), PREFS_KEY_PACKAGE_NAME)
                .getPreference(SAgentPreference.class);
    }

    public static boolean getSummaryInProgress() {
        return summaryInProgress;
    }

    /**
     * A null intent or a missing extra reads as 0 and returns false; otherwise it tests the given
     * mask, so an extra of 257 matches flag 256.
     */
    private boolean hasNotifyFlag(Intent intent, int flag) {
        if (intent != null && (intent.getIntExtra("jp.co.draratro.agent.client.activities.NOTIFY_START_UP_APP", 0) & flag) > 0) {
            return true;
        }
        return false;
    }

    /**
     * True when either of the two lowest bits of the extra is set; 257 & 3 is 1, so 257 counts as
     * a start-up.
     */
    private boolean hasStartUpFlag(Intent intent) {
        if (intent == null || (intent.getIntExtra("jp.co.draratro.agent.client.activities.NOTIFY_START_UP_APP", 0) & 3) <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        this.mLogger.debug("onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mLogger.debug("onCreate()");
        this.mApplicationController = ((ClientApplication) getApplication()).register(this);
        // The presenter singleton is initialised with the voice model only while this instance
        // holds no handler; onDestroy clears the reference, so a new instance initialises it
        // again.
        if (NotificationService.this.notificationHandler == null) {
            NotificationService.this.notificationHandler = NotificationPresenter.getInstance();
            NotificationService.this.notificationHandler.initialize(getApplicationContext(), (VoiceModel) NotificationService.this.mApplicationController.getModel(ModelType.VOICE));
        }
        this.mDialogModel = (KiziDialogModel) this.mApplicationController.getModel(ModelType.DIALOG);
        this.mUserSettingModel = (KiziUserSettingModel) this.mApplicationController.getModel(ModelType.USER_SETTING);
        // The models and this controller come from the controller returned by register, so
        // registration must come first.
        this.serviceConditionController = (ServiceNoticeController) this.mApplicationController.getController(ControllerRegistry.ControllerType.SERVICE_CONDITION_CHECK);
        ModelEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        this.mLogger.debug("onDestroy()");
        super.onDestroy();
        ModelEventBus.unregister(this);
        NotificationService.this.notificationHandler = null;
    }

    /**
     * Every accessory event type is only logged; none changes state or notifications.
     */
    public void onEvent(AccessoryEvent accessoryEvent) {
        Preconditions.checkNotNull(accessoryEvent);
        this.mLogger.debug("onEvent : AccessoryEvent={}", accessoryEvent.getEventType().name());
        switch (accessoryEvent.getEventType()) {
            case HEADSET_AUDIO_DISCONNECTED_BY_GOOGLE_NOW:
                this.mLogger.debug("onEvent : Nothing to do. FAQ website is closed");
            default:
        }
    }

    public void onEvent(DialogEvent dialogEvent) {
        Preconditions.checkNotNull(dialogEvent);
        switch (dialogEvent.getEventType()) {
            case DIALOG_STATE_CHANGED:
                // Both checks run only when canCheckServiceCondition allows it, and that call
                // records the time, so repeated state changes within a day do nothing.
                if (canCheckServiceCondition()) {
                    serviceConditionController.checkClientUpdateInfo();
                    serviceConditionController.checkServiceNotice();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Any value other than STARTED or FINISHED returns before the assignment, leaving the flag
     * unchanged.
     */
    public void onEvent(SummaryInfoEvent summaryInfoEvent) {
        boolean inProgress = false;
        Preconditions.checkNotNull(summaryInfoEvent);
        switch (summaryInfoEvent) {
            case SUMMARY_INFO_STARTED:
                inProgress = true;
                break;
            case SUMMARY_INFO_FINISHED:
                break;
            default:
                return;
        }
        summaryInProgress = inProgress;
    }

    public void onEvent(ServiceInfoEvent serviceInfoEvent) {
        Preconditions.checkNotNull(serviceInfoEvent);
        ServiceInfo serviceInfo = serviceInfoEvent.getServiceInfo();
        // Any status other than SERVICE_OUTAGE removes the status notification, so a recovered
        // service clears an outage shown earlier.
        if (serviceInfo instanceof ServiceStatus) {
            this.mLogger.debug("onEvent(ServiceInfoEvent): ServiceInfo={}", ((ServiceStatus) serviceInfo).getStatusType().name());
            if (serviceInfo == null || !ServiceStatus.StatusType.SERVICE_OUTAGE.equals(((ServiceStatus) serviceInfo).getStatusType())) {
                this.notificationHandler.removeServiceStatus();
            } else {
                this.notificationHandler.showServiceStatus((ServiceStatus) serviceInfo);
            }
        } else if (serviceInfo instanceof SAgentClientUpdate) {
            this.mLogger.debug("onEvent(ServiceInfoEvent): SAgentClientUpdate");
            boolean needUpdate = false;
            // One entry that is not LATEST_VERSION is enough to show the update notification; an
            // empty list, or a list with every entry at LATEST_VERSION, removes it.
            for (SAgentClientUpdateInfo info : ((SAgentClientUpdate) serviceInfo).getUpdateList()) {
                if (info.getCompatibility() != SAgentClientUpdateInfo.ClientCompatibility.LATEST_VERSION) {
                    needUpdate = true;
                    break;
                }
            }
            if (needUpdate) {
                this.notificationHandler.showClientUpdate((SAgentClientUpdate) serviceInfo);
            } else {
                this.notificationHandler.removeClientUpdate();
            }
        } else if (serviceInfo instanceof ServiceNotice) {
            this.mLogger.debug("onEvent(ServiceInfoEvent): ServiceNotice");
            this.notificationHandler.showServiceNotice((ServiceNotice) serviceInfo);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.mLogger.debug("onStartCommand()");
        // Both the start-up bits and bit 256 must be set; a null intent fails both checks.
        if (hasStartUpFlag(intent) && hasNotifyFlag(intent, 256)) {
            this.notificationHandler.showTtsUpdate(true);
        }
        // 1 is START_STICKY, so the system may restart the service with a null intent, which the
        // flag helpers handle by returning false.
        return 1;
    }
}
