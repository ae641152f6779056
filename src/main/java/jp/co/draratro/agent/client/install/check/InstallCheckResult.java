/*
 * Read-only outcome of an install check: the install state and the total size of downloadable
 * archives.
 */
package jp.co.draratro.agent.client.install.check;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

public interface InstallCheckResult {
    InstallState getState();
    long getDownloadableArchivesTotalSize();
}
