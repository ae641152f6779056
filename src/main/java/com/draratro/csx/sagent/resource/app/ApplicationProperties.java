/*
 * Loads application.properties from the class path root into a lazily created singleton Properties
 * object and logs every entry at debug level. A read failure becomes a SAgentException with a
 * resource error code, and the stream is closed in either case. Lookups by ApplicationPropertyKey
 * log an error when a key is absent. The resource_files_path value is used both to build a file
 * system directory and to open class path streams.
 */
package com.draratro.csx.sagent.resource.app;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ApplicationProperties extends Properties {

    private static ApplicationProperties instance;

    private final Logger mLogger = LoggerFactory.getLogger(ApplicationProperties.class);

    private ApplicationProperties() {

        InputStream in = getClass().getResourceAsStream("/application.properties");

        try {
            super.load(in);
        } catch (IOException e) {
            // アプリケーションとしてトラブル。プロパティファイル読み込みエラー。回復不能と判定
            throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, "ApplicationProperties properties file IOException ", e);
        } finally {
            closeQuietly(in);
        }

        logAllProperties();

    }

    public static ApplicationProperties getInstance() {

        if (instance == null) {
            instance = new ApplicationProperties();
        }
        return instance;
    }

    private void logAllProperties() {

        Object keys[] = super.keySet().toArray();

        for (Object key : keys) {
            mLogger.debug("### load application.properties # {} = {}", key, super.get(key));
        }
    }

    /**
     * Returns false only when close throws; the error is logged and not rethrown, so it cannot
     * hide an earlier load exception.
     */
    private boolean closeQuietly(Closeable closeable) {

        if (closeable != null) {
            try {

                closeable.close();
            } catch (IOException e) {

                mLogger.error("stream close error", e);
                return false;
            }
        }

        return true;
    }

    /**
     * プロパティファイルと違い、絶対パス
     */
    public String getResourceDirectory() {

        URL properties = getClass().getResource("/application.properties");
        File file = new File(properties.getPath());
        // The directory sits next to application.properties on disk, e.g. a parent of /app/classes
        // and a resource_files_path of res give /app/classes/res.
        return file.getParent() + File.separator + getResourceValue(ApplicationPropertyKey.resource_files_path);
    }

    /**
     * key に対するvalue の取得
     * 
     * @param key
     *            取得したい値のkey
     * @return key に対応する値をString 型で返します。
     */
    public String getResourceValue(ApplicationPropertyKey key) {

        String value = super.getProperty(key.name());
        // A missing key is logged and null is returned to the caller; nothing is thrown.
        if (value == null) {
            mLogger.error("No Properties. key=" + key.name());
        }
        return value;
    }

    /**
     * リソースファイルのIO用InputStream 返します。
     */
    public InputStream openResourceStream(String path) {

        // The class path lookup is rooted at the configured resource directory, e.g. res plus
        // list.txt opens /res/list.txt.
        String dir = getResourceValue(ApplicationPropertyKey.resource_files_path);
        // The path is joined with '/', which class path lookup treats as the separator on every
        // platform.
        return getClass().getResourceAsStream("/" + dir + "/" + path);
    }
}
