/*
 * The updating state of the config data install machine. Update completion is its only transition.
 * It posts READY, returns the model to idle, and records the check time as if a check had found
 * INSTALLED_NO_DOWNLOAD. Check, download and remove callbacks are only traced. Abort and failure
 * fall through to the base class.
 */
package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigDataInstallUpdatingState extends ConfigDataInstallState {
    private final Logger mLogger = LoggerFactory.getLogger(ConfigDataInstallUpdatingState.class);

    public ConfigDataInstallUpdatingState() {
    }

    public void onCheckStarted(ConfigModel model) {
        this.mLogger.trace("onCheckStarted:{}", model);
    }

    public void onCheckCompleted(ConfigModel model, InstallState state) {
        this.mLogger.trace("onCheckCompleted:{}", model);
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
    }

    /**
     * The order here differs from the checking state. READY is posted before the change to idle,
     * so listeners run while the model is still in updating.
     */
    public void onUpdateCompleted(ConfigModel model) {
        model.postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.READY));
        model.changeState(new ConfigDataInstallIdleState());
        // A finished update is recorded exactly like an up-to-date check result, so the next
        // check-time decision treats the data as current.
        model.updateConfigCheckTime(InstallState.INSTALLED_NO_DOWNLOAD);
    }

    public void onRemoveStarted(ConfigModel model) {
        this.mLogger.trace("onRemoveStarted:{}", model);
    }

    public void onRemoveCompleted(ConfigModel model) {
        this.mLogger.trace("onRemoveCompleted:{}", model);
    }
}
