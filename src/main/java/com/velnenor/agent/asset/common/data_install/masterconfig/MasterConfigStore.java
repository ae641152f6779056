/*
 * Keeps the master config in two files under the app's files directory, both named from the
 * URL-encoded config URI: an installed copy and a .download copy, each also cached in memory.
 * getMasterConfig loads the installed copy, optionally downloads a fresh config, and either saves
 * it as the .download file or falls back to loading that file. It then returns both as a
 * ConfigPair. updateMasterInstalledConfig promotes the downloaded config to installed, and
 * deleteMasterInstalledConfig removes it. Fields are guarded by the instance lock, while the
 * network download runs outside it.
 */
package com.velnenor.agent.asset.common.data_install.masterconfig;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigException;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigNetworkAccessTimeoutException;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigNetworkDisconnectedException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class MasterConfigStore
{
	private final Logger mLogger = LoggerFactory.getLogger(MasterConfigStore.class);

	/** インストール対象のコンテキスト */
	private final Context mContext;

	/**
	 * Both file names derive from this URI, so two stores built with the same URI and root share
	 * the same files.
	 */
	private final String configUri;

	/** 設定ファイルのダウンロード時に渡す文字列 */
	private final String mAreForConfig;

	/** インストール済の設定ファイルを格納するファイル */
	private final File installedFile;

	/** ダウンロードした設定ファイルを格納するファイル */
	private final File downloadedFile;

	/** ダウンロードした設定ファイルを読み込んだもの */
	private DataInstallConfig downloadedConfig;

	/** インストール済の設定ファイルを読み込んだもの */
	private DataInstallConfig installedConfig;

	protected MasterConfigStore(Context context, String dataRootDirName, String configUri, String aregForConfig)
	{
		mLogger.trace("ctor(dataRootDirName:\"{}\" configUri:\"{}\") enter", dataRootDirName, configUri);
		mContext = context;

		this.configUri = configUri;
		mAreForConfig = aregForConfig;

		StringBuilder sb = new StringBuilder();

		if (dataRootDirName != null)
		{
			sb.append(dataRootDirName);
			sb.append(File.separator);
		}

		sb.append("data-install-config-");
		try
		{
			// Encoding turns separators and other unsafe characters into %XX so the URI becomes a
			// single file name; Java always supports UTF-8, so the catch is not expected to run.
			sb.append(URLEncoder.encode(this.configUri, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}

		installedFile = new File(mContext.getFilesDir(), sb.toString());
		// The .download name extends the installed name, which isConfigFileName relies on to tell
		// the two apart.
		sb.append(".download");
		downloadedFile = new File(mContext.getFilesDir(), sb.toString());

		mLogger.trace("ctor() leave downloaded:\"{}\" installed:\"{}\"", downloadedFile.getAbsolutePath(),
				installedFile.getAbsolutePath());
	}

	/**
	 * ファイル名がマスター設定ファイルのファイル名か調べる。
	 * 
	 * @param fileName 確認するファイル名
	 * @return {@code true} マスター設定ファイルのファイル名 ／ {@code false} マスター設定ファイルのファイル名でない
	 */
	public static boolean isConfigFileName(String fileName)
	{
		// Installed files match and .download files do not; a null name throws
		// NullPointerException.
		return fileName.startsWith("data-install-config-") && !fileName.endsWith(".download");
	}

	/**
	 * マスター設定ファイルのファイル名からコンフィグURIを得る。
	 * <p>
	 * ファイル名はコンフィグURIをUTF-8でURLエンコードして "data-install-config-"
	 * の後に文字列連結しているが、ここではエンコードされたURIをデコードして元のコンフィグURIに復元する。
	 * 
	 * @param fileName マスター設定ファイルのファイル名
	 * @return コンフィグURI
	 */
	public static String fileNameToConfigUri(String fileName)
	{
		Preconditions.checkArgument(isConfigFileName(fileName));

		String filePart = fileName.substring("data-install-config-".length());
		try
		{
			return URLDecoder.decode(filePart, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * インストール済のマスター設定ファイルを削除する。<br>
	 * 対象のファイルが無くても正常復帰する。
	 * 
	 * @throws DataInstallException インストール済のマスター設定ファイルが削除できなかった。
	 */
	public synchronized void deleteMasterInstalledConfig() throws DataInstallException
	{
		try
		{
			mLogger.trace("deleteMasterInstalledConfig() enter");

			// The cache is cleared first, so even when deletion fails the next getMasterConfig
			// reloads from disk.
			installedConfig = null;
			if (installedFile.exists())
			{
				// 削除できなかったら例外
				if (installedFile.delete() == false)
				{
					mLogger.debug("deleteMasterInstalledConfig() file delete failed");
					throw new DataInstallException(DataInstallErrorCode.OLD_INSTALLED_CONFIG_FILE_NOT_DELETED);
				}
				mLogger.trace("deleteMasterInstalledConfig() file delete successful");
			}
			else
			{
				// 存在しない場合は正常復帰
				mLogger.trace("deleteMasterInstalledConfig() file not exists");
			}
		}
		finally
		{
			mLogger.trace("deleteMasterInstalledConfig() leave");
		}
	}

	/**
	 * マスタ設定ファイルをダウンロードファイルで更新する。
	 */
	public synchronized void updateMasterInstalledConfig() throws DataInstallException, InterruptedException
	{
		try
		{
			mLogger.trace("updateMasterInstalledConfig() enter");
			// Nothing is written unless a downloaded config was loaded or saved first by
			// getMasterConfig.
			if (downloadedConfig == null)
			{
				throw new DataInstallException(DataInstallErrorCode.DOWNLOADED_CONFIG_FILE_NOT_LOADED);
			}

			// The file is written before the cache is updated, so a failed save leaves
			// installedConfig unchanged.
			saveInstalledMasterConfig(downloadedConfig);
			installedConfig = downloadedConfig;
		}
		catch (DataInstallException e)
		{
			mLogger.debug("updateMasterInstalledConfig() failed {}", e);
			throw e;
		}
		catch (InterruptedException e)
		{
			mLogger.debug("updateMasterInstalledConfig() interrupted");
			throw e;
		}
		finally
		{
			mLogger.trace("updateMasterInstalledConfig() leave");
		}
	}

	/**
	 * マスター設定ファイルのペアを返す。
	 * <p>
	 * 非同期に取得開始されたマスター設定ファイルの取得中に使用する。
	 * 
	 * @return マスター設定ファイルのペア
	 */
	public synchronized ConfigPair getConfigPair()
	{
		// Because getMasterConfig downloads outside the lock, this can return mid-fetch with the
		// values from before it; either side may be null.
		return new ConfigPair(downloadedConfig, installedConfig);
	}

	protected DataInstallConfig downloadMasterConfig() throws DataInstallException, InterruptedException
	{
		try
		{
			// Disconnect and timeout get their own codes; any other DataInstallConfigException
			// becomes CONFIG_NOT_DOWNLOADED.
			return DataInstallConfig.download(mContext, configUri, mAreForConfig);
		}
		catch (DataInstallConfigNetworkDisconnectedException e)
		{
			throw new DataInstallException(e, DataInstallErrorCode.NETWORK_DISCONNECTED);
		}
		catch (DataInstallConfigNetworkAccessTimeoutException e)
		{
			throw new DataInstallException(e, DataInstallErrorCode.NETWORK_ACCESS_TIMEOUT);
		}
		catch (DataInstallConfigException e)
		{
			throw new DataInstallException(e, DataInstallErrorCode.CONFIG_NOT_DOWNLOADED);
		}
	}

	protected DataInstallConfig loadDownloadedMasterConfig() throws DataInstallException, InterruptedException
	{
		try
		{
			// Read failures become DOWNLOADED_CONFIG_FILE_NOT_LOADED, which getMasterConfig
			// reports only if no download error came first.
			return DataInstallConfig.loadFromFile(mContext, downloadedFile.getAbsolutePath());
		}
		catch (DataInstallConfigException e)
		{
			throw new DataInstallException(e, DataInstallErrorCode.DOWNLOADED_CONFIG_FILE_NOT_LOADED);
		}
	}

	protected DataInstallConfig loadInstalledMasterConfig() throws DataInstallException, InterruptedException
	{
		try
		{
			// getMasterConfig logs this failure and continues with a null installed config rather
			// than failing.
			return DataInstallConfig.loadFromFile(mContext, installedFile.getAbsolutePath());
		}
		catch (DataInstallConfigException e)
		{
			throw new DataInstallException(e, DataInstallErrorCode.INSTALLED_CONFIG_FILE_NOT_LOADED);
		}
	}

	protected void saveDownloadedMasterConfig(DataInstallConfig config)
			throws DataInstallException, InterruptedException
	{
		File downloadedDir = downloadedFile.getParentFile();
		// An existing directory is used as is; failing to create it is reported with the same code
		// as a failed write.
		if (!downloadedDir.exists() && !downloadedDir.mkdirs()) // ダウンロードフォルダがなかったら作成
		{
			throw new DataInstallException(DataInstallErrorCode.NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED);
		}
		try
		{
			config.saveTo(downloadedFile.getAbsolutePath());
		}
		catch (DataInstallConfigException e)
		{
			throw new DataInstallException(e, DataInstallErrorCode.NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED);
		}
	}

	/**
	 * マスタ設定ファイルを保存する。
	 * 
	 * @throws InterruptedException 途中中断された。
	 * @throws DataInstallException 保存に失敗した。
	 */
	protected void saveInstalledMasterConfig(DataInstallConfig config) throws DataInstallException, InterruptedException
	{
		File installedDir = installedFile.getParentFile();
		if (!installedDir.exists() && !installedDir.mkdirs()) // 保存先フォルダがなかったら作成
		{
			throw new DataInstallException(DataInstallErrorCode.NEW_INSTALLED_CONFIG_FILE_NOT_SAVED);
		}
		try
		{
			config.saveTo(installedFile.getAbsolutePath());
		}
		catch (DataInstallConfigException e)
		{
			throw new DataInstallException(e, DataInstallErrorCode.NEW_INSTALLED_CONFIG_FILE_NOT_SAVED);
		}
	}

	/**
	 * 設定ファイルの取得開始
	 * 
	 * @param tryDownload ダウンロードを試行するか？
	 * @return マスター設定ファイルのペア
	 * @throws InterruptedException 途中中断された。
	 * @throws DataInstallException マスター設定ファイルの取得に失敗した。
	 */
	public ConfigPair getMasterConfig(boolean tryDownload) throws DataInstallException, InterruptedException
	{
		try
		{
			mLogger.trace("getMasterConfig(tryDownload:{}) enter", tryDownload);
			synchronized (this)
			{
				// The installed file is read only while nothing is cached, so later calls reuse it
				// until deleteMasterInstalledConfig clears it; a load failure is swallowed and
				// leaves it null.
				if (installedConfig == null)
				{
					try
					{
						installedConfig = loadInstalledMasterConfig();
					}
					catch (DataInstallException e)
					{
						mLogger.debug("getMasterConfig() installed load result is {} as expected", e.getErrorCode());
					}
					catch (InterruptedException e)
					{
						mLogger.debug("getMasterConfig() installed load interrupted");
						throw e;
					}
				}
			}

			DataInstallConfig updateConfig = null;
			DataInstallException lastException = null;

			// The download runs outside the lock, so getConfigPair and the delete and update
			// methods are not blocked by network access.
			if (tryDownload)
			{
				try
				{
					updateConfig = downloadMasterConfig();
					mLogger.trace("getMasterConfig() download successful");
					// 成功したのでエラーは消す
					lastException = null;
				}
				catch (DataInstallException e)
				{
					mLogger.debug("getMasterConfig() download failed {}", e);
					lastException = e;
				}
				catch (InterruptedException e)
				{
					mLogger.debug("getMasterConfig() download interrupted");
					throw e;
				}
			}

			synchronized (this)
			{
				// A fresh download replaces the cache only after it is saved to the .download
				// file; if saving fails the cache is cleared and the save error is thrown at once.
				if (updateConfig != null)
				{
					try
					{
						saveDownloadedMasterConfig(updateConfig);
						downloadedConfig = updateConfig;
						mLogger.trace("getMasterConfig() downloaded save successful");
					}
					catch (DataInstallException e)
					{
						downloadedConfig = null;
						mLogger.debug("getMasterConfig() downloaded save failed {}", e);
						throw e;
					}
					catch (InterruptedException e)
					{
						mLogger.debug("getMasterConfig() downloaded save interrupted");
						throw e;
					}
				}
				else if (downloadedConfig == null)
				{
					try
					{
						downloadedConfig = loadDownloadedMasterConfig();
						mLogger.trace("getMasterConfig() downloaded load successful");
					}
					catch (DataInstallException e)
					{
						mLogger.debug("getMasterConfig() downloaded load failed {}", e);
						// A download error takes priority over the file-load error, so the caller
						// sees why the download failed rather than that the fallback file was
						// missing.
						if (lastException == null)
						{
							lastException = e;
						}
					}
					catch (InterruptedException e)
					{
						mLogger.debug("getMasterConfig() downloaded load interrupted");
						throw e;
					}
				}

				// Any download error is thrown even when a downloaded config is cached, so success
				// means a download succeeded or none was requested.
				if (lastException != null)
				{
					throw lastException;
				}

				// installedConfig may still be null here, since its load failure was only logged.
				return new ConfigPair(downloadedConfig, installedConfig);
			}
		}
		finally
		{
			mLogger.trace("getMasterConfig() leave");
		}
	}
}
