/*
 * Immutable holder that returns exactly the config entry and state given to its constructor;
 * nothing is checked, so null arguments come back as null.
 */
package com.velnenor.agent.asset.common.data_install.archive;

import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallArchive;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

public class ArchiveInfoImpl implements ArchiveInfo
{
	private final DataInstallArchive config;
	private final InstallState mState;
	
	public ArchiveInfoImpl(DataInstallArchive config, InstallState mState)
	{
		this.config = config;
		this.mState = mState;
	}

	@Override
	public DataInstallArchive getConfig()
	{
		return config;
	}

	@Override
	public InstallState getState()
	{
		return mState;
	}

}
