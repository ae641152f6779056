package jp.co.draratro.agent.client.install.check;

import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallState;

public interface InstallCheckResult {
    /**
     * State of a completed install check and the total size of archives that can be downloaded.
     */
    DataInstallState getState();
    long getDownloadableArchivesTotalSize();
}
