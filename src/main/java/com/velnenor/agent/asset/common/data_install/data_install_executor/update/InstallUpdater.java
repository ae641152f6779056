/*
 * Installs downloaded content by replacing the installed copy: update removes the old installed
 * configuration file, then the installed content directory, and then renames the downloaded
 * directory to the installed path. Each step runs only if the previous one succeeded, and each
 * failure is reported with its own error code in place of the low-level exception. Directories are
 * removed by a recursive depth-first walk followed by an existence check, and the move is a single
 * File.renameTo.
 */
package com.velnenor.agent.asset.common.data_install.data_install_executor.update;

import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a class with function to perform the installation of the content file.
 */
public abstract class InstallUpdater {

    private static final Logger LOGGER = LoggerFactory.getLogger(
        InstallUpdater.class.getSimpleName());

    /**
     * Install content file.
     * @param installedConfigFilePath    installed content configuration file path.
     * @param downloadedDirPath          downloaded file directory path.
     * @param installedDirPath           installed file directory path.
     * @throws DataInstallException When installing of the downloaded data failed.
     */
    public static void update(String installedConfigFilePath, String downloadedDirPath,
                              String installedDirPath) throws DataInstallException {
        try {
            LOGGER.trace("<{}>update(installedConfigFilePath:{}"
                    + ", downloadedDirPath:{}, installedDirPath:{}) enter",
                Thread.currentThread().getId(), installedConfigFilePath, downloadedDirPath,
                installedDirPath);
            // A missing config file is not an error; only one that exists and cannot be deleted
            // stops the update with OLD_INSTALLED_CONFIG_FILE_NOT_DELETED.
            try {
                deleteConfigFile(installedConfigFilePath);
            } catch (DataInstallException e) {
                LOGGER.debug("<{}>update() DataInstallError.OLD_INSTALLED_CONFIG_FILE_NOT_DELETED",
                    Thread.currentThread().getId());
                throw new DataInstallException(
                    DataInstallErrorCode.OLD_INSTALLED_CONFIG_FILE_NOT_DELETED);
            }
            // The installed directory must be gone before the move, since renameTo does not
            // replace an existing non-empty directory.
            try {
                deleteDirectory(installedDirPath);
            } catch (DataInstallException e) {
                LOGGER.debug("<{}>update() DataInstallError.INSTALLED_CONTENT_FILES_NOT_DELETED",
                    Thread.currentThread().getId());
                throw new DataInstallException(
                    DataInstallErrorCode.INSTALLED_CONTENT_FILES_NOT_DELETED);
            }
            try {
                // When this step fails, the old config and the old content have already been
                // removed, and the downloaded files remain under downloadedDirPath; the failure is
                // reported as INSTALL_CONTENT_FILES_NOT_COPIED.
                moveDirectory(downloadedDirPath, installedDirPath);
            } catch (DataInstallException e) {
                throw new DataInstallException(
                    DataInstallErrorCode.INSTALL_CONTENT_FILES_NOT_COPIED);
            }
        } finally {
            LOGGER.trace("<{}>update() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Moves by renaming, not copying, so on success the content exists only under dstDirPath.
     * File.renameTo returns false instead of throwing, for instance when the two paths lie on
     * different file systems, and that false becomes an exception.
     */
    static private void moveDirectory(final String srcDirPath, final String dstDirPath)
            throws DataInstallException {
        try {
            LOGGER.trace("<{}>moveDirectory(srcDirPath:{} dstDirPath:{}) enter",
                    Thread.currentThread().getId(), srcDirPath, dstDirPath);
            final File srcDir = new File(srcDirPath);
            final File dstDir = new File(dstDirPath);
            if (!srcDir.renameTo(dstDir)) {
                LOGGER.debug("<{}>moveDirectory() error", Thread.currentThread().getId());
                throw new DataInstallException(null);
            }
        } finally {
            LOGGER.trace("<{}>moveDirectory() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Throws only when the file exists and File.delete returns false; an absent file returns
     * normally.
     */
    static private void deleteConfigFile(final String filePath) throws DataInstallException {
        try {
            LOGGER.trace("<{}>deleteConfigFile({}) enter", Thread.currentThread().getId(), filePath);
            final File deleteFile = new File(filePath);
            if (deleteFile.exists()) {
                final Boolean isDeleted = deleteFile.delete();
                if (!isDeleted) {
                    LOGGER.debug("<{}>deleteConfigFile() error", Thread.currentThread().getId());
                    throw new DataInstallException(null);
                }
            }
        } finally {
            LOGGER.trace("<{}>deleteConfigFile() leave", Thread.currentThread().getId());
        }
    }

    /**
     * The outcome depends on whether dirPath still exists after the walk, because deleteFile
     * swallows individual failures; a path that was already absent counts as deleted.
     */
    static private void deleteDirectory(final String dirPath) throws DataInstallException {
        try {
            LOGGER.trace("<{}>deleteDirectory({}) enter", Thread.currentThread().getId(), dirPath);
            File deleteDir = new File(dirPath);
            deleteFile(0, deleteDir);
            if (deleteDir.exists()) {
                LOGGER.debug("<{}>deleteDirectory() error", Thread.currentThread().getId());
                throw new DataInstallException(null);
            }
        } finally {
            LOGGER.trace("<{}>deleteDirectory() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Removes a tree depth-first, children before their parent, because File.delete fails on a
     * non-empty directory. Example: with root d holding x.bin and sub/y.bin, deleteFile(0,d)
     * deletes x.bin, visits sub at depth 1, deletes y.bin at depth 2, deletes sub, and finally
     * deletes d. A failed delete is logged and the walk goes on with the remaining siblings.
     */
    static private void deleteFile(final int nestingDepth, final File file) {
        try {
            LOGGER.trace("<{}>deleteFile(nestingDepth:{}, file:{}) enter",
                    Thread.currentThread().getId(), nestingDepth, file.getAbsolutePath());
            if (!file.exists()) {
                LOGGER.trace("<{}>deleteFile() {} not exists",
                    Thread.currentThread().getId(), file.getAbsolutePath());
                return;
            }
            if (file.isFile()) {
                LOGGER.trace("<{}>deleteFile() {} is file",
                        Thread.currentThread().getId(), file.getAbsolutePath());
                boolean isDeleted = file.delete();
                if (!isDeleted) {
                    LOGGER.debug("<{}>deleteFile() {} delete failed",
                            Thread.currentThread().getId(), file.getAbsolutePath());
                    return;
                }
            } else if (file.isDirectory()) {
                LOGGER.trace("<{}>deleteFile() {} is directory",
                        Thread.currentThread().getId(), file.getAbsolutePath());
                File[] fileNames = file.listFiles();
                // A null listing, as returned when the directory cannot be read, skips the
                // children; the parent delete below then fails if anything is left inside.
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
            LOGGER.trace("<{}>deleteFile() leave", Thread.currentThread().getId());
        }
    }
}
