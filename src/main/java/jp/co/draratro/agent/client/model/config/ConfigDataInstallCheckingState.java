package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import org.a.b_2;
import org.a.c_2;

/**
 * State while an install check runs. It acts only on the check result; other callbacks just log.
 */
public class ConfigDataInstallCheckingState extends ConfigDataInstallState {
    private final b_2 mLogger = c_2.ag(ConfigDataInstallCheckingState.class);

    public ConfigDataInstallCheckingState() {
    }

    public void onCheckStarted(ConfigModel model) {
    }

    public void onCheckCompleted(ConfigModel model, InstallState state) {
        this.mLogger.l("onCheckCompleted state:{}", state);
        // Returns to idle before posting, so any handler reacting to the event already sees the
        // model idle.
        model.changeState(new ConfigDataInstallIdleState());
        ConfigEvent event;
        switch (state) {
            case NOT_INSTALLED_MUST_DOWNLOAD:
                event = new ConfigEvent(ConfigEvent.ConfigEventType.REQUEST_DOWNLOAD, ConfigEvent.DownloadType.DEFAULT);
                this.mLogger.k("onCheckCompleted() : postEvent downloadType={}", event.getDownloadType());
                model.postEvent(event);
                break;
            case INSTALLED_CAN_DOWNLOAD:
            case INSTALLED_MUST_DOWNLOAD:
                event = new ConfigEvent(ConfigEvent.ConfigEventType.REQUEST_DOWNLOAD_NEW_DATA);
                model.postEvent(event);
                break;
            // A not-installed state that must update is grouped with the update requests, not with
            // downloads.
            case NOT_INSTALLED_MUST_UPDATE:
            case INSTALLED_CAN_UPDATE:
            case INSTALLED_MUST_UPDATE:
                event = new ConfigEvent(ConfigEvent.ConfigEventType.REQUEST_UPDATE);
                model.postEvent(event);
                break;
            case INSTALLED_NO_DOWNLOAD:
                event = new ConfigEvent(ConfigEvent.ConfigEventType.READY);
                model.postEvent(event);
                break;
            // States with no case post nothing, but the check time is still recorded below.
            default:
                break;
        }
        // Runs for every result, after the state change and any event.
        model.updateConfigCheckTime(state);
    }

    public void onDownloadStarted(ConfigModel model) {
        this.mLogger.k("onDownloadStarted:{}", model);
    }

    public void onDownloadProgress(ConfigModel model, int progress) {
        this.mLogger.k("onDownloadProgress:{}", model);
    }

    public void onDownloadCompleted(ConfigModel model) {
        this.mLogger.k("onDownloadCompleted:{}", model);
    }

    public void onUpdateStarted(ConfigModel model) {
        this.mLogger.k("onUpdateStarted:{}", model);
    }

    public void onUpdateCompleted(ConfigModel model) {
        this.mLogger.k("onUpdateCompleted:{}", model);
    }

    public void onRemoveStarted(ConfigModel model) {
        this.mLogger.k("onRemoveStarted:{}", model);
    }

    public void onRemoveCompleted(ConfigModel model) {
        this.mLogger.k("onRemoveCompleted:{}", model);
    }
}
