/*
 * Adds asynchronous fetching on top of MasterConfigStore. startGetMasterConfig queues a
 * getMasterConfig call on a single worker thread, and abortGetMasterConfig cancels the latest
 * queued or running call by interrupt. close aborts, then shuts the worker down, forcing it after
 * one second. Listener callbacks run on the worker thread, not the caller's thread, and repeated
 * starts run one after another in submission order.
 */
package com.velnenor.agent.asset.common.data_install.masterconfig;

import android.content.Context;

import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;

import java.io.Closeable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs getMasterConfig on one background thread and reports the outcome through Listener; exactly
 * one listener callback after onGetMasterConfigStarted is made per run.
 */
public class MasterConfigFetcher extends MasterConfigStore implements Closeable
{
	public interface Listener
	{
		void onGetMasterConfigStarted();

		void onGetMasterConfigCompleted(ConfigPair configPair, boolean retryDownload, boolean tryDownload);

		void onGetMasterConfigFailed(DataInstallErrorCode error);

		void onGetMasterConfigAborted();

	}

	private final Listener listener;

	private final Logger mLogger = LoggerFactory.getLogger(MasterConfigFetcher.class);

	private final ExecutorService mExecutorService;
	/**
	 * Only the latest submission is kept, so after two starts an abort cancels only the second; it
	 * stays null until the first start, so an earlier abort does nothing.
	 */
	private Future<Void> mFuture;

	/**
	 * コンストラクタ
	 */
	public MasterConfigFetcher(Context context, String dataRootDirName, String configUri, String aregForConfig,
			Listener listener)
	{
		super(context, dataRootDirName, configUri, aregForConfig);
		mLogger.trace("ctor() enter");
		this.listener = listener;
		mExecutorService = Executors.newSingleThreadExecutor();
		mLogger.trace("ctor() leave");
	}

	public void abortGetMasterConfig()
	{
		if (mFuture != null)
		{
			mLogger.debug("abortGetMasterConfig() cancel future");
			// A task cancelled before it starts never runs and sends no callback; a running one is
			// interrupted and reports onGetMasterConfigAborted if the interrupt surfaces as
			// InterruptedException.
			mFuture.cancel(true /* mayInterruptIfRunning */);
		}
		else
		{
			mLogger.debug("abortGetMasterConfig() future is null then skip");
		}
	}

	@Override
	public void close()
	{
		mLogger.trace("close() enter");
		abortGetMasterConfig();
		mExecutorService.shutdown();
		try
		{
			// Waits up to one second for a running task before interrupting it through
			// shutdownNow; after shutdown the executor rejects further startGetMasterConfig
			// submissions.
			if (!mExecutorService.awaitTermination(1, TimeUnit.SECONDS))
			{
				mLogger.debug("close() timeout");
				mExecutorService.shutdownNow();
			}
		}
		catch (InterruptedException e)
		{
			mLogger.debug("close() interrupted");
			mExecutorService.shutdownNow();
		}
		mLogger.trace("close() leave");
	}

	public void startGetMasterConfig(final boolean retryDownload, final boolean tryDownload)
	{
		mLogger.trace("startGetMasterConfig(tryDownload:{}) enter", tryDownload);
		// Both flags are captured and handed back unchanged in onGetMasterConfigCompleted, so the
		// listener can tell which kind of run finished.
		mFuture = mExecutorService.submit(new Callable<Void>()
		{
			@Override
			public Void call()
			{
				try
				{
					listener.onGetMasterConfigStarted();
					ConfigPair configPair = getMasterConfig(tryDownload);
					mLogger.trace("startGetMasterConfig() call completed");
					listener.onGetMasterConfigCompleted(configPair, retryDownload, tryDownload);
				}
				catch (DataInstallException e)
				{
					mLogger.debug("startGetMasterConfig() call failed {}", e.getErrorCode());
					listener.onGetMasterConfigFailed(e.getErrorCode());
				}
				catch (InterruptedException e)
				{
					mLogger.debug("startGetMasterConfig() call aborted");
					listener.onGetMasterConfigAborted();
				}
				catch (Exception e)
				{
					// 想定外の例外も取得失敗として通知する
					mLogger.debug("startGetMasterConfig() call {} {}", e.getClass().getName(), e.getMessage());
					// Any other exception is mapped to CONFIG_NOT_DOWNLOADED, so the listener
					// cannot tell it apart from a failed download mapped in downloadMasterConfig.
					listener.onGetMasterConfigFailed(DataInstallErrorCode.CONFIG_NOT_DOWNLOADED);
				}
				return null;
			}
		});
		mLogger.trace("startGetMasterConfig() leave");
	}
}
