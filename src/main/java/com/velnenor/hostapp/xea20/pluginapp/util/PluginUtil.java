/*
 * Static helpers for plugin resources: they read an archive name from a preferences content
 * provider, build paths for downloaded resource files under the app's files directory, pick a
 * drawable directory name by screen density, parse a color settings XML file into a PluginSettings
 * map, and decode bitmaps from storage. getSettings and loadBitmapFromStorage both refuse a path
 * whose absolute and canonical forms differ before opening it. They then read through a
 * FileInputStream that closeInputStream releases in a finally block. getArchiveNameFromSpot never
 * returns a name containing "..".
 */
package com.velnenor.hostapp.xea20.pluginapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.service.SmartEarUris;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginUtil {

    /**
     * The class object itself serves as the log source passed to every HostAppLog call here.
     */
    private static final Class<PluginUtil> TAG = PluginUtil.class;

    /**
     * Maps color names to packed ARGB ints; getSettings fills it from color elements, and a later
     * add under the same name overwrites the earlier value.
     */
    public static class PluginSettings {
        private final Map<String, Integer> mColorMap = new HashMap<>();

        public static final String COLOR_TAG = "color";
        public static final String COLOR_ATTR_NAME = "name";

        public void addColor(String name, int color) {
            mColorMap.put(name, color);
        }

        /**
         * The null check comes before the unboxed comparison, so an absent name yields false
         * instead of a NullPointerException.
         */
        public boolean containsColor(String name, int color) {
            Integer existColor = mColorMap.get(name);
            return existColor != null && existColor == color;
        }

        /**
         * The name must be present: an absent name makes the lookup return null, and unboxing that
         * throws NullPointerException; the two-argument overload avoids this.
         */
        public int getColor(String name) {
            return mColorMap.get(name);
        }

        public int getColor(String name, int defaultColor) {
            Integer color = mColorMap.get(name);

            if (color == null) {
                return defaultColor;
            } else {
                return color;
            }
        }

        public void removeColor(String name, int color) {
            mColorMap.remove(name);
        }
    }

    /**
     * Accepts null, and logs and swallows a close failure so that a caller's finally block does
     * not throw.
     */
    private static void closeInputStream(FileInputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            HostAppLog.e(TAG, "Does not close input stream.", e);
        }
    }

    /**
     * Looks up the row whose key column equals plugin_archive_name and reads its value column.
     * Returns null when the cursor is null, has no rows, lacks a value column, or the value
     * contains "..".
     */
    public static String getArchiveNameFromSpot(Context context) {

        String archiveName = null;

        String selection = "key = ?";
        String[] selectionArgs = new String[] {
                "plugin_archive_name"
        };

        Uri spotUri = SmartEarUris.PreferencesUriFactory.getPreferencesUri(context);

        Cursor cursor = context.getContentResolver().query(spotUri,
                null, selection, selectionArgs, null);

        if (cursor != null) {
            try {
                // Only the first matching row is read.
                if (cursor.moveToFirst()) {
                    // get archive name
                    int valueColumnIndex = cursor.getColumnIndex("value");
                    if (valueColumnIndex != -1) {
                        archiveName = cursor.getString(valueColumnIndex);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading the column throws.
                cursor.close();
            }
        }

        // Rejecting ".." keeps the name from climbing out of its directory when joined into a path
        // such as the one getDownloadedFilePath builds; for example, "../x" returns null.
        if (archiveName != null && archiveName.contains("..")) {
            HostAppLog.e(TAG, "Do not allow '..' in ArchiveName: %s", archiveName);
            return null;
        }

        return archiveName;
    }

    /**
     * Resolves styleAttr against the context's theme, following references down to a resource id,
     * then loads that color. If the attribute does not resolve, resourceId stays 0 and
     * ContextCompat.getColor throws Resources.NotFoundException.
     */
    public static int getDefaultThemeColor(Context context, int styleAttr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(styleAttr, typedValue, true);
        return ContextCompat.getColor(context, typedValue.resourceId);
    }

    public static String getDownloadedFilePath(Context context,
            String archiveName, String fileCategory, String fileName) {

        // For archive "a", category "img" and file "b.png" this gives
        // <filesDir>/eg/a/resource/img/b.png; none of the parts are checked here.
        String archivePath = context.getFilesDir() + File.separator + "eg" + File.separator
                + archiveName + File.separator + "resource"
                + File.separator + fileCategory + File.separator + fileName;

        File file = new File(archivePath);
        String filePath = "";
        try {
            // Canonicalizing resolves "." and ".." segments and symbolic links; on IOException the
            // empty string is returned, so callers must handle "".
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            // Do not care about IOException.
        }

        return filePath;
    }

    public static String getDrawableDirByDensityDpi(final Activity activity) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int densityDpi = displayMetrics.densityDpi;
        // Each branch tests an upper bound. For example, 200 dpi exceeds DENSITY_MEDIUM (160) but
        // not DENSITY_HIGH (240), so it maps to drawable-hdpi; anything above DENSITY_XXHIGH (480)
        // maps to drawable-xxxhdpi.
        if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "drawable-mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "drawable-hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "drawable-xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "drawable-xxhdpi";
        } else {
            return "drawable-xxxhdpi";
        }
    }

    /**
     * Returns null on a failed path check, a missing or inaccessible file, or an XML error, so
     * partial settings are never returned.
     */
    public static PluginUtil.PluginSettings getSettings(String filePath) {

        File file = new File(filePath);
        String canonicalizationPath;

        try {
            canonicalizationPath = file.getCanonicalPath();
            // The two forms differ when the path runs through a symbolic link or holds "." or ".."
            // segments; for example, "/d/x/../s.xml" canonicalizes to "/d/s.xml" and is rejected.
            if (!file.getAbsolutePath().equals(canonicalizationPath)) {
                HostAppLog.e(TAG, "Do not allow symbolic link: %s", filePath);
                return null;
            }
        } catch (IOException e) {
            HostAppLog.e(TAG, "Do not allow symbolic link", e);
            return null;
        }

        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            HostAppLog.e(TAG, "File does not exist.", e);
            return null;
        } catch (SecurityException e) {
            HostAppLog.e(TAG, "Load has failed due to that the file is not accessible.", e);
            return null;
        }

        String eventName;
        Map<String, String> attrMap = new HashMap<>();
        PluginUtil.PluginSettings settings = new PluginUtil.PluginSettings();

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            eventName = "";

            int eventType = parser.getEventType();
            // START_TAG records the current element name and its attributes. TEXT under a color
            // element converts that text. END_TAG clears nothing, so eventName and attrMap persist
            // until the next start tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        eventName = parser.getName();
                        attrMap.clear();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            attrMap.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (eventName.equals(PluginUtil.PluginSettings.COLOR_TAG) &&
                                !parser.isWhitespace() && !TextUtils.isEmpty(parser.getText())) {
                            String colorName = attrMap.get(PluginUtil.PluginSettings.COLOR_ATTR_NAME);
                            // A color element without a name attribute is skipped.
                            if (colorName != null) {
                                // Accepts forms such as "#RRGGBB" or "#AARRGGBB"; "#FF0000"
                                // becomes 0xFFFF0000. Unparseable text throws
                                // IllegalArgumentException, which is not caught here and leaves
                                // getSettings after the finally block closes the stream.
                                int colorCode = Color.parseColor(parser.getText());
                                settings.addColor(colorName, colorCode);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            HostAppLog.e(TAG, "XML Parsing error.", e);
            return null;
        } finally {
            // Runs on every exit from the parse, including the error return.
            closeInputStream(inputStream);
        }
        return settings;
    }

    /**
     * Applies the same absolute-versus-canonical check as getSettings. Returns null when the check
     * fails, the file is missing or inaccessible, or BitmapFactory cannot decode the data.
     */
    public static Bitmap loadBitmapFromStorage(String path) {
        File file = new File(path);

        try {
            if (!file.getAbsolutePath().equals(file.getCanonicalPath())) {
                HostAppLog.e(TAG, "Do not allow symbolic link: %s", path);
                return null;
            }
        } catch (IOException e) {
            HostAppLog.e(TAG, "Do not allow symbolic link", e);
            return null;
        }

        FileInputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            HostAppLog.e(TAG, "File does not exist.", e);
        } catch (SecurityException e) {
            HostAppLog.e(TAG, "Load has failed due to that the file is not accessible.", e);
        } finally {
            closeInputStream(inputStream);
        }
        return bitmap;
    }
}
