/*
 * Loads a map from module name to class name, then creates modules from it. The config name comes
 * from the constructor, else the "module_config_name" string resource, else "module_config".
 * loadConfig tries the external files directory, the internal files directory and the assets in
 * that order, and stops at the first source that exists. It stores the result in modules and sets
 * usingDefaults when no source was found. createModule needs loadConfig to have run first, and
 * builds instances through the class loader given here.
 */
package com.velnenor.agent.egfw.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class ModuleConfigLoader {

    /**
     * Looked up as a string resource in the app's own package, so an app can rename its config
     * file without code changes.
     */
    private static final String CONFIG_NAME_ID = "module_config_name";
    private ClassLoader moduleClassLoader;
    private Context mContext;
    private String mPath;
    private boolean usingDefaults;
    private Map<String, String> modules;

    ModuleConfigLoader(Context context, ClassLoader classLoader) {
        this(context, classLoader, (String) null);
    }

    ModuleConfigLoader(Context context, ClassLoader classLoader, String path) {
        this.mContext = Preconditions.checkNotNull(context);
        // A null class loader falls back to the one that loaded this class.
        this.moduleClassLoader = classLoader != null ? classLoader : this.getClass().getClassLoader();
        this.mPath = path != null ? path : this.resolveConfigName(context, "module_config");
        // Starts true, so isUsingDefaults reports defaults until a loadConfig call finds a source.
        this.usingDefaults = true;
    }

    private String resolveConfigName(Context context, String defaultName) {
        int configId;
        Resources res;
        res = context.getResources();
        // getIdentifier returns 0 when the app defines no such string, and then the default name
        // is used.
        configId = res.getIdentifier(CONFIG_NAME_ID, "string", context.getPackageName());
        if (configId != 0) {
            return res.getString(configId);
        }
        return defaultName;
    }

    private Map<String, String> readExternalConfig(String configName) throws IOException {
        // A null type asks for the root of the app's external files directory rather than a typed
        // subfolder.
        File path = this.mContext.getExternalFilesDir((String) null);
        return this.readConfigFile(new File(path, configName));
    }

    private Map<String, String> readInternalConfig(String configName) throws IOException {
        File path = this.mContext.getFilesDir();
        return this.readConfigFile(new File(path, configName));
    }

    boolean isUsingDefaults() {
        return this.usingDefaults;
    }

    Map<String, String> getModuleConfig() {
        // Returns a copy so callers cannot change the loaded map. Before any load it returns a
        // fresh empty map.
        return this.modules != null ? new HashMap(this.modules) : new HashMap();
    }

    Map<String, String> loadConfig(boolean isExternal, boolean isInternal, boolean isAsset)
            throws IOException {
        // Each reader returns null when its file or asset is missing, and that null is what lets
        // the next source be tried. For example, with isExternal false, no internal file and an
        // asset present, the asset's map is used.
        Map conmap = null;
        if (isExternal) {
            conmap = this.readExternalConfig(this.mPath);
        }

        if (isInternal && null == conmap) {
            conmap = this.readInternalConfig(this.mPath);
        }

        if (isAsset && null == conmap) {
            conmap = this.readAssetConfig(this.mPath);
        }

        // An existing but empty file yields an empty non-null map. It still counts as found: later
        // sources are skipped and usingDefaults becomes false. When nothing is found, modules is
        // an empty map but the returned value is null.
        this.modules = null != conmap ? conmap : Collections.<String, String>emptyMap();
        this.usingDefaults = null == conmap;
        return conmap;
    }

    /**
     * The internal files directory and the assets are always tried; only the external directory is
     * optional.
     */
    Map<String, String> loadConfigWithDefaults(boolean isExternal) throws IOException {
        return this.loadConfig(isExternal, true, true);
    }

    // Each line holds "<module name>,<class name>"; other lines are skipped.
    Map<String, String> parseConfig(Reader reader) throws IOException {
        Map m = new HashMap();
        BufferedReader br = new BufferedReader(reader);
        // The finally block always closes the reader. If reading already failed, a close failure
        // is attached as suppressed, so the read error stays the one thrown.
        Throwable primaryError = null;
        try {
            while (true) {
                String line = br.readLine();
                if (null == line) {
                    break;
                }

                // Splitting happens on every comma and trailing empty fields are dropped. So
                // "a,b,c" and "a," are skipped, while " a , b " maps a to b. A later line with the
                // same name overwrites an earlier one.
                String[] confs = line.split(",");
                if (confs.length == 2) {
                    m.put(confs[0].trim(), confs[1].trim());
                }
            }
        } catch (Throwable e) {
            primaryError = e;
            throw e;
        } finally {
            if (br != null) {
                if (primaryError != null) {
                    try {
                        br.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    br.close();
                }
            }
        }
        return m;
    }

    Map<String, String> readAssetConfig(String configName) throws IOException {
        AssetManager am = this.mContext.getAssets();

        Map m;
        try {
            InputStream is = am.open(configName);
            Throwable streamError = null;

            try {
                // Asset bytes are decoded as UTF-8. The nested blocks close the reader and then
                // the stream, keeping the first error primary and suppressing close errors.
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                Throwable readerError = null;

                try {
                    m = this.parseConfig(isr);
                } catch (Throwable e) {
                    readerError = e;
                    throw e;
                } finally {
                    if (isr != null) {
                        if (readerError != null) {
                            try {
                                isr.close();
                            } catch (Throwable closeError) {
                                readerError.addSuppressed(closeError);
                            }
                        } else {
                            isr.close();
                        }
                    }

                }
            } catch (Throwable e) {
                streamError = e;
                throw e;
            } finally {
                if (is != null) {
                    if (streamError != null) {
                        try {
                            is.close();
                        } catch (Throwable closeError) {
                            streamError.addSuppressed(closeError);
                        }
                    } else {
                        is.close();
                    }
                }

            }
        } catch (FileNotFoundException e) {
            // A FileNotFoundException anywhere in opening or parsing gives null, which loadConfig
            // treats as "no such source". Other IOExceptions propagate.
            return null;
        }

        return m;
    }

    ModuleInterface createModule(String name) throws ModuleException {
        // Fails unless loadConfig has run, because modules stays null until then.
        Preconditions.checkState(this.modules != null);
        Preconditions.checkNotNull(name);
        String className = this.modules.get(name);
        if (className == null) {
            throw new ModuleException("class for module " + name + " not configured");
        } else {
            try {
                // Class.newInstance needs an accessible no-argument constructor. A class that is
                // not a ModuleInterface fails at the cast.
                ModuleInterface module = (ModuleInterface) this.moduleClassLoader.loadClass(className)
                        .newInstance();
                return module;
            } catch (Throwable e) {
                throw new ModuleException("load class " + className + " for module " + name
                        + " failed by " + e, e);
            }
        }
    }

    /**
     * Assets are always the last source tried.
     */
    Map<String, String> loadConfigWithAssets(boolean isExternal, boolean isInternal)
            throws IOException {
        return this.loadConfig(isExternal, isInternal, true);
    }

    Map<String, String> readConfigFile(File filename) throws IOException {
        // A directory is rejected with an exception rather than treated as a missing file.
        if (filename.isDirectory()) {
            throw new IllegalArgumentException(filename + " should not be a directory!");
        } else {
            try {
                FileInputStream in = new FileInputStream(filename);
                Throwable streamError = null;
                try {
                    InputStreamReader isr = new InputStreamReader(in, "UTF-8");
                    Throwable readerError = null;
                    try {
                        Map<String, String> moduleMap = parseConfig(isr);
                        return moduleMap;
                    } catch (Throwable e) {
                        readerError = e;
                        throw e;
                    } finally {
                        if (isr != null) {
                            if (readerError != null) {
                                try {
                                    isr.close();
                                } catch (Throwable closeError) {
                                    readerError.addSuppressed(closeError);
                                }
                            } else {
                                isr.close();
                            }
                        }
                    }
                } catch (Throwable e) {
                    streamError = e;
                    throw e;
                } finally {
                    if (in != null) {
                        if (streamError != null) {
                            try {
                                in.close();
                            } catch (Throwable closeError) {
                                streamError.addSuppressed(closeError);
                            }
                        } else {
                            in.close();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gives null, so loadConfig moves on to the next source.
                return null;
            }
        }
    }
}
