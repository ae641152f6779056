package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import org.a.b_2;
import org.a.c_2;

/**
 * State while a remove runs. Removal goes ahead only after a check confirms data is installed.
 */
public class ConfigDataInstallRemovingState extends ConfigDataInstallState {
    private final b_2 mLogger = c_2.ag(ConfigDataInstallRemovingState.class);

    public ConfigDataInstallRemovingState() {
    }

    public void onCheckStarted(ConfigModel model) {
        this.mLogger.k("onCheckStarted:{}", model);
    }

    public void onCheckCompleted(ConfigModel model, InstallState state) {
        this.mLogger.b("onCheckCompleted: state={}, model={}", state, model);
        // Every INSTALLED_* result counts as installed; any other result, including not-installed
        // ones, ends the remove by going idle.
        switch (state) {
            case INSTALLED_CAN_DOWNLOAD:
            case INSTALLED_CAN_UPDATE:
            case INSTALLED_MUST_UPDATE:
            case INSTALLED_NO_DOWNLOAD:
            case INSTALLED_MUST_DOWNLOAD:
                model.removeAfterChecked();
                return;
            default:
                model.changeState(new ConfigDataInstallIdleState());
                return;
        }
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

    /**
     * Does nothing; the state stays until the remove completes, fails or is aborted.
     */
    public void onRemoveStarted(ConfigModel model) {
    }

    public void onRemoveCompleted(ConfigModel model) {
        model.changeState(new ConfigDataInstallIdleState());
    }
}
