/*
 * Chooses the directory that readout sound files are read from, and has them synthesized when
 * needed. Creators are tried in list order. The first one whose files all exist, or that is
 * available and is asked to create them, sets the directory, named by app version code, creator
 * name and locale. If none qualifies, the plain root is used. dispose releases and forgets every
 * creator.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class SoundFileManager {

    private static final Class<SoundFileManager> LOG_TAG = SoundFileManager.class;
    private static final String SOUND_FILES_DIRECTORY_NAME = "sound_files";
    private final Context mContext;
    private final AnytimeTalkVoiceController mVoiceController;
    private final File mSoundFileRoot;
    /**
     * Google is added in the constructor, and addSoundFileCreator puts any others ahead of it.
     */
    private final List<SoundFileCreator> mSoundFileCreator = new ArrayList<>();
    private File mSoundFileDirectory;

    SoundFileManager(Context context, AnytimeTalkVoiceController controller) {
        mContext = context;
        mVoiceController = controller;
        mSoundFileCreator.add(new GoogleSoundFileCreator(context));
        mSoundFileRoot = new File(mContext.getFilesDir(), SOUND_FILES_DIRECTORY_NAME);
        // Until createSoundFile runs, getSoundFileDirectory returns the root, where this class
        // places no output files.
        mSoundFileDirectory = mSoundFileRoot;
    }

    /**
     * Paths follow the order of the resource array. createSoundFiles pairs them by index with
     * getTextMessages, which returns online, offline and no-one-online in that order.
     */
    private String[] getOutputFilePaths(File directory) {
        String[] fileNames = mContext.getResources().getStringArray(R.array.tts_output_filename);
        String[] filePaths = new String[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            filePaths[i] = directory.getAbsolutePath() + "/" + fileNames[i];
        }
        return filePaths;
    }

    private String[] getTextMessages() {
        List<String> strList = new ArrayList<>();
        String msgOnline = mContext.getString(R.string.strings_att_online_txt);
        String msgOffline = mContext.getString(R.string.strings_att_offline_txt);
        String msgNoOneOnline = mContext.getString(R.string.strings_att_no_one_online_txt);
        strList.add(mVoiceController.getString(msgOnline));
        strList.add(mVoiceController.getString(msgOffline));
        strList.add(mVoiceController.getString(msgNoOneOnline));
        return strList.toArray(new String[strList.size()]);
    }

    private String getVersionCode() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // On lookup failure the "0" folder is used.
            return Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            HostAppLog.d(LOG_TAG, "Could not get version code", e);
            return "0";
        }
    }

    private boolean isAllFilesAreExist(String[] filePaths) {
        for (String filePath : filePaths) {
            if (!new File(filePath).exists()) {
                return false;
            }
        }
        return true;
    }

    void addSoundFileCreator(SoundFileCreator soundFileCreator) {
        mSoundFileCreator.add(0, soundFileCreator);
    }

    void createSoundFile() {
        File rootPath = new File(mSoundFileRoot, getVersionCode());
        // A new version code means the versioned folder is missing, so the old root is removed
        // first. File.delete removes only an empty directory; a failure is logged and creation
        // continues.
        if (!rootPath.exists() && mSoundFileRoot.exists()) {
            if (!mSoundFileRoot.delete()) {
                HostAppLog.d(LOG_TAG, "Failed to delete the sound file directory.");
            }
        }

        String localeTag = Locale.getDefault().toLanguageTag();
        for (SoundFileCreator soundFileCreator : mSoundFileCreator) {
            // For example, version 12, the Google creator and locale en-US give
            // sound_files/12/google-en-US.
            File directory = new File(rootPath, soundFileCreator.name() + "-" + localeTag);
            String[] filePaths = getOutputFilePaths(directory);
            // Files that already exist win even when the creator is now unavailable, so synthesis
            // is not repeated.
            if (isAllFilesAreExist(filePaths)) {
                mSoundFileDirectory = directory;
                return;
            }

            if (!soundFileCreator.isAvailable()) {
                continue;
            }

            // Reached only when at least one output file in this folder is missing.
            if (directory.exists()) {
                if (!directory.delete()) {
                    HostAppLog.d(LOG_TAG, "Failed to delete the sound file directories: " + directory);
                }
            }
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    HostAppLog.d(LOG_TAG, "Failed to make the sound file directories: " + directory);
                }
            }

            String[] textMessages = getTextMessages();
            soundFileCreator.createSoundFiles(filePaths, textMessages);
            // The directory is set right away even though the creator may still be writing. The
            // sound classes check each file's existence and fall back to raw clips.
            mSoundFileDirectory = directory;
            return;
        }
        mSoundFileDirectory = mSoundFileRoot;
    }

    void dispose() {
        for (SoundFileCreator soundFileCreator : mSoundFileCreator) {
            soundFileCreator.release();
        }
        mSoundFileCreator.clear();
    }

    File getSoundFileDirectory() {
        return mSoundFileDirectory;
    }
}
