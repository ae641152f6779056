/*
 * Supplies ResourceBundle.getBundle with a bundle read from one fixed file path given at
 * construction, ignoring the base name, locale and class loader that getBundle passes in. Only the
 * java.properties format is handled. For any other format, a missing file or a read error it
 * returns null, which getBundle treats as no bundle for that candidate.
 */
package com.draratro.csx.sagent.resource.bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileResourceBundleControl extends ResourceBundle.Control {

    private Locale locale;

    private String baseName;

    private String mFilePath;

    public FileResourceBundleControl(String path, String baseName, Locale locale) {

        this.locale = locale;
        this.baseName = baseName;
        this.mFilePath = path;
    }

    private final Logger mLogger = LoggerFactory.getLogger(FileResourceBundleControl.class);

    @Override
    public ResourceBundle
            newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) {

        ResourceBundle result = null;

        if ("java.properties".equals(format)) {
            toBundleName(this.baseName, this.locale);
            File file = new File(this.mFilePath);

            if (file.exists()) {
                InputStream stream = null;
                try {
                    // An IOException while reading is logged and leaves the result null; a failure
                    // on close is only logged and keeps any bundle already read.
                    stream = new FileInputStream(file);
                    result = new PropertyResourceBundle(stream);
                } catch (IOException e) {
                    mLogger.warn("resource file read error! filePath:" + this.mFilePath, e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            mLogger.warn("resource file read error! filePath:" + this.mFilePath, e);
                        }
                    }
                }
            }

        }

        return result;
    }
}
