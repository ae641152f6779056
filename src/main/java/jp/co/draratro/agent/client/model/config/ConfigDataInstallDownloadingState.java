/*
 * The downloading state of the config data install machine. Progress callbacks are forwarded to
 * listeners as PROGRESS_DOWNLOAD events carrying the raw progress value. Download completion hands
 * control to the model through updateConfigInstall and makes no state change here. Check, update
 * and remove callbacks are only traced. Abort and failure are handled by the base class.
 */
package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigDataInstallDownloadingState extends ConfigDataInstallState {
    private final Logger mLogger = LoggerFactory.getLogger(ConfigDataInstallDownloadingState.class);

    public ConfigDataInstallDownloadingState() {
    }

    public void onCheckStarted(ConfigModel model) {
        this.mLogger.trace("onCheckStarted:{}", model);
    }

    public void onCheckCompleted(ConfigModel model, InstallState state) {
        this.mLogger.trace("onCheckCompleted:{}", model);
    }

    public void onDownloadStarted(ConfigModel model) {
    }

    /**
     * The progress value is passed through unchanged, with no clamping or scaling.
     */
    public void onDownloadProgress(ConfigModel model, int progress) {
        model.postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.PROGRESS_DOWNLOAD, progress));
    }

    /**
     * The state is not changed here. What follows depends on what updateConfigInstall does in the
     * model.
     */
    public void onDownloadCompleted(ConfigModel model) {
        model.updateConfigInstall();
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
