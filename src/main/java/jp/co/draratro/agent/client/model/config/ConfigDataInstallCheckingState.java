/*
 * The checking state of the config data install machine, active while an install check runs. When
 * the check completes, it returns the model to idle and turns the reported InstallState into one
 * request event: full download, new-data download, update or ready. It then records the check time
 * with that state. Download, update and remove callbacks arriving in this state are only traced
 * and change nothing.
 */
package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigDataInstallCheckingState extends ConfigDataInstallState {
    private final Logger mLogger = LoggerFactory.getLogger(ConfigDataInstallCheckingState.class);

    public ConfigDataInstallCheckingState() {
    }

    public void onCheckStarted(ConfigModel model) {
    }

    /**
     * Several InstallState values share one event. For example, INSTALLED_CAN_DOWNLOAD and
     * INSTALLED_MUST_DOWNLOAD both become REQUEST_DOWNLOAD_NEW_DATA, so listeners cannot tell
     * whether the download is optional.
     */
    public void onCheckCompleted(ConfigModel model, InstallState state) {
        this.mLogger.debug("onCheckCompleted state:{}", state);
        // Every check result, including unlisted ones, first moves the model to a new idle state.
        // Events and the time update come after the state change.
        model.changeState(new ConfigDataInstallIdleState());
        ConfigEvent event;
        switch (state) {
            case NOT_INSTALLED_MUST_DOWNLOAD:
                // Only this path fills in a DownloadType. Every other event built here leaves it
                // null.
                event = new ConfigEvent(ConfigEvent.ConfigEventType.REQUEST_DOWNLOAD, ConfigEvent.DownloadType.DEFAULT);
                this.mLogger.trace("onCheckCompleted() : postEvent downloadType={}", event.getDownloadType());
                model.postEvent(event);
                break;
            case INSTALLED_CAN_DOWNLOAD:
            case INSTALLED_MUST_DOWNLOAD:
                event = new ConfigEvent(ConfigEvent.ConfigEventType.REQUEST_DOWNLOAD_NEW_DATA);
                model.postEvent(event);
                break;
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
            // Any other InstallState posts no event, but the model still goes idle and the check
            // time is still updated below.
            default:
                break;
        }
        model.updateConfigCheckTime(state);
    }

    public void onDownloadStarted(ConfigModel model) {
        this.mLogger.trace("onDownloadStarted:{}", model);
    }

    public void onDownloadProgress(ConfigModel model, int progress) {
        this.mLogger.trace("onDownloadProgress:{}", model);
    }

    public void onDownloadCompleted(ConfigModel model) {
        this.mLogger.trace("onDownloadCompleted:{}", model);
    }

    public void onUpdateStarted(ConfigModel model) {
        this.mLogger.trace("onUpdateStarted:{}", model);
    }

    public void onUpdateCompleted(ConfigModel model) {
        this.mLogger.trace("onUpdateCompleted:{}", model);
    }

    public void onRemoveStarted(ConfigModel model) {
        this.mLogger.trace("onRemoveStarted:{}", model);
    }

    public void onRemoveCompleted(ConfigModel model) {
        this.mLogger.trace("onRemoveCompleted:{}", model);
    }
}
