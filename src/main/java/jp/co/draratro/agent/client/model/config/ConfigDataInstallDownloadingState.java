package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import org.a.b_2;
import org.a.c_2;

/**
 * State while a download runs; only progress and completion are acted on.
 */
public class ConfigDataInstallDownloadingState extends ConfigDataInstallState {
    private final b_2 mLogger = c_2.ag(ConfigDataInstallDownloadingState.class);

    public ConfigDataInstallDownloadingState() {
    }

    public void onCheckStarted(ConfigModel model) {
        this.mLogger.k("onCheckStarted:{}", model);
    }

    public void onCheckCompleted(ConfigModel model, InstallState state) {
        this.mLogger.k("onCheckCompleted:{}", model);
    }

    public void onDownloadStarted(ConfigModel model) {
    }

    public void onDownloadProgress(ConfigModel model, int progress) {
        // Forwards the progress value unchanged; no range is enforced here.
        model.postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.PROGRESS_DOWNLOAD, progress));
    }

    public void onDownloadCompleted(ConfigModel model) {
        // Leaves the state unchanged; whatever follows completion is up to updateConfigInstall.
        model.updateConfigInstall();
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
