/*
 * Downloads a data-install archive into the app cache, extracts and verifies its listed contents
 * into a target directory, and then saves the new config, reporting overall progress from 1 to
 * 100. `download` drives the sequence: the nested `ArchiveFile` fetches or resumes the zip, then
 * free space is checked, the old config is deleted, each content is extracted and verified, and
 * the config is written last. Download progress fills roughly 1–67 percent and extraction 67–100.
 * A `ProgressTracker` merges two estimates for the extraction phase: per-file byte ranges from
 * `ProgressRanges` and completed-item steps from `ItemProgress`. Lower-level downloader,
 * extractor, zip and space exceptions are translated into `DataInstallException` codes, and the
 * extraction executor is shut down on every exit path.
 */
package com.velnenor.agent.asset.common.data_install.data_install_executor.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallArchive;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigException;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallContent;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.check.InstallChecker;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.AbstractDownloader;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.DownloaderFactory;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.SimpleDownloaderException;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.SimpleDownloaderFileSpaceFullException;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.SimpleDownloaderNetworkAccessTimeoutException;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.SimpleDownloaderNetworkDisconnectedException;
import com.velnenor.agent.asset.common.data_install.simple_components.file_extractor.FileExtractor;
import com.velnenor.agent.asset.common.data_install.simple_components.file_extractor.SimpleFileExtractorException;
import com.velnenor.agent.asset.common.data_install.simple_components.file_extractor.SimpleFileExtractorFileSpaceFullException;
import com.velnenor.agent.asset.common.data_install.simple_components.file_space.FreeSpaceCalculator;
import com.velnenor.agent.asset.common.data_install.simple_components.file_space.SimpleFileSpaceException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.exception.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Download data contents and config.
 */
