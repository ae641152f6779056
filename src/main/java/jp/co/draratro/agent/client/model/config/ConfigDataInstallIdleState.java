/*
 * The idle state of the config data install machine, where the model rests between operations.
 * Every lifecycle callback here only writes a trace log, so check, download, update or remove
 * notifications that arrive while idle cause no transition and no event. Abort and failure still
 * use the base class handling. That handling replaces this state with a new idle instance, and a
 * failure also posts an error event.
 */
package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigDataInstallIdleState extends ConfigDataInstallState {
    private final Logger mLogger = LoggerFactory.getLogger(ConfigDataInstallIdleState.class);

    public ConfigDataInstallIdleState() {
    }

    public void onCheckStarted(ConfigModel model) {
        this.mLogger.trace("onCheckStarted:{}", model);
    }

    /**
     * A check result that arrives while idle is dropped. No event is posted and the check time is
     * not recorded, unlike in the checking state.
     */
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
