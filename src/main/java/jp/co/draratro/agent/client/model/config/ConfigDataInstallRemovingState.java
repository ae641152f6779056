/*
 * The removing state of the config data install machine. A check run during removal decides the
 * next step. If the check reports any installed state, the model goes on to removeAfterChecked and
 * stays in this state. Otherwise, with nothing to remove, it returns to idle. When removal
 * completes, the model goes back to idle without posting an event, and the download and update
 * callbacks are only traced.
 */
package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigDataInstallRemovingState extends ConfigDataInstallState {
    private final Logger mLogger = LoggerFactory.getLogger(ConfigDataInstallRemovingState.class);

    public ConfigDataInstallRemovingState() {
    }

    public void onCheckStarted(ConfigModel model) {
        this.mLogger.trace("onCheckStarted:{}", model);
    }

    public void onCheckCompleted(ConfigModel model, InstallState state) {
        this.mLogger.trace("onCheckCompleted: state={}, model={}", state, model);
        // The five cases listed are the INSTALLED values this switch names. For example,
        // INSTALLED_CAN_UPDATE triggers removal, while NOT_INSTALLED_MUST_DOWNLOAD falls to the
        // default and ends in idle.
        switch (state) {
            case INSTALLED_CAN_DOWNLOAD:
            case INSTALLED_CAN_UPDATE:
            case INSTALLED_MUST_UPDATE:
            case INSTALLED_NO_DOWNLOAD:
            case INSTALLED_MUST_DOWNLOAD:
                // Returning without a state change keeps the model in removing, so the later
                // onRemoveCompleted is handled here.
                model.removeAfterChecked();
                return;
            default:
                model.changeState(new ConfigDataInstallIdleState());
                return;
        }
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
    }

    /**
     * Removal completion posts no ConfigEvent, so listeners learn of it only through later checks
     * or state changes.
     */
    public void onRemoveCompleted(ConfigModel model) {
        model.changeState(new ConfigDataInstallIdleState());
    }
}
