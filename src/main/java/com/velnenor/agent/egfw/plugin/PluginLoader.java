/*
 * Gathers JSON DSL sources as TextSourceParcel objects, each holding a URI, the charset name and
 * the text. load walks the configured directory types in order and, for each, every configured
 * path. loadFromDirectory dispatches to the assets, internal-files or external-files reader. Both
 * file-system readers recurse through loadFileOrDirectory, and assets recurse through AssetManager
 * listings. Only names ending in ".json" are read, always as UTF-8.
 */
package com.velnenor.agent.egfw.plugin;

import android.content.Context;
import android.content.res.AssetManager;

import com.velnenor.agent.egfw.plugin.data.TextSourceParcel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads DSL sources from asset, internal, and external directories.
 *
 */
class PluginLoader {
    private static final DirectoryType[] defaultDirectoryTypes = {
            DirectoryType.EXTERNAL, DirectoryType.INTERNAL, DirectoryType.ASSETS
    };
    private static final String[] defaultPaths = {
            "dsl"
    };

    private Context mContext;
    private List<String> paths;
    private List<DirectoryType> directoryTypes;

    PluginLoader(Context context,
                 List<String> paths,
                 List<DirectoryType> directoryTypes) {
        mContext = context;
        this.paths = paths;
        this.directoryTypes = directoryTypes;
    }

    /**
     * The default branch is reachable only if DirectoryType gains a constant not handled above.
     */
    private List<TextSourceParcel> loadFromDirectory(DirectoryType type,
                                                    String path)
            throws IOException {
        switch (type) {
            case ASSETS:
                return loadFromAssets(path);
            case INTERNAL:
                return loadFromInternal(path);
            case EXTERNAL:
                return loadFromExternal(path);
            default:
                throw new InternalError("Unknown directory type!: " + type.name());
        }
    }

    /**
     * Lines are concatenated without their terminators, so text spread over several lines comes
     * back as one line. The reader is closed when done.
     */
    private String readAll(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        }
        return builder.toString();
    }

    private boolean isJsonName(String name) {
        return name.endsWith(".json");
    }

    private List<TextSourceParcel> loadFromExternal(String path) throws IOException {
        // Relative to the app's external files directory, resolved by Context.
        File dir = mContext.getExternalFilesDir("");
        File file = new File(dir, path);
        return loadFileOrDirectory(file);
    }

    private List<TextSourceParcel> loadFromInternal(String path) throws IOException {
        File dir = mContext.getFilesDir();
        File file = new File(dir, path);
        return loadFileOrDirectory(file);
    }

    /**
     * Assets are addressed by relative path. A ".json" name is read as one file. Any other name is
     * listed as a directory and each child is recursed into. A non-JSON asset file lists as empty
     * and contributes nothing.
     */
    private List<TextSourceParcel> loadFromAssets(String path) throws IOException {
        AssetManager assets = mContext.getAssets();
        String sourceDir = mContext.getApplicationInfo().sourceDir;

        if (isJsonName(path)) {
            try (InputStream stream = assets.open(path)) {
                try (InputStreamReader streamReader = new InputStreamReader(stream,
                        Charset.forName("UTF-8"))) {
                    String json = readAll(streamReader);
                    return Collections.singletonList(
                            new TextSourceParcel("jar:file://" + sourceDir + "!/" + "assets" +
                                "/" + path,
                                "UTF-8", json));
                }
            }
        }

        String[] list = assets.list(path);
        List<TextSourceParcel> result = new ArrayList<>();
        for (String name : list) {
            // Children are joined with File.separator, building paths such as "dsl/sub/b.json".
            result.addAll(loadFromAssets(path + File.separator + name));
        }
        return result;
    }

    private boolean isJsonFile(File file) {
        return isJsonName(file.getName());
    }

    /**
     * Directories are walked recursively, and a null listFiles result, such as for an unreadable
     * directory, is skipped. Files without a ".json" name are ignored. A missing path not ending
     * in ".json" yields an empty list, while a missing "x.json" fails in readFile with an
     * IOException.
     */
    private List<TextSourceParcel> loadFileOrDirectory(File file) throws IOException {
        List<TextSourceParcel> result = new ArrayList<>();
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File f : listFiles) {
                    result.addAll(loadFileOrDirectory(f));
                }
            }
        } else if (isJsonFile(file)) {
            String content = readFile(file);
            // The parcel's URI is the file's file: URI.
            result.add(new TextSourceParcel(file.toURI().toString(), "UTF-8", content));
        }
        return result;
    }

    private String readFile(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            try (InputStreamReader reader = new InputStreamReader(fis, "UTF-8")) {
                return readAll(reader);
            }
        }
    }

    /**
     * Loads DSL sources from the configured directory types and paths.
     *
     * @param loadAll
     *        if false, loading stops after the first directory type that yields any source.
     * @return List of {@link TextSourceParcel}.
     * @throws IOException
     *         if failed to read a file.
     */
    List<TextSourceParcel> load(boolean loadAll) throws IOException {
        List<TextSourceParcel> result = new ArrayList<>();
        // Results accumulate in directory-type order, then path order. For example, with
        // [INTERNAL, ASSETS] and loadAll false, assets are never read if the internal "dsl"
        // directory yields any JSON file. With loadAll true, both sets are returned together.
        for (DirectoryType type : directoryTypes) {
            for (String path : paths) {
                result.addAll(loadFromDirectory(type, path));
            }
            if (!loadAll && !result.isEmpty()) {
                break;
            }
        }
        return result;
    }

}
