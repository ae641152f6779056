/*
 * Immutable pair of the downloaded and installed master configs with a package-private
 * constructor, so only this package creates pairs; MasterConfigStore fills either side with null
 * when that config is not cached.
 */
package com.velnenor.agent.asset.common.data_install.masterconfig;

import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;

/**
 * マスター設定ファイルのペアを保持します。
 * 
 *
 */
public class ConfigPair
{
	private final DataInstallConfig downloaded;
	private final DataInstallConfig installed;

	ConfigPair(DataInstallConfig downloaded, DataInstallConfig installed)
	{
		this.downloaded = downloaded;
		this.installed = installed;
	}

	/**
	 * 取得したマスター設定ファイルを返します。
	 * 
	 * @return マスター設定ファイル
	 */
	public DataInstallConfig getDownloaded()
	{
		return downloaded;
	}

	/**
	 * インストール済のマスター設定ファイルを返します。
	 * 
	 * @return マスター設定ファイル
	 */
	public DataInstallConfig getInstalled()
	{
		return installed;
	}
}
