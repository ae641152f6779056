package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import org.a.b_2;
import org.a.c_2;

/**
 * Resting state: every callback only logs, so stray or late notifications change nothing.
 */
public class ConfigDataInstallIdleState extends ConfigDataInstallState {
    private final b_2 mLogger = c_2.ag(ConfigDataInstallIdleState.class);

    public ConfigDataInstallIdleState() {
    }

    public void onCheckStarted(ConfigModel model) {
        this.mLogger.k("onCheckStarted:{}", model);
    }

    public void onCheckCompleted(ConfigModel model, InstallState state) {
        this.mLogger.k("onCheckCompleted:{}", model);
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
