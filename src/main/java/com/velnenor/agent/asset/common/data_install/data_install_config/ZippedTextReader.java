/*
 * Reads a downloaded zip that must hold exactly one entry. The stream is first copied to a cache
 * file named by the calling thread's id, then opened with zip4j, decrypted with the given password
 * if it is encrypted, and its entry is decoded as UTF-8 by the parent class. The temp file stays
 * on disk after reading so callers can reach it through getTempFile, and close removes it. Calls
 * therefore go in the order readString, getTempFile, close.
 */
package com.velnenor.agent.asset.common.data_install.data_install_config;

import android.content.Context;

import com.google.common.io.ByteStreams;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the downloaded zip in the cache directory and reads its single entry as text.
 */
public class ZippedTextReader extends TextStreamReader implements Closeable {
    private final Logger mLogger = LoggerFactory.getLogger(ZippedTextReader.class);
    private final String password;
    private final Context mContext;
    /**
     * Null until readString saves a file, and null again after close.
     */
    private File tempFile;

    public ZippedTextReader(Context context, String password) {
        mContext = context;
        this.password = password;
    }

    /**
     * The path is <cacheDir>/zipped/<thread id>.dat, e.g. thread 7 writes zipped/7.dat. Any
     * leftover file with that name is deleted first, so old bytes never mix with the new download.
     */
    private static File saveToTempFile(InputStream inputStream, Context context) throws IOException {
        final long id = Thread.currentThread().getId();
        final File file = new File(context.getCacheDir(), "zipped/" + id + ".dat");
        deleteFile(file);
        ensureParentDir(file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            ByteStreams.copy(inputStream, fos);
            fos.flush();
            return file;
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * The password is set only for encrypted archives, and anything other than exactly one entry
     * is an IOException. zip4j's ZipException is rewrapped as IOException, so callers see only
     * IOException.
     */
    private String readZippedEntry(File tempFile, String password) throws IOException {
        ZipInputStream inputStream = null;
        try {
            ZipFile zipFile;
            try {
                zipFile = new ZipFile(tempFile);
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(password);
                }
                List<?> fileHeaders = zipFile.getFileHeaders();
                if (fileHeaders == null || fileHeaders.size() != 1) {
                    throw new IOException("must has one file only in zipped file.");
                }
                inputStream = zipFile.getInputStream((FileHeader) fileHeaders.get(0));
                return super.readString(inputStream);
            } catch (ZipException ze) {
                throw new IOException(ze);
            }
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Creates the whole parent chain if it is missing; mkdirs returning false means the directory
     * could not be created.
     */
    private static void ensureParentDir(File file) throws IOException {
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                throw new IOException("can not make directory for unzip");
            }
        }
    }

    /**
     * Null and missing files are no-ops; a file that exists but cannot be deleted is an error.
     */
    private static void deleteFile(File file) throws IOException {
        if (file == null) {
            return;
        }
        if (file.exists()) {
            if (!file.delete()) {
                throw new IOException("temp file cannot deleted.");
            }
        }
    }

    public File getTempFile() {
        return tempFile;
    }

    @Override
    public void close() throws IOException {
        deleteFile(tempFile);
        tempFile = null;
    }

    @Override
    public String readString(InputStream inputStream) throws IOException {
        mLogger.trace("toStringFromInputStream() : in");
        try {
            tempFile = saveToTempFile(inputStream, mContext);
            return readZippedEntry(tempFile, password);
        } catch (IOException e) {
            mLogger.trace("toStringFromInputStream() : IOException", e);
            throw e;
        } finally {
            mLogger.trace("toStringFromInputStream() : out");
        }
    }

}