public abstract class DataInstallDownloader {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataInstallDownloader.class.getSimpleName());

    /**
     * Name of the SharedPreferences file that holds the download chunk length, derived from the
     * fully qualified class name so it is distinct from other preference files.
     */
    private static final String settingsName = DataInstallDownloader.class.getName() + ".settings";

    /** Receives the overall progress in percent. */
    public interface ProgressListener {
        /**
         * Called on the thread that runs the current step, with values the code keeps between 1
         * and 100; the value can jump backwards slightly when extraction switches between
         * item-based and file-based estimates only if those estimates disagree, since the tracker
         * reports their maximum.
         */
        void onProgress(int progress /* 0-100 */);
    } 

    /**
     * Download contents and config.
     * @param appContext  application context.
     * @param cacheContext  context for getting cache directory using getCacheDir().
     * @param newConfig  new config whose archive is downloaded and which is saved afterwards.
     * @param archiveNode  archive to look up in the new config.
     * @param password  password used when the archive is encrypted.
     * @param configFilePath  config file path that is deleted before extraction and to which the new config is saved.
     * @param extractPoint  directory into which the contents are extracted.
     * @param listener  progress listener
     * @throws DataInstallException  thrown when failed.
     * @throws InterruptedException  thrown when the thread executing this method is interrupted.
     */
    public static void download(Context appContext, Context cacheContext,
         DataInstallConfig newConfig, String archiveNode, String password, String configFilePath, String extractPoint, DataInstallDownloader.ProgressListener listener)
       throws DataInstallException, InterruptedException {
        LOGGER.trace("download() enter");
        // Single-thread executor handed to `FileExtractor` for the extraction work; it is created
        // before the try block so the finally clause can always shut it down.
        ExecutorService archiveDownExecutor = Executors.newSingleThreadExecutor();

        try {
            long startTime = System.currentTimeMillis();
            ArchiveFile archiveFile;
            // Reports 1 immediately so listeners see activity before the network request starts;
            // the download phase then reports values from 1 upward.
            listener.onProgress(1);

            DataInstallArchive archive;

            // A missing archive node fails before anything is downloaded or deleted, so an
            // existing config stays untouched in that case.
            if ((archive = newConfig.findArchive(archiveNode)) != null) {
                archiveFile = ArchiveFile.download(appContext, cacheContext, newConfig, archive,
                  extractPoint, listener);
            } else {
                throw new DataInstallException(DataInstallErrorCode.DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED);
            }

            //Below, the necessary size of extracting is compared to available free size of user partition.
            checkExtractingFileSpace(archive, extractPoint);
            
            LOGGER.trace("download() remove old config start");
            long startTimeRemoveOld = System.currentTimeMillis();
            
            // The old config is removed before extraction and the new one is saved only after
            // every content has been verified. If extraction fails part way, no config file is
            // left at this path describing the half-written contents.
            File oldConfig = new File(configFilePath);
            
            if (oldConfig.exists()) {
                if (!oldConfig.delete()) {
                    throw new DataInstallException(DataInstallErrorCode.OLD_DOWNLOADED_CONFIG_FILE_NOT_DELETED);
                }
            }
            
            long endTimeRemoveOld = System.currentTimeMillis();
            LOGGER.trace("download() remove old config file:\"{}\" time:{}ms", oldConfig.getAbsolutePath(), endTimeRemoveOld - startTimeRemoveOld);
            LOGGER.trace("download() remove old config end");
            
            /* begin extraction */
            LOGGER.trace("download() extract contents start");

            long startTimeExtract = System.currentTimeMillis();
            // Extraction progress occupies 67..100, continuing right after the download phase,
            // which ends at about 66 or 67.
            ProgressTracker tracker = new ProgressTracker(archive, 67, 33, listener);

            List<DataInstallContent> contents = archive.getContents();
            // Opened on the cached zip path returned by `ArchiveFile`; the same `ZipFile` object
            // is reused for every content in the loop below.
            net.lingala.zip4j.core.ZipFile archiveZipFile = new net.lingala.zip4j.core.ZipFile(archiveFile.getAbsolutePath());
            
            // The password is applied only when zip4j reports the archive as encrypted, so the
            // password argument is ignored for plain archives.
            if (archiveZipFile.isEncrypted()) {
                archiveZipFile.setPassword(password);
            }
            
            // zip4j's run-in-thread mode makes its extract calls return while work continues in
            // the background; `FileExtractor` receives this object together with the executor.
            archiveZipFile.setRunInThread(true);
            
            // Contents are handled strictly in list order, and the index `i` is what both progress
            // helpers use to pick a range.
            for (int i = 0; i < contents.size(); i++) {
                DataInstallContent content = contents.get(i);

                StringBuilder fileName = new StringBuilder();
                String location = content.getLocation();

                // An empty location means the entry sits at the archive root; otherwise the entry
                // name is location + "/" + name, for example "maps/a.dat". The same relative path
                // is used under the extract point for verification.
                if (location.length() > 0) {
                    fileName.append(location);
                    fileName.append('/');
                }

                fileName.append(content.getName());

                // The loop counter is copied into a final local so the anonymous listener can
                // capture it.
                final int itemIndex = i;
                FileExtractor.extractFile(archiveZipFile, archiveDownExecutor,
                  archiveFile.getAbsolutePath(), fileName.toString(), extractPoint, new FileExtractor.ProgressListener() {
                    @Override
                    public void onProgress(int progress /* 0-100 */) {
                        // Zero reports are skipped, so the file-based estimate for an item only
                        // moves once that file has started extracting.
                        if (progress > 0) {
                            tracker.updateFileProgress(itemIndex, progress);
                        }
                    }
                });

                // Each extracted file is checked by `InstallChecker` against its content entry
                // before moving on. A single failure aborts the whole install with
                // `DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED`, and the later contents are not
                // extracted.
                if(InstallChecker.verifyContent(content, extractPoint + "/" + fileName.toString()))
                {
                    tracker.updateItemProgress(i);
                }
                else {
                    LOGGER.debug("download() extract contents verifyDataInstallContent error");
                    throw new DataInstallException(DataInstallErrorCode.DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED);                      
                }
            
            }

            long endTimeExtract = System.currentTimeMillis();
            LOGGER.trace("download() extract contents archive:\"{}\" time:{}ms", archiveFile.getAbsolutePath(), endTimeExtract - startTimeExtract);
            LOGGER.trace("download() extract contents start");
            
            /* end of extraction */

            LOGGER.trace("download() save new config start");
            long startTimeSaveNew = System.currentTimeMillis();
            
            // 100 is reported just before the config is written, because the tracker's item steps
            // never reach 100 on their own.
            listener.onProgress(100);
            newConfig.saveTo(configFilePath);

            long endTimeSaveNew = System.currentTimeMillis(); 
            LOGGER.trace("download() save new config file:\"{}\" time:{}ms", configFilePath, endTimeSaveNew - startTimeSaveNew);
            LOGGER.trace("download() save new config end");

            // The cached zip and its resume record are deleted only on full success. Failures
            // leave them in the cache, so a later call with the same URL and hash can resume.
            archiveFile.dispose();

            long endTime = System.currentTimeMillis();
            LOGGER.trace("download() entire time:{}ms", endTime - startTime);
        } catch (InterruptedException e) {
            LOGGER.debug("download() InterruptedException", e);
            throw e;
        } catch (DataInstallException e) {
            LOGGER.debug("download() DataInstallException", e);
            throw e;
        } catch (SimpleFileExtractorFileSpaceFullException e) {
            LOGGER.debug("download() SimpleFileExtractorFileSpaceFullException",e);
            throw new DataInstallException(e, DataInstallErrorCode.FILE_SPACE_FULL);
        } catch (SimpleFileExtractorException e) {
            LOGGER.debug("download() SimpleFileExtractorException",e);
            throw new DataInstallException(e, DataInstallErrorCode.DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED);
        } catch (DataInstallConfigException e) {
            LOGGER.debug("download() DataInstallConfigException", e);
            throw new DataInstallException(e, DataInstallErrorCode.NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED);
        } catch (ZipException e) {
            LOGGER.debug("download() ZipException", e);
            throw new DataInstallException(e, DataInstallErrorCode.DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED);
        } finally {
            // `shutdownNow` runs on success, failure and interruption alike, interrupting any
            // extraction task still running on the executor.
            archiveDownExecutor.shutdownNow();
            LOGGER.trace("download() leave");
        }
    }

    /**
     * Returns the stored chunk size in bytes, defaulting to 100 KiB and never less than 100 KiB,
     * even if a smaller value was somehow stored. It is used only by the chunked download path.
     */
    public static long getDownloadChunkLength(Context context) {
        SharedPreferences settings = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        return Math.max(100 * 1024,
                settings.getLong("downloadChunkLength", 100 * 1024));
    }

    public static void setDownloadChunkLength(Context context, long downloadChunkLength) {
        SharedPreferences settings = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // The value is clamped to at least 100 KiB before storing. For example, 4096 is saved as
        // 102400. `apply()` writes asynchronously, but the in-memory preferences see the value at
        // once.
        editor.putLong("downloadChunkLength", Math.max(100 * 1024, downloadChunkLength));
        editor.apply();
    }

    /**
     * Compares the sum of all content lengths with the free space at the extract point, without
     * subtracting any files already there. A failure to query space is reported as
     * `FILE_SPACE_FULL` too.
     */
    private static void checkExtractingFileSpace(DataInstallArchive archive,
        String extractPoint) throws DataInstallException {
        try {
            LOGGER.trace("checkExtractingFileSpace() enter");
            
            long contentsTotalLength = archive.getContentsTotalLength();
            long extractFileSpace = FreeSpaceCalculator.getAvailableSpace(extractPoint);
            LOGGER.trace("checkExtractingFileSpace() extractFileSpace={}, contentsTotalLength={}", extractFileSpace, contentsTotalLength);
            if (extractFileSpace < contentsTotalLength) {
                throw new DataInstallException(DataInstallErrorCode.FILE_SPACE_FULL);
            }
        } catch(DataInstallException e) {
            LOGGER.debug("checkExtractingFileSpace() DataInstallException", e);
            throw e;
        } catch (SimpleFileSpaceException e) {
            LOGGER.debug("checkExtractingFileSpace() SimpleFileSpaceException", e);
            throw new DataInstallException(e, DataInstallErrorCode.FILE_SPACE_FULL);
        } finally {
            LOGGER.trace("checkExtractingFileSpace() leave");
        }
    }

    /**
     * Represents one archive cached as `<cacheDir>/data-install-<id>-<extractPoint>.zip`, plus a
     * `.dap` record of the URL and hash it was downloaded from. Together these allow an
     * interrupted download to resume with the same URL and hash.
     */
    private static final class ArchiveFile {
        private final Context appContext;
        private final Context cacheContext;
        private final DataInstallConfig configStore;
        private final DataInstallArchive archiveConfig;
        private final ProgressListener listener;
        private final File archiveFile;
        /**
         * Persists the URL and hash that the partial zip belongs to. `isValid` reads it and
         * `reset` rewrites it, which decides whether the bytes already on disk can be kept.
         */
        private final ConfigStore downloadStore;

        private ArchiveFile(
          Context appContext, Context cacheContext,
          DataInstallConfig configStore, DataInstallArchive archiveConfig, String extractPoint, ProgressListener listener) {
            this.appContext = appContext;
            this.cacheContext = cacheContext;
            this.configStore = configStore;
            this.archiveConfig = archiveConfig;
            this.listener = listener;

            File cacheDir = this.cacheContext.getCacheDir();
            String encodedId;
            try {
                // Both parts are URL-encoded so characters such as '/' in the extract point become
                // escapes like %2F. The result is a single flat file name that differs for each
                // archive id and target directory.
                encodedId = String.format(
                  Locale.US,
                  "%s-%s",
                  URLEncoder.encode(archiveConfig.getId(), "UTF-8"),
                  URLEncoder.encode(extractPoint, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // should not happen
                throw new RuntimeException(e);
            }

            String fileNamePrefix = "data-install-" + encodedId;
            archiveFile  = new File(cacheDir, fileNamePrefix + ".zip");

            // The record file shares the zip's prefix, so each cached archive has exactly one
            // matching record.
            File downloadStoreFile = new File(cacheDir, fileNamePrefix + ".dap");
            downloadStore = new ConfigStore(downloadStoreFile);
        }

        /**
         * The sequence is: validate the cached state, resume or start the download if the file is
         * shorter than the configured length, then verify the result. Verification runs only after
         * bytes were fetched in this call; a file already at full length is accepted as complete.
         */
        private void downloadInternal() throws DataInstallException, InterruptedException {
            LOGGER.trace("ArchiveFile#downloadInternal() enter");
            long startTime = System.currentTimeMillis();
            try {
                // When the stored URL or hash differs from the current config, the partial file is
                // discarded. This keeps bytes from a different archive from being appended to.
                if (isValid()) {
                    LOGGER.trace("ArchiveFile#downloadInternal() isValid():true then continue");
                } else {
                    LOGGER.trace("ArchiveFile#downloadInternal() isValid():false then reset");
                    reset();
                }

                // Length is the completion test. For example, with an expected 250 KiB and 120 KiB
                // on disk, the download resumes at offset 120 KiB.
                if (archiveFile.length() < archiveConfig.getLength()) {
                    LOGGER.trace("ArchiveFile#downloadInternal() not completed");
                    checkFileSpace();
                    // Devices at API level 21 or below fetch the archive in fixed-size chunk
                    // requests; newer ones use a single ranged download with byte-level progress
                    // callbacks.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        downloadInternalCoreLE5();
                    } else {
                        downloadInternalCore();
                    }
                    LOGGER.trace("ArchiveFile#downloadInternal() just completed");

                    LOGGER.trace("ArchiveFile#downloadInternal() verifyArchive start");
                    // Verify the Archive file for its content integrity
                    if(!InstallChecker.verifyArchive(archiveConfig, archiveFile.getAbsolutePath()))
                    {
                        // On failure both the cache file and its record are removed, and the
                        // thrown `SimpleDownloaderException` is caught below as
                        // `ARCHIVE_NOT_DOWNLOADED`. The next attempt therefore starts from
                        // scratch.
                        dispose();
                        LOGGER.debug("ArchiveFile#downloadInternal() verifyArchive Illegal Archive");
                        throw new SimpleDownloaderException();
                    }
                    LOGGER.trace("ArchiveFile#downloadInternal() verifyArchive end");

                } else {
                    LOGGER.trace("ArchiveFile#downloadInternal() already completed");
                }
            } catch (InterruptedException e) {
                LOGGER.debug("ArchiveFile#downloadInternal() InterruptedException", e);
                throw e;
            } catch (SimpleDownloaderNetworkDisconnectedException e) {
                LOGGER.debug("ArchiveFile#downloadInternal() SimpleDownloaderNetworkDisconnectedException", e);
                throw new DataInstallException(e, DataInstallErrorCode.NETWORK_DISCONNECTED);
            } catch (SimpleDownloaderNetworkAccessTimeoutException e) {
                LOGGER.debug("ArchiveFile#downloadInternal() SimpleDownloaderNetworkAccessTimeoutException", e);
                throw new DataInstallException(e, DataInstallErrorCode.NETWORK_ACCESS_TIMEOUT);
            } catch (SimpleDownloaderFileSpaceFullException e) {
                LOGGER.debug("ArchiveFile#downloadInternal() SimpleDownloaderFileSpaceFullException", e);
                throw new DataInstallException(e, DataInstallErrorCode.FILE_SPACE_FULL);
            } catch (SimpleDownloaderException e) {
                LOGGER.debug("ArchiveFile#downloadInternal() SimpleDownloaderException", e);
                throw new DataInstallException(e, DataInstallErrorCode.ARCHIVE_NOT_DOWNLOADED);
            } finally {
                long endTime = System.currentTimeMillis();
                LOGGER.trace("ArchiveFile#downloadInternal() url:\"{}\" length:{}bytes time:{}ms", configStore.getConfigBaseUrl() + getUrl(), archiveConfig.getLength(), endTime - startTime);
                LOGGER.trace("ArchiveFile#downloadInternal() leave");
            }
        }

        /**
         * Each request starts at the current file length, so every call appends to the file.
         * Before each request it reports 66*(index+1)/(total+1)+1 percent.
         */
        private void downloadInternalCoreLE5() throws SimpleDownloaderException, InterruptedException {
            AbstractDownloader downloader = DownloaderFactory.create(appContext, getUrl(), true);
            
            long downloadChunkLength = DataInstallDownloader.getDownloadChunkLength(cacheContext);

            // For a fresh 250 KiB archive with 100 KiB chunks: total = 2 full chunks, surplus = 50
            // KiB, remaining = 2 and the starting index = 0.
            long downloadChunkTotal = archiveConfig.getLength() / downloadChunkLength;
            long downloadChunkSurplusLength = archiveConfig.getLength() % downloadChunkLength;

            long downloadChunkRemaining = (archiveConfig.getLength() - archiveFile.length()) / downloadChunkLength;
            long downloadChunkIndex = downloadChunkTotal - downloadChunkRemaining;

            LOGGER.trace("ArchiveFile#downloadInternalCoreLE5() downloadChunkLength:{} downloadChunkTotal:{} downloadChunkSurplusLength:{} downloadChunkRemaining:{} downloadChunkIndex:{}"
                , downloadChunkLength, downloadChunkTotal, downloadChunkSurplusLength, downloadChunkRemaining, downloadChunkIndex);

            // Continuing the 250 KiB example: the reports are 23 and 45 before the two full
            // chunks, then 67 before the 50 KiB tail, whose index has reached 2.
            for (; downloadChunkIndex < 0 + downloadChunkTotal; ++downloadChunkIndex) {
                listener.onProgress((int)((66 * (1 + downloadChunkIndex) / (1 + downloadChunkTotal)) + 1));
                downloader.downloadToFile(archiveFile.getAbsolutePath(), archiveFile.length(), downloadChunkLength);
            }

            if (0 < downloadChunkSurplusLength) {
                listener.onProgress((int)((66 * (1 + downloadChunkIndex) / (1 + downloadChunkTotal)) + 1));
                downloader.downloadToFile(archiveFile.getAbsolutePath(), archiveFile.length(), downloadChunkSurplusLength);
            }
        }

        /**
         * A single request covers the bytes from the current file length up to the configured
         * length. The downloaded-byte count is mapped to 1..66 percent.
         */
        private void downloadInternalCore() throws SimpleDownloaderException, InterruptedException {
            AbstractDownloader downloader = DownloaderFactory.create(appContext, getUrl(), true);

            LOGGER.trace("ArchiveFile#downloadInternalCore() mFile.length():{} mArchive.getLength():{}", archiveFile.length(), archiveConfig.getLength());

            downloader.downloadWithProgress(archiveFile.getAbsolutePath(), archiveFile.length(), archiveConfig.getLength(), new AbstractDownloader.ProgressListener() {
                @Override
                public void onProgress(long progress /* downloaded bytes */) {
                    // With a 1,000,000-byte archive, 500,000 bytes map to 65*500000/1000000+1 = 33
                    // and the full length maps to 66.
                    int percentage = (int)((65 * progress / archiveConfig.getLength()) + 1);
                    listener.onProgress(percentage);
                }
            });
        }

        /**
         * Only the bytes still missing must fit in the cache directory; for example, a 250 KiB
         * archive with 120 KiB present needs 130 KiB free. An error while querying free space also
         * maps to `FILE_SPACE_FULL`.
         */
        private void checkFileSpace() throws DataInstallException {
            try {
                LOGGER.trace("ArchiveFile#checkFileSpace() enter");

                long archiveLength = archiveConfig.getLength();
                long downloadedArchiveLength = archiveFile.length();

                String cacheDirPath = cacheContext.getCacheDir().getAbsolutePath();
                long cacheFileSpace = FreeSpaceCalculator.getAvailableSpace(cacheDirPath);
                LOGGER.trace("ArchiveFile#checkFileSpace() cacheDirPath:\"{}\", cacheFileSpace={}, archiveLength={}, partialDownloadedArchiveLength:{}",
                  cacheDirPath, cacheFileSpace, archiveLength, downloadedArchiveLength);

                if (cacheFileSpace < archiveLength - downloadedArchiveLength) {
                    throw new DataInstallException(DataInstallErrorCode.FILE_SPACE_FULL);
                }
            } catch (DataInstallException e) {
                LOGGER.debug("ArchiveFile#checkFileSpace() DataInstallException", e);
                throw e;
            } catch (SimpleFileSpaceException e) {
                LOGGER.debug("ArchiveFile#checkFileSpace() SimpleFileSpaceException", e);
                throw new DataInstallException(e, DataInstallErrorCode.FILE_SPACE_FULL);
            } finally {
                LOGGER.trace("ArchiveFile#checkFileSpace() leave");
            }
        }

        /**
         * Builds the cache paths and completes the download before returning, so callers always
         * receive an archive whose file is fully present.
         */
        public static ArchiveFile download(
          Context appContext, Context cacheContext,
          DataInstallConfig configStore, DataInstallArchive archiveConfig, String extractPoint,
          ProgressListener listener) throws DataInstallException, InterruptedException {
            ArchiveFile archiveFile = new ArchiveFile(appContext, cacheContext, configStore, archiveConfig, extractPoint, listener);

            archiveFile.downloadInternal();

            return archiveFile;
        }

        /**
         * The archive URI is appended directly to the config's base URL, with no separator added.
         */
        private String getUrl() {
            return configStore.getConfigBaseUrl() + archiveConfig.getUri();
        }

        /**
         * Loads the `.dap` record from disk on every call, then compares it with the current
         * config. A missing URL or hash in the record counts as invalid.
         */
        private boolean isValid() {
            downloadStore.load();

            String previousUrl = downloadStore.getUrl();
            String url = getUrl();
            String previousHash = downloadStore.getHash();
            String hash = archiveConfig.getHash();

            boolean result =
              previousUrl != null
                && previousUrl.equals(url)
                && previousHash != null
                && previousHash.equals(hash);

            LOGGER.trace(
              "ArchiveFile#isValid() previousUrl:{}, url:{}, previousHash:{}, hash:{}, result:{}",
              previousUrl, url, previousHash, hash, result);

            return result;
        }

        private void reset() {
            try {
                LOGGER.trace("ArchiveFile#reset() enter");

                boolean result = archiveFile.delete();
                LOGGER.trace("ArchiveFile#reset() delete():{}", result);
                // The new URL and hash are recorded right after the stale file is deleted. Bytes
                // written from now on are tied to this URL and hash, so a later interrupted run
                // can resume.
                downloadStore.save(getUrl(), archiveConfig.getHash());
            } finally {
                LOGGER.trace("ArchiveFile#reset() leave");
            }
        }

        /**
         * Deletes both the zip and its record. Afterwards the next `download` for the same archive
         * and extract point starts over from the first byte.
         */
        public void dispose() {
            try {
                LOGGER.trace("ArchiveFile#dispose() enter");

                boolean result = archiveFile.delete();
                LOGGER.trace("ArchiveFile#dispose() delete():{}", result);
                downloadStore.delete();
            } finally {
                LOGGER.trace("ArchiveFile#dispose() leave");
            }
        }

        /**
         * Equality and hashing remain identity-based, exactly as inherited from Object.
         */
        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }

        /**
         * The path of the cached zip, which is what the extraction code opens and logs.
         */
        public String getAbsolutePath() {
            return archiveFile.getAbsolutePath();
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Splits the span [base, base+range] into one slice per content, each sized in proportion to
     * that content's byte length. A single file's 0–100 extraction progress can then be placed
     * inside its slice.
     */
    private static final class ProgressRanges
    {
        private final ProgressRange[] ranges;
        
        private ProgressRanges(DataInstallArchive archive, int base, int range)
        {
            // Rejects bases outside 0..100 and spans that would end past 100 with
            // IllegalArgumentException.
            Preconditions.checkArgument(0 <= base && base <= 100);
            Preconditions.checkArgument(0 <= range && base + range <= 100);
            
            List<DataInstallContent> contents = archive.getContents();

            ranges = new ProgressRange[contents.size()];

            long dataLength = archive.getContentsTotalLength();
            long start = base;

            for (int i = 0; i < ranges.length; ++i) {
                // Example with base 67, range 33 and content lengths 10, 30, 60 (total 100): the
                // slices are 67+3.3, 70+9.9 and 79+19.8. Each start is truncated to a whole
                // percent, as the following statement does.
                float length = (float)range * contents.get(i).getLength() / dataLength;
                
                ranges[i] = new ProgressRange(start, length);
                // the next range starts at the whole percent at or below this range's end
                start = (long) (start + length);
            }
        }

        /**
         * Maps the content at `index`, `subProgress` percent done, to an overall percent,
         * truncated. With the slices above, index 1 at 50 gives (int)(70 + 50*9.9/100) = 74.
         */
        private int toOverallProgress(int index, int subProgress /* 0-100 */)
        {
            Preconditions.checkArgument(0 <= index && index < ranges.length);
            Preconditions.checkArgument(0 <= subProgress && subProgress <= 100);
        
            return (int) (ranges[index].getStart() + (subProgress * ranges[index].getLength() / 100));
        }

        /**
         * Holds one content's slice as a float start and float width in overall percent.
         */
        private static final class ProgressRange
        {
            private final float start;
            private final float length; 
        
            private ProgressRange(float start, float length)
            {
                this.start = start;
                this.length = length;
            }
        
            private float getLength() {
                return length;
            }
        
            private float getStart() {
                return start;
            }
        }
    }
        
    /**
     * Steps progress through base..base+span by item count only, ignoring file sizes. The last
     * item lands short of base+span because the divisor is itemCount+1.
     */
    private static final class ItemProgress
    {
        private final int itemCount;
        
        private final int base;
        private final int span;
        
        private ItemProgress(DataInstallArchive archive, int base, int span)
        {
            Preconditions.checkArgument(0 <= base && base <= 100);
            Preconditions.checkArgument(0 <= span && base + span <= 100);

            itemCount = archive.getContents().size();
            
            this.base = base;
            this.span = span;
        }

        private int progressAt(int index)
        {
            Preconditions.checkArgument(0 <= index && index < itemCount);
            
            // With base 67, span 33 and three items, completed items give 67+33/4 = 75, 67+66/4 =
            // 83 and 67+99/4 = 91, using integer division.
            return base +  (index + 1) * span / (1 + itemCount);
        }
    }
    
    /**
     * Combines the size-based estimate, updated while each file extracts, with the count-based
     * estimate, updated when a file passes verification. It reports the larger of the two.
     */
    private static final class ProgressTracker {
        private final ItemProgress itemRanges;
        private final ProgressRanges fileRanges;
        private final ProgressListener listener;
        private int itemProgress;
        private int fileProgress;

        private ProgressTracker(DataInstallArchive archive, int base, int range, ProgressListener listener)
        {
            itemRanges = new ItemProgress(archive, base, range);
            fileRanges = new ProgressRanges(archive, base, range);
            this.listener = listener;
        }
        
        private void reportProgress()
        {
            // Taking the maximum lets a finished small item move progress forward even if its
            // byte-proportional slice is tiny. It also lets a large file's byte progress show
            // before it completes.
            int progress = Math.max(itemProgress, fileProgress);

            listener.onProgress(progress);
        }

        /**
         * Synchronized with `updateItemProgress` so a field update and its report happen together.
         * Extraction callbacks may run on a thread other than the loop's thread.
         */
        private synchronized void updateFileProgress(int index, int fileProgress)
        {
            this.fileProgress = fileRanges.toOverallProgress(index, fileProgress);
            
            reportProgress();
        }

        /**
         * Called only after content `itemIndex` passed verification, so the count-based estimate
         * reflects verified files alone.
         */
        private synchronized void updateItemProgress(int itemIndex)
        {
            this.itemProgress = itemRanges.progressAt(itemIndex);

            reportProgress();
        }
    }
}
