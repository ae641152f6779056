/*
 * Removes installed data: it tries to read the installed configuration, deletes the configuration
 * file, and then deletes the installed content directory only when that configuration could be
 * read. The static remove method drives these steps. deleteDirectory walks the tree through the
 * recursive deleteFile, which swallows individual failures, and then checks whether the root still
 * exists to decide whether to report an error. Of the deletion failures, only one in the content
 * directory reaches the caller, as a DataInstallException.
 */
package com.velnenor.agent.asset.common.data_install.data_install_executor.delete;

import android.content.Context;

import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a class with installed data deletion function.
 */
public abstract class InstallRemover {

    private static final Logger LOGGER = LoggerFactory.getLogger(
        InstallRemover.class.getSimpleName());

    /**
     * Remove installed content config file and content files.
     * @param context                   context.
     * @param downloadedConfigFilePath  downloaded content configuration file path.
     * @param installedConfigFilePath   installed content configuration file path.
     * @param archiveId                 archive id.
     * @param downloadedDirPath         downloaded content directory path.
     * @param installedDirPath          installed content directory path.
     * @throws DataInstallException When removing of the installed data failed.
     */
    public static void remove(
        final Context context,
        final String downloadedConfigFilePath,
        final String installedConfigFilePath,
        final String archiveId,
        final String downloadedDirPath,
        final String installedDirPath) throws
        DataInstallException, InterruptedException {
        try {
            LOGGER.debug("<{}>remove"
                    + "(downloadedConfigFilePath:{}, installedConfigFilePath:{}, archiveId:{}"
                    + ", downloadedDirPath:{}, installedDirPath:{}) enter",
                Thread.currentThread().getId(), downloadedConfigFilePath, installedConfigFilePath,
                archiveId, downloadedDirPath, installedDirPath);
            // Stays null when loading fails, which later skips the directory deletion; the loaded
            // object serves only as a presence check.
            DataInstallConfig installedConfig = null;
            try {
                installedConfig = DataInstallConfig.loadFromFile(context, installedConfigFilePath);
            } catch (DataInstallConfigException e) {
                // An unreadable config is treated as nothing installed
            }
            try {
                // Runs after the load attempt, so the config is read before its file disappears; a
                // missing file counts as success because deleteConfigFile acts only when the file
                // exists.
                deleteConfigFile(installedConfigFilePath);
            } catch (DataInstallException e) {
                // Failure to delete the config file is ignored
            }
            if (installedConfig != null) {
                try {
                    // For example, with a readable config and a directory that cannot be fully
                    // removed, the low-level exception is replaced by one carrying
                    // INSTALLED_CONTENT_FILES_NOT_DELETED.
                    deleteDirectory(installedDirPath);
                } catch (DataInstallException e) {
                    throw new DataInstallException(
                        DataInstallErrorCode.INSTALLED_CONTENT_FILES_NOT_DELETED);
                }
            }
        } finally {
            LOGGER.debug("<{}>remove() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Throws only when the file exists and File.delete reports false; an absent file returns
     * normally.
     */
    private static void deleteConfigFile(String filePath) throws DataInstallException {
        File deleteFile = new File(filePath);
        if (deleteFile.exists()) {
            Boolean isDeleted = deleteFile.delete();
            if (!isDeleted) {
                throw new DataInstallException(null);
            }
        }
    }

    /**
     * Success is judged by the end state, because deleteFile reports nothing: if the path still
     * exists after the walk, the call throws, while a path that never existed passes.
     */
    private static void deleteDirectory(String dirPath) throws
        DataInstallException {
        try {
            LOGGER.debug("<{}>deleteDirectory({}) enter", Thread.currentThread().getId(), dirPath);
            File deleteDir = new File(dirPath);
            deleteFile(0, deleteDir);
            if (deleteDir.exists()) {
                LOGGER.debug("<{}>deleteDirectory() error", Thread.currentThread().getId());
                throw new DataInstallException(null);
            }
        } finally {
            LOGGER.debug("<{}>deleteDirectory() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Deletes depth-first, removing children before their directory because File.delete cannot
     * remove a non-empty directory. Example: for a/b/c.txt, deleteFile(0,a) calls deleteFile(1,b),
     * which calls deleteFile(2,c.txt); then b and finally a are deleted. Failures are only logged
     * and the walk continues with siblings. nestingDepth starts at 0 for the root and is written
     * to the log on each entry.
     */
    private static void deleteFile(int nestingDepth, File file) {
        try {
            LOGGER.debug("<{}>deleteFile(nestingDepth:{}, file:{}) enter",
                Thread.currentThread().getId(), nestingDepth, file.getAbsolutePath());
            if (!file.exists()) {
                LOGGER.debug("<{}>deleteFile() {} not exists",
                    Thread.currentThread().getId(), file.getAbsolutePath());
                return;
            }
            if (file.isFile()) {
                LOGGER.debug("<{}>deleteFile() {} is file",
                    Thread.currentThread().getId(), file.getAbsolutePath());
                boolean isDeleted = file.delete();
                if (!isDeleted) {
                    LOGGER.debug("<{}>deleteFile() {} delete failed",
                        Thread.currentThread().getId(), file.getAbsolutePath());
                    return;
                }
            } else if (file.isDirectory()) {
                LOGGER.debug("<{}>deleteFile() {} is directory",
                    Thread.currentThread().getId(), file.getAbsolutePath());
                File[] fileNames = file.listFiles();
                // listFiles returns null when the directory cannot be listed; the loop is then
                // skipped, and the delete below fails if entries remain.
                if (null != fileNames) {
                    for (File fileName : fileNames) {
                        deleteFile(nestingDepth + 1, fileName);
                    }
                }
                boolean isDeleted = file.delete();
                if (!isDeleted) {
                    LOGGER.debug("<{}>deleteFile() {} delete failed",
                        Thread.currentThread().getId(), file.getAbsolutePath());
                    return;
                }
            }
        } finally {
            LOGGER.debug("<{}>deleteFile() leave", Thread.currentThread().getId());
        }
    }

}
