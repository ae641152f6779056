/*
 * Operations the config install model offers on top of DialogCoreManager. They cover starting the
 * abort, check, download, remove and update steps, a direct installed check, and naming the
 * config, speech-synthesis and system-resource archives.
 */
package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.component.InstallCheckResult;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;

import jp.co.draratro.agent.client.model.DialogCoreManager;

public interface ConfigInstaller extends DialogCoreManager {
    void configDataInstallAbort();

    void configDataInstallCheck(boolean force, boolean background);

    void configDataInstallDownload();

    void configDataInstallRemove();

    void configDataInstallUpdate();

    /**
     * Unlike the fire-and-forget calls above, this one returns its result directly and can fail
     * with DataInstallException or be interrupted.
     */
    InstallCheckResult configInstalledCheck(String configName, String ttsName, String sysresName) throws DataInstallException, InterruptedException;

    void setArchiveBaseName(String configName, String ttsName, String sysresName);
}
