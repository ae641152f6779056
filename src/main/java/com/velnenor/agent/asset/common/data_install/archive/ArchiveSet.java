/*
 * Contract for the whole set of archives in one install: the per-archive list, the summed size of
 * the archives that can be downloaded, and an overall state.
 */
package com.velnenor.agent.asset.common.data_install.archive;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import java.util.List;

/**
 * インストールで使用するアーカイブの情報を保持します。
 * 
 *
 */
public interface ArchiveSet
{
	/**
	 * インストールで扱う全てのアーカイブの {@link ArchiveInfo} のリストを取得します。
	 * 
	 * @return ArchiveInfoのリスト
	 */
	public List<ArchiveInfo> getArchives();

	/**
	 * ダウンロード可能なアーカイブ全ての合計サイズを取得します。
	 */
	public long getDownloadableArchivesTotalSize();

	public InstallState getState();
}
