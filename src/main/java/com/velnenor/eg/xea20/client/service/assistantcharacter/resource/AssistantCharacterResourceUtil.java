package com.velnenor.eg.xea20.client.service.assistantcharacter.resource;

import android.content.Context;
import android.content.res.AssetManager;

import com.velnenor.loader.Loader2;
import com.velnenor.loader.LoadResult;
import com.velnenor.loader.FileLoader;
import com.velnenor.loader.asset.AssetLoader;
import com.velnenor.eg.xea20.client.service.assistantcharacter.resource.manifest.AssistantCharacterManifest;
import com.velnenor.eg.xea20.client.service.assistantcharacter.resource.manifest.AssistantCharacterManifestLoader;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterLoaderService;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to operate related to assistant character resources.
 */
public class AssistantCharacterResourceUtil {

    private static final Class CLASS_TAG = AssistantCharacterResourceUtil.class;

    private static final String PATH_SEP = "/";
    private static final String DIR_EG = "eg";
    private static final String DIR_RESOURCE = "resource";
    private static final String DIR_ASSISTANT = "assistant";

    private static String createSuffixPath(String targetCharacterId, String fileName) {
        StringBuilder sb = new StringBuilder();
        sb.append(DIR_EG).append(PATH_SEP).append(targetCharacterId).append(PATH_SEP)
          .append(DIR_RESOURCE).append(PATH_SEP)
          .append(DIR_ASSISTANT).append(PATH_SEP)
          .append(fileName);
        return sb.toString();
    }

    private static File getBaseDirInInternalDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * Lists the parent directory rather than opening the file, so only presence is checked. An
     * IOException is treated as absent.
     */
    private static boolean existInAssets(Context context, String targetCharacterId, String fileName) {
        AssetManager assets = context.getAssets();
        String assetPath = getAbsoluteFilePathInAssets(targetCharacterId, fileName);
        File file = new File(assetPath);

        String dirName = file.getParent();
        String targetFileName = file.getName();
        try {
            String[] fileNameArray = assets.list(dirName);
            // A null list result would throw here, since it is not guarded.
            return Arrays.asList(fileNameArray).contains(targetFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves the same relative path under Context.getFilesDir(), so a downloaded copy mirrors
     * the asset layout.
     */
    private static boolean existInInternalDir(Context context, String targetCharacterId, String fileName) {
        String createdSuffixPath = createSuffixPath(targetCharacterId, fileName);
        return new File(getBaseDirInInternalDir(context), createdSuffixPath).exists();
    }

    /**
     * Return the path of a resource file in assets.
     *
     * @param targetCharacterId Character id which point to key of character resources.
     * @param fileName A target file name.
     * @return The path in assets.
     */
    public static String getAbsoluteFilePathInAssets(String targetCharacterId, String fileName) {
        // Asset paths are relative to the assets root, so the relative path itself is returned
        // with no leading separator.
        return createSuffixPath(targetCharacterId, fileName);
    }


    /**
     * Return the absolute path of a resource file in the internal directory.
     *
     * @param context Context
     * @param targetCharacterId Character id which point to key of character resources.
     * @param fileName A target file name.
     * @return An absolute path.
     */
    public static String getAbsoluteFilePathInInternalDir(Context context, String targetCharacterId, String fileName) {
        String createdSuffixPath = createSuffixPath(targetCharacterId, fileName);
        return new File(getBaseDirInInternalDir(context), createdSuffixPath).getAbsolutePath();
    }


    /**
     * Find and return a type of storage which is most recent version resources.
     *
     * @param context Context
     * @param targetCharacterId Character id which point to key of character resources.
     * @return A type of storage which is most recent version resources.
     */
    public static AssistantCharacterLoaderService.StorageType findStorageTypeOfMostRecentVersion(Context context, String targetCharacterId) {
        // Only storages whose manifest exists get a loader, so a missing storage never counts as
        // an error.
        Map<AssistantCharacterLoaderService.StorageType, Loader2> typeToLoaderMap = new HashMap<>();

        AssistantCharacterManifestLoader manifestLoader = new AssistantCharacterManifestLoader();

        if (existInAssets(context, targetCharacterId, AssistantCharacterResourceFileName.MANIFEST)) {
            String absoluteFilePathInAssets = getAbsoluteFilePathInAssets(targetCharacterId, AssistantCharacterResourceFileName.MANIFEST);
            typeToLoaderMap.put(AssistantCharacterLoaderService.StorageType.Assets, new AssetLoader<>(context, absoluteFilePathInAssets));
        }
        if (existInInternalDir(context, targetCharacterId, AssistantCharacterResourceFileName.MANIFEST)) {
            String absoluteFilePathInInternalDir = getAbsoluteFilePathInInternalDir(context, targetCharacterId, AssistantCharacterResourceFileName.MANIFEST);
            typeToLoaderMap.put(AssistantCharacterLoaderService.StorageType.Internal, new FileLoader<>(new File(absoluteFilePathInInternalDir)));
        }

        // Starting at 0 with strict less-than means a manifest must report a version above 0 to be
        // chosen. If nothing qualifies, the result stays None.
        long maxVersion = 0L;
        AssistantCharacterLoaderService.StorageType resultType = AssistantCharacterLoaderService.StorageType.None;
        // HashMap iteration order is not fixed. When both versions are equal, the storage reached
        // first wins, so ties have no set preference.
        for (AssistantCharacterLoaderService.StorageType storageType : typeToLoaderMap.keySet()) {
            EgfwLog.d(CLASS_TAG, "findStorageTypeOfMostRecentVersion storageType=" + storageType);

            Loader2<AssistantCharacterManifest> loader = typeToLoaderMap.get(storageType);
            LoadResult<AssistantCharacterManifest> loadResult = loader.load(manifestLoader);
            if (!loadResult.hasError()) {
                long version = loadResult.getValue().getVersion();
                EgfwLog.d(CLASS_TAG, "findStorageTypeOfMostRecentVersion storageType=" + storageType + " version=" + version);

                if (maxVersion < version) {
                    maxVersion = version;
                    resultType = storageType;
                }

            } else {
                // A manifest that fails to load or parse is logged and skipped, so the other
                // storage can still win.
                EgfwLog.e(CLASS_TAG, loadResult.getException().getMessage());
            }
        }

        EgfwLog.d(CLASS_TAG, "findStorageTypeOfMostRecentVersion resultType=" + resultType);

        return resultType;
    }

}
