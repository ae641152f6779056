/*
 * Reads a zipped config from a stream, checks its signature, and returns the config as a string.
 * The whole input is first copied to a per-thread file under the app cache directory. zip4j then
 * opens that file, setting the password only when the archive is encrypted. The archive must hold
 * exactly two entries: config.xml, whose bytes are checked against the base64 signature text in
 * config.sign using the checker registered for contentUri. Only bytes that pass the check go to
 * the parent readString. The temporary file is deleted in a finally block whether or not this
 * succeeds, and zip4j errors are rethrown wrapped in IOException.
 */
package com.velnenor.agent.asset.common.data_install.data_install_config;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;
import com.velnenor.agent.asset.common.registry.core.AssetSignatureHub;
import com.velnenor.agent.asset.common.registry.core.signature.SignatureChecker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.exception.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * zip圧縮された Dataxml のリーダクラス.<br>
 * 署名を確認し、展開された Dataxml を文字列でかえす.<br>
 * 一時ファイルを作成するが、読み込み後に削除する.
 */
public class ZippedConfigReader extends TextStreamReader {
    private final Logger mLogger = LoggerFactory.getLogger(ZippedConfigReader.class);

    private final Context mContext;
    private final String password;
    private final String contentUri;

    public ZippedConfigReader(Context context,
                              String password,
                              String contentUri) {
        mContext = context;
        this.password = password;
        this.contentUri = contentUri;
    }

    /**
     * Looks up the entry by exact name among the given headers; a missing entry throws IOException
     * instead of returning null, so callers can use the returned stream directly.
     */
    private InputStream getZippedEntryStream(ZipFile zipFile,
                                             String fileName,
                                             List<FileHeader> allEndCentralDirHeaders)
            throws IOException, ZipException {
        // 指定ファイルがなければ即例外
        FileHeader found = null;
        for (FileHeader endCentralDirFile : allEndCentralDirHeaders) {
            if (fileName.equals(endCentralDirFile.getFileName())) {
                found = endCentralDirFile;
                break;
            }
        }
        if (found == null) {
            mLogger.error("Illegal zipped file. fileName={} not found.", fileName);
            throw new IOException("Illegal zipped file.");
        }

        return zipFile.getInputStream(found);
    }

    /**
     * Signature を確認.<br>
     * Signature に問題があれば IOExceptionが。<br>
     * 署名がおかしい場合は本メソッドを通過しない.<br>
     *
     * @param data byte[]
     * @param base64Signature 署名
     * @throws IOException 想定外はすべて IOException
     */
    private void checkSignature(byte[] data,
                                 String base64Signature)
            throws IOException {
        // The checker is chosen by contentUri, not by anything in the archive, so the same zip can
        // pass for one URI and fail for another.
        SignatureChecker checker = AssetSignatureHub.INSTANCE
                .getSignatureRegistry()
                .findSignatureChecker(contentUri);
        if (checker == null) {
            mLogger.error("checkSignature() : Illegal uri contents. Not found SignatureChecker. mContentUri={}",
                    contentUri);
            throw new IOException("Illegal uri contents. Not found SignatureChecker");
        }

         // A missing checker and a failed verification both throw, so returning normally from this
         // method means the bytes were verified.
         if (checker.verifyBytes(data, base64Signature)) {
             return;
         }

        // 署名チェックエラー
        mLogger.error("checkSignature() : Illegal signed file. mContentUri={}", contentUri);
        throw new IOException("Illegal signed file");
    }

    /**
     * zipファイルから、署名をチェックし、設定xmlを直接読み込む.
     *
     * @param zippedFile zipファイル
     * @param password zipファイルのパスワード. 暗号化されている場合のみ使用
     * @return byte[]  設定xml
     * @throws IOException 想定外はすべて IOException
     */
    private byte[] readSignedConfigFromZip(File zippedFile,
                                           String password)
            throws IOException, ZipException {
        ZipFile zipFile = new ZipFile(zippedFile);
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }
        List<FileHeader> allEndCentralDirHeaders = zipFile.getFileHeaders();
        // Together with the two name lookups below, this requires the archive to hold exactly
        // config.xml and config.sign; for example, three entries fail here even if both named
        // files are present.
        if (allEndCentralDirHeaders == null || allEndCentralDirHeaders.size() != 2) {
            mLogger.error("readFromZippedFileWithSignature() : must has just two file in zipped file. zippedFile={}", zippedFile);
            throw new IOException("must has just two file in zipped file.");
        }

        try (InputStream configStream = getZippedEntryStream(zipFile, "config.xml", allEndCentralDirHeaders);
             InputStream signStream = getZippedEntryStream(zipFile, "config.sign", allEndCentralDirHeaders)) {

            byte[] configInBytes;

            try (InputStreamReader signInput = new InputStreamReader(signStream, Charsets.UTF_8)) {
                // The config is read fully into one array, and that array is both verified and
                // returned, so nothing unverified reaches the parser.
                configInBytes = ByteStreams.toByteArray(configStream);
                checkSignature(configInBytes, CharStreams.toString(signInput));
            }

            return configInBytes;
        }
    }

    /**
     * data InputStream からキャッシュディレクトリ上に File を生成.
     */
    private File writeStreamToTempFile(InputStream inputStream)
            throws IOException {
        final byte[] bytes = ByteStreams.toByteArray(inputStream);
        final long threadId = Thread.currentThread().getId();
        // The name comes from the thread id, so calls on different threads use different files,
        // while repeated calls on one thread reuse and overwrite the same path.
        File zippedFile = new File(mContext.getCacheDir(), "zipped/" + threadId + ".dat");
        Files.createParentDirs(zippedFile);
        Files.write(bytes, zippedFile);
        return zippedFile;
    }

    @Override
    public String readString(InputStream dataInputStream)
            throws IOException {
        mLogger.trace("toStringFromInputStream()");
        File zippedFile = null;

        try {
            zippedFile = writeStreamToTempFile(dataInputStream);
            final byte[] configInBytes = readSignedConfigFromZip(zippedFile, password);
            // The parent parses only the verified in-memory copy, never the zip stream itself.
            return super.readString(new ByteArrayInputStream(configInBytes));
        } catch (ZipException e) {
            throw new IOException(e);
        } finally {
            // This runs on success and failure alike; zippedFile is still null if writing the temp
            // file failed, and deleteTempFile accepts that.
            deleteTempFile(zippedFile);
            mLogger.trace("toStringFromInputStream() : out");
        }
    }

    void deleteTempFile(File file) {
        if (file == null) {
            return;
        }

        // A failed delete is only logged, so a leftover file never turns a successful read into an
        // error.
        if (file.exists() && !file.isDirectory()) {
            boolean result = file.delete();
            mLogger.trace("deleteIfExists() : result={}", result);
        }
    }
}
