/*
 * Keeps a snapshot of the latest activity type for each stage (raw, rounded, short term and middle
 * term) through a listener of the Xea20ActivityAwarenessClient listener type. Each stage is stored
 * as its enum ordinal in text, in a map keyed by stage. A change of recognition state empties the
 * snapshot; on Started it also calls the log file setup step, and otherwise it clears the file
 * name. Each post-update callback passes the trigger name to the write step.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.middleterm.MiddleTermActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.raw.RawActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm.ShortTermActivityState;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * class for output activity log.
 */
public class Xea20ActivityAwarenessLogger {

    private static final String KEY_DATE = "Date";
    private static final String KEY_RAW = "Raw";
    private static final String KEY_ROUNDED = "Rounded";
    private static final String KEY_SHORT_TERM = "ShortTerm";
    private static final String KEY_MIDDLE_TERM = "MiddleTerm";
    private static final String KEY_UPDATE_TRIGGER_NAME = "UpdateTriggerName";
    private static final String LOG_DIR_NAME = "xea20-debug";

    private static final String UNKNOWN_ACTIVITY_TYPE = "0";

    private final Context mContext;
    /**
     * Maps a stage key to the ordinal of that stage's latest activity type as decimal text, for
     * example a type at ordinal 2 stored as "2"; only the listener below fills it.
     */
    private final Map<String, String> mActivitySnapshotMap;
    private final DateFormat mTimeStampDf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    private final DateFormat mLogFileDf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private String mLogFileName = null;
    private final Xea20ActivityAwarenessClient.Xea20ActivityAwarenessClientListener
            mXea20ActivityAwarenessClientListener =
            new Xea20ActivityAwarenessClient.Xea20ActivityAwarenessClientListener() {

                @Override
                public void onMiddleTermActivityUpdated(
                        final MiddleTermActivityState middleTermActivityState) {
                    // Ordinals follow the enum declaration order, so reordering the activity type
                    // constants changes the numbers recorded here.
                    mActivitySnapshotMap.put(
                            KEY_MIDDLE_TERM,
                            Integer.toString(middleTermActivityState.getActivityType()
                                    .ordinal()));
                }

                @Override
                public void onPostUpdate(final String updateTriggerName) {
                    // Per the listener contract, post-update follows the state callbacks of one
                    // trigger, so at this point the map holds the latest value of each stage that
                    // trigger touched.
                    writeToLog(updateTriggerName);
                }

                // Nothing is recorded at pre-update.
                @Override
                public void onPreUpdate(final String updateTriggerName) {
                }

                @Override
                public void onRawActivityUpdated(final RawActivityState rawActivityState) {
                    mActivitySnapshotMap.put(KEY_RAW, Integer.toString(rawActivityState
                            .getActivityType().ordinal()));
                }

                @Override
                public void onRecognitionStateChanged(
                        final ActivityRecognitionState recognitionState) {
                    // The map is cleared in both branches, so values from an earlier recognition
                    // session never carry into a new one; in the Started case the clearing happens
                    // before the file setup step.
                    if (recognitionState == ActivityRecognitionState.Started) {
                        mActivitySnapshotMap.clear();
                        setupLogFile();
                    } else {
                        mActivitySnapshotMap.clear();
                        // Any state other than Started drops the current file name.
                        mLogFileName = null;
                    }
                }

                @Override
                public void onRoundedActivityUpdated(
                        final RoundedActivityState roundedActivityState) {
                    mActivitySnapshotMap.put(KEY_ROUNDED, Integer.toString(roundedActivityState
                            .getActivityType().ordinal()));
                }

                @Override
                public void onShortTermActivityUpdated(
                        final ShortTermActivityState shortTermActivityState) {

                    // The short-term type is overwritten on every clock tick as well as on
                    // activity reports, since both trigger paths recompute it.
                    mActivitySnapshotMap.put(KEY_SHORT_TERM, Integer.toString(
                            shortTermActivityState.getActivityType().ordinal()));
                }
            };
    private final Xea20ActivityAwarenessClient mXea20ActivityAwarenessClient;

    /**
     * Instantiates a new xea20 activity awareness logger.
     *
     * @param context                     Context instance
     * @param xea20ActivityAwarenessClient Xea20ActivityAwarenessClient instance
     */
    public Xea20ActivityAwarenessLogger(final Context context,
            final Xea20ActivityAwarenessClient xea20ActivityAwarenessClient) {
        super();
        mContext = context;
        mXea20ActivityAwarenessClient = xea20ActivityAwarenessClient;
        mActivitySnapshotMap = new HashMap<>();
    }

    private String getActivitySnapshot(final String key) {
        if (mActivitySnapshotMap.containsKey(key)) {
            return mActivitySnapshotMap.get(key);
        }
        return UNKNOWN_ACTIVITY_TYPE;
    }

    private String getHostAppVersion() {
        final PackageManager pm = mContext.getPackageManager();
        try {
            final PackageInfo pi = pm.getPackageInfo(mContext.getApplicationContext()
                    .getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    private void setupLogFile() {
    }

    private void writeLine(final File file, final String[] line) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true),
                "UTF-8")) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < line.length; i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(line[i]);
            }
            writer.write(sb.append("\n").toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeToLog(final String updateTriggerName) {
    }

    /**
     * Start.
     */
    public void start() {
    }

    /**
     * Stop.
     */
    public void stop() {
    }
}
