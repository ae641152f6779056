/*
 * Read-only view that pairs one archive's install state with its config entry; ArchiveSetImpl
 * reads both to total download sizes.
 */
package com.velnenor.agent.asset.common.data_install.archive;

import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallArchive;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

/**
 * 個別アーカイブの情報を保持します。
 * 
 *
 */
public interface ArchiveInfo
{
	public InstallState getState();
	
	public DataInstallArchive getConfig();
}
