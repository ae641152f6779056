/*
 * Holds the archive list and overall state given at construction, and computes the download size
 * on demand by walking the whole list on each call.
 */
package com.velnenor.agent.asset.common.data_install.archive;

import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import java.util.List;

public class ArchiveSetImpl implements ArchiveSet
{
	private final DataInstallConfig downloadedConfig;
	private final DataInstallConfig installedConfig;
	private final List<ArchiveInfo> archives;
	private final InstallState mState;
	
	public ArchiveSetImpl(DataInstallConfig downloadedConfig,
			DataInstallConfig installedConfig, InstallState mState, List<ArchiveInfo> archives)
	{
		this.downloadedConfig = downloadedConfig;
		this.installedConfig = installedConfig;
		this.mState = mState;
		this.archives = archives;
	}

	@Override
	public List<ArchiveInfo> getArchives()
	{
		return archives;
	}

	@Override
	public long getDownloadableArchivesTotalSize()
	{
		long result = 0;
		for (ArchiveInfo archiveInfo : archives)
		{
			// Only these three download states add to the sum; every other state falls to default
			// and adds nothing, and an empty list gives 0. Example: lengths 100
			// (NOT_INSTALLED_MUST_DOWNLOAD), 50 (INSTALLED_CAN_DOWNLOAD) and 30 in another state
			// total 150.
			switch (archiveInfo.getState())
			{
			case NOT_INSTALLED_MUST_DOWNLOAD:
			case INSTALLED_MUST_DOWNLOAD:
			case INSTALLED_CAN_DOWNLOAD:
				result += archiveInfo.getConfig().getLength();
				break;
			default:
				break;
			}
		}
		return result;
	}

	@Override
	public InstallState getState()
	{
		return mState;
	}

}
