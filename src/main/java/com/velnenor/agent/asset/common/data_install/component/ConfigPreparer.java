/*
 * Builds a snapshot of the master configs of every installed config except one excluded URL, then
 * answers whether an archive id is still listed by any of them. prepare scans the data root
 * directory under the app's files dir for config files and turns each file name back into its
 * config URL. It then fetches that config's pair through MasterConfigFetcher and collects the
 * results in a shared list, which areInstalledContentsInUse only reads. Both methods synchronize
 * on the instance, so a check never sees a half-built list. Before the first prepare the list is
 * empty and every check returns false.
 */
package com.velnenor.agent.asset.common.data_install.component;

import android.content.Context;

import com.velnenor.agent.asset.common.data_install.masterconfig.ConfigPair;
import com.velnenor.agent.asset.common.data_install.masterconfig.MasterConfigFetcher;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallArchive;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConfigPreparer {

    private final Logger mLogger;

    private final String mDataRootDirName;
    /**
     * Passed unchanged to every MasterConfigFetcher that prepare creates.
     */
    private final String mAreForConfig;
    /**
     * Config pairs from the latest prepare call; cleared at its start, so entries never carry over
     * between calls.
     */
    private final List<ConfigPair> otherConfigs;

    private final Context mContext;

    ConfigPreparer(final Context context, final String dataRootDirName, final String areForConfig) {
        this.mLogger = LoggerFactory.getLogger(ConfigPreparer.class);

        this.mLogger.trace("ctor(dataRootDirName:{}) enter", dataRootDirName);

        this.otherConfigs = new ArrayList<>();

        this.mContext = context;
        this.mDataRootDirName = dataRootDirName;
        this.mAreForConfig = areForConfig;

        this.mLogger.trace("ctor() leave");
    }

    synchronized void prepare(String excludedConfigUrl) throws InterruptedException {
        this.mLogger.trace("prepare(excludedConfigUrl:{}) enter", excludedConfigUrl);

        this.otherConfigs.clear();

        File dataRootDir = new File(mContext.getFilesDir(), this.mDataRootDirName);
        // listFiles returns null when the directory is missing or unreadable, and the list then
        // stays empty.
        File[] installedConfigFileArray = dataRootDir.listFiles(new ConfigFileFilter());
        if (installedConfigFileArray != null) {
            for (File installedConfigFile : installedConfigFileArray) {
                String configUrl = MasterConfigFetcher.fileNameToConfigUri(installedConfigFile.getName());

                // A null excludedConfigUrl matches nothing, so every installed config is fetched.
                boolean isExcluded = configUrl.equals(excludedConfigUrl);
                this.mLogger.trace("prepare() installedConfigFile:\"{}\" configUrl:\"{}\" exclude:{}", installedConfigFile.getAbsolutePath(), configUrl, isExcluded);

                if (isExcluded) {
                    continue;
                }

                // try-with-resources closes each fetcher after its single read, and the no-op
                // listener discards its progress callbacks.
                try (MasterConfigFetcher fetcher = new MasterConfigFetcher(
                        this.mContext,
                        this.mDataRootDirName,
                        configUrl,
                        this.mAreForConfig,
                        new NoOpListener()
                )) {
                    ConfigPair configPair = fetcher.getMasterConfig(false);
                    this.otherConfigs.add(configPair);
                } catch (DataInstallException e) {
                    this.mLogger.debug("prepare() getMasterConfig() failed {}", e.getErrorCode());
                }
            }
        }

        this.mLogger.trace("prepare() leave mOtherMasterConfigs.size:{}", this.otherConfigs.size());
    }

    synchronized boolean areInstalledContentsInUse(String archiveId) {
        this.mLogger.trace("areInstalledContentsInUse(archiveId:{}) enter", archiveId);
        // Set before the early return so the finally block logs the actual result.
        boolean inUse = false;
        try {
            for (ConfigPair otherConfig : otherConfigs) {
                DataInstallConfig otherMasterConfig = otherConfig.getInstalled();
                // Configs with nothing installed cannot hold the archive and are skipped.
                if (otherMasterConfig == null) {
                    continue;
                }

                for (DataInstallArchive archive : otherMasterConfig.getArchives()) {
                    if (archive.getId().equals(archiveId)) {
                        inUse = true;
                        return true;
                    }
                }
            }
            return false;
        } finally {
            this.mLogger.trace("areInstalledContentsInUse() leave {}", inUse);
        }
    }


    private static final class ConfigFileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            return MasterConfigFetcher.isConfigFileName(filename);
        }
    }

    // Listener for fetches whose progress is not reported.
    private static final class NoOpListener implements MasterConfigFetcher.Listener {

        @Override
        public void onGetMasterConfigStarted() {

        }

        @Override
        public void onGetMasterConfigCompleted(
                ConfigPair configs,
                boolean hasArchiveUpdate,
                boolean hasApkUpdate
        ) {

        }

        @Override
        public void onGetMasterConfigAborted() {

        }

        @Override
        public void onGetMasterConfigFailed(DataInstallErrorCode errorCode) {

        }
    }
}
