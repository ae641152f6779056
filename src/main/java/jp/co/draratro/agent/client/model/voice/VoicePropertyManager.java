package jp.co.draratro.agent.client.model.voice;

import android.content.Context;

import com.draratro.csx.sagent.util.SAgentConfigLoader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.exception.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * プロパティファイルを取り扱う
 */
public class VoicePropertyManager {

    private static final Logger mLogger = LoggerFactory.getLogger(VoiceModel.class);
    private static final String CHARACTER_PROPERTY_FILE = "character";
    private static final String LOCALE_KEY_OF_PROPERTY_FILE = "locale";
    private static final String COMPONENT_CONFIG_KEY_OF_PROPERTY_FILE = "component_config_id";

    /**
     * Close Closeable instance quietly.
     *
     * @param closeable closeable instance.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Do nothing.
            }
        }
    }

    /**
     * Create the Locale from the locale value of the character property.
     *
     * @param localeString locale.
     * @return Locale instance
     */
    private static Locale createLocaleObject(String localeString) {
        // Expects a form like "ja_JP": characters 0-1 are the language, 3-4 the country, and the
        // separator at index 2 is skipped. Shorter strings or null throw.
        String language = localeString.substring(0, 2);
        String country = localeString.substring(3, 5);
        return new Locale(language, country, "");
    }

    /**
     * Get character property
     *
     * @param context the application context.
     * @return the character properties, or null if they cannot be read.
     */
    private static Properties getCharacterProperty(Context context, String archiveName) {
        Properties properties = new Properties();
        Map<String, String> props = SAgentConfigLoader.loadProperties2(context);
        String zipPassword = props.get("CHARACTER_PROPERTY_PASS");
        File ttsFolder = new File(context.getFilesDir(), "eg" + File.separator + archiveName + File.separator + "tts");
        File propsZip = new File(ttsFolder, CHARACTER_PROPERTY_FILE);
        ZipInputStream zin = null;
        try {
            ZipFile zFile = new ZipFile(propsZip); // zip の読み込み
            if (zFile.isEncrypted()) {
                zFile.setPassword(zipPassword); // zip のパスワード省略可
            }
            // zin is kept outside the try so the finally block can close it, even when load()
            // fails.
            zin = zFile.getInputStream(zFile.getFileHeader(CHARACTER_PROPERTY_FILE)); // zip 内のファイル名
            properties.load(zin);
        } catch (ZipException | IOException e) {
            mLogger.error("getCharacterProperty {}", e);
            // Read or zip errors return null; the callers below turn that into a null result.
            return null;
        } finally {
            closeQuietly(zin);
        }
        return properties;
    }

    /**
     * Get the component config id of the Voice contents archive.
     *
     * @param context the application context.
     * @return configId.
     */
    public static String getComponentConfigId(Context context, String archiveName) {
        Properties properties = getCharacterProperty(context, archiveName);
        if (properties == null) {
            mLogger.error("character property not found.");
            return null;
        }
        // Null when the key is absent from the file.
        return properties.getProperty(COMPONENT_CONFIG_KEY_OF_PROPERTY_FILE);
    }

    /**
     * Get the locale of the Voice contents archive.
     *
     * @param context the application context.
     * @return Get the locale.
     */
    public static Locale getLocale(Context context, String archiveName) {
        Properties properties = getCharacterProperty(context, archiveName);
        if (properties == null) {
            mLogger.error("character property not found.");
            return null;
        }
        // Throws NullPointerException if the file has no "locale" key.
        return createLocaleObject(properties.getProperty(LOCALE_KEY_OF_PROPERTY_FILE));
    }
}
