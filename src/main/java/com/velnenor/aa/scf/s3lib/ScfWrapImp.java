/*
 * Implements the ScfWrap place-context and transportation-context operations on top of SCFCore.
 * The model is kept as files named by their creation millis in an s3_scf directory under the app
 * files dir. Updates go through updateModel: under a static lock it copies the newest model to an
 * underscore-prefixed temp file, lets a ProcessModel callback change that copy, and renames it to
 * the current millis. Reads go through refModel, which hands the newest model itself, or a dummy
 * path, to the callback. Each operation runs SCFCore in this process, or submits a ScfNativeTask
 * when native libraries run on the buffer process and the caller is off the main thread; the
 * task's inputs and outputs travel as JSON strings. Each call gets a fresh work directory that is
 * removed afterwards, and a crash marker is set around the model call.
 */
package com.velnenor.aa.scf.s3lib;

import android.content.Context;

import com.draratro.context.scf2.core.SCFCore;
import com.draratro.context.scf2.core.enums.PlaceType;
import com.draratro.context.scf2.core.enums.TransitionType;
import com.draratro.context.scf2.core.enums.TransportationType;
import com.draratro.context.scf2.core.exceptions.SCFBrokenDatabaseFileException;
import com.draratro.context.scf2.core.exceptions.SCFBrokenModelFileException;
import com.draratro.context.scf2.core.types.Coordinate;
import com.draratro.context.scf2.core.types.EstimateInfo;
import com.draratro.context.scf2.core.types.Location;
import com.draratro.context.scf2.core.types.PlaceContext;
import com.draratro.context.scf2.core.types.PlaceInfo;
import com.draratro.context.scf2.core.types.StayInfo;
import com.draratro.context.scf2.core.types.Timestamp;
import com.draratro.context.scf2.core.types.TransportationContext;
import com.draratro.context.scf2.core.types.UpdateInfo;
import com.draratro.context.scf2.core.utils.ILogWriter;
import com.velnenor.aa.s3lib.Compat;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Clock;
import com.velnenor.aa.s3lib.S3JobService;
import com.velnenor.aa.s3lib.S3NativeBufferService;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.Utils;
import com.velnenor.aa.s3lib.scf.ScfLocation;
import com.velnenor.aa.s3lib.scf.ScfPlaceContext;
import com.velnenor.aa.s3lib.scf.ScfPlaceInfo;
import com.velnenor.aa.s3lib.scf.ScfWrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScfWrapImp extends ScfWrap {
  /**
   * Monitor for changes to the model directory; being static, one lock is shared by every
   * instance, so the listing, copying, renaming and deleting in updateModel and _clearAllModels do
   * not interleave.
   */
  private static final int[] modelLock = new int[0];
  private static final String modelFileDirName = "s3_scf";
  /**
   * Work directories are named with this prefix plus a millisecond value, which getWorkDir parses
   * to expire ones older than a day.
   */
  private static final String workDirPrefix = "s3_scf_work_";

  @Override
  public boolean implemented() {
    return true;
  }

  @Override
  public void clearAllModels(Context context) {
    _clearAllModels(context);
  }

  /**
   * Deletes only files whose names parse as model millis; underscore-prefixed temp files and other
   * names are left. A failed delete is logged and the loop goes on with the next file.
   */
  private static void _clearAllModels(Context context) {
    File modelDir = getModelDir(context);
    synchronized(modelLock) {
      File[] modelFiles = modelDir.listFiles();
      if (modelFiles == null) {
        return;
      }
      for (File file : modelFiles) {
        if (parseModelFileName(file) != -1 && !file.delete()) {
          Utils.log("unknown", LogLevel.Error, "ScfWrap: clearAllModels: failed to remove file = " + file.getAbsolutePath());
        }
      }
    }
  }

  // rethrows a checked exception from a context that cannot declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Never returns normally; the unchecked cast lets a checked exception leave unchanged, and the
    // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler sees
    // the branch end.
    throw (T) thrown;
  }

  /**
   * Logger handed to SCFCore inside a native task: each message goes to Utils.log tagged with the
   * task's instance id and prefixed with debug or error, with debug lines logged at Info level.
   */
  private static class LogWriterImpForNativeTask implements ILogWriter {
    private final String instanceId;

    LogWriterImpForNativeTask(String instanceId) {
      this.instanceId = instanceId;
    }

    private void write(LogLevel logLevel, String tag, String msg, Throwable tr) {
      Utils.log(instanceId, logLevel, tag + ": " + msg, tr);
    }

    @Override
    public void d(String msg) {
      write(LogLevel.Info, "debug", msg, null);
    }

    @Override
    public void e(String msg) {
      write(LogLevel.Error, "error", msg, null);
    }

    @Override
    public void e(String msg, Throwable throwable) {
      write(LogLevel.Error, "error", msg, throwable);
    }
  }

  /**
   * Logger for in-process SCFCore calls that forwards to the adapter through a weak reference;
   * once the adapter has been collected, messages are dropped without error.
   */
  private static class LogWriterImp implements ILogWriter {
    private final WeakReference<S3Task.Adapter> adapter;

    LogWriterImp(S3Task.Adapter adapter) {
      this.adapter = new WeakReference<S3Task.Adapter>(adapter);
    }

    private void write(LogLevel logLevel, String tag, String msg, Throwable tr) {
      S3Task.Adapter adp = adapter.get();
      if (adp != null) {
        adp.log(logLevel, tag + ": " + msg, tr);
      }
    }

    @Override
    public void d(String msg) {
      write(LogLevel.Info, "debug", msg, null);
    }

    @Override
    public void e(String msg) {
      write(LogLevel.Error, "error", msg, null);
    }

    @Override
    public void e(String msg, Throwable throwable) {
      write(LogLevel.Error, "error", msg, throwable);
    }
  }

  /**
   * Base for work submitted to the native buffer service. Only absolute path strings are stored;
   * the final doTask rebuilds File objects from them and builds a logger for the instance id
   * before calling the subclass's doTask.
   */
  private static abstract class ScfNativeTask implements S3NativeBufferService.NativeTask {
    private final String _modelFile;
    private final String _workDir;

    ScfNativeTask(File modelFile, File workDir) {
      _modelFile = modelFile.getAbsolutePath();
      _workDir = workDir.getAbsolutePath();
    }

    @Override
    public final void doTask(Context context, String instanceId) throws JSONException {
      doTask(context, instanceId, new LogWriterImpForNativeTask(instanceId), new File(_modelFile), new File(_workDir));
    }

    abstract void doTask(Context context, String instanceId, LogWriterImpForNativeTask logWriter, File modelFile, File workDir) throws JSONException;
  }

  /**
   * Flattens a Location into time, timezone offset, coordinate and the integer flag;
   * scfLocationFromJson reads back exactly these keys.
   */
  static JSONObject scfLocationToJson(Location loc) {
    try {
      JSONObject jobj = new JSONObject();
      jobj.put("timestamp", loc.getTimestamp().getTimestampMillis());
      jobj.put("timezoneOffset", loc.getTimestamp().getTimezoneOffsetMillis());
      jobj.put("latitude", loc.getCoordinate().getLatitude());
      jobj.put("longitude", loc.getCoordinate().getLongitude());
      jobj.put("accuracy", loc.getCoordinate().getAccuracyMeter());
      jobj.put("integerActualLocationFlag", loc.getActualLocationFlag().toInt());
      return jobj;
    } catch (JSONException e) {
      // never
      throw new IllegalStateException(e);
    }
  }

  /**
   * Inverse of scfLocationToJson; throws JSONException if any key is missing or has the wrong
   * type.
   */
  static Location scfLocationFromJson(JSONObject jobj) throws JSONException {
    return new Location(
        jobj.getLong("timestamp"),
        jobj.getInt("timezoneOffset"),
        jobj.getDouble("latitude"),
        jobj.getDouble("longitude"),
        jobj.getDouble("accuracy"),
        jobj.getInt("integerActualLocationFlag"));
  }

  /**
   * Writes every field scfPlaceInfoFromJson needs, with the place type stored as its toInt code.
   */
  static JSONObject scfPlaceInfoToJson(PlaceInfo place) {
    try {
      JSONObject jobj = new JSONObject();
      jobj.put("placeId", place.getPlaceId());
      jobj.put("latitude", place.getCoordinate().getLatitude());
      jobj.put("longitude", place.getCoordinate().getLongitude());
      jobj.put("accuracy", place.getCoordinate().getAccuracyMeter());
      jobj.put("placeType", place.getPlaceType().toInt());
      jobj.put("duration", place.getDurationMillis());
      jobj.put("numberOfStays", place.getNumberOfStays());
      return jobj;
    } catch (JSONException e) {
      // never
      throw new IllegalStateException(e);
    }
  }

  static PlaceInfo scfPlaceInfoFromJson(JSONObject jobj) throws JSONException {
    return new PlaceInfo(
        jobj.getInt("placeId"),
        new Coordinate(jobj.getDouble("latitude"), jobj.getDouble("longitude"), jobj.getDouble("accuracy")),
        PlaceType.fromInt(jobj.getInt("placeType")),
        jobj.getLong("duration"),
        jobj.getInt("numberOfStays"));
  }

  /**
   * Stores time, coordinate, place type and transition type only; place id and place tag are not
   * written.
   */
  static JSONObject scfPlaceContextToJson(PlaceContext context) {
    try {
      JSONObject jobj = new JSONObject();
      jobj.put("timestamp", context.getTimestamp().getTimestampMillis());
      jobj.put("timezoneOffset", context.getTimestamp().getTimezoneOffsetMillis());
      jobj.put("latitude", context.getCoordinate().getLatitude());
      jobj.put("longitude", context.getCoordinate().getLongitude());
      jobj.put("accuracy", context.getCoordinate().getAccuracyMeter());
      jobj.put("placeType", context.getPlaceType().toInt());
      jobj.put("transitionType", context.getTransitionType().toInt());
      return jobj;
    } catch (JSONException e) {
      // never
      throw new IllegalStateException(e);
    }
  }

  static PlaceContext scfPlaceContextFromJson(JSONObject jobj) throws JSONException {
    // Because id and tag were not serialized, the rebuilt context gets place id -1 and an empty
    // tag.
    return new PlaceContext(
        new Timestamp(jobj.getLong("timestamp"), jobj.getInt("timezoneOffset")),
        new Coordinate(jobj.getDouble("latitude"), jobj.getDouble("longitude"), jobj.getDouble("accuracy")),
        -1,
        PlaceType.fromInt(jobj.getInt("placeType")),
        TransitionType.fromInt(jobj.getInt("transitionType")),
        "" // placeTag
        );
  }

  /**
   * Keeps the newest model and every numbered model whose name plus 10 days still reaches the
   * newest one's millis; deletes older numbered models and all underscore-prefixed files. With
   * newest 1000000000000, a file named 999000000000 gives 999864000000, which is smaller, so it is
   * removed. With no model, the current time is the reference.
   */
  private static void cleanup(S3Task.Adapter adapter, File modelDir) {
    final long limitOfModelAge = (long) 10 * 24 * 60 * 60 * 1000; // 10 days
    File newestFile = findNewestModel(adapter, modelDir);
    // parseLong cannot fail here because findNewestModel only returns names that
    // parseModelFileName accepted.
    long newestMillis = newestFile == null ? S3Clock.currentTimeMillis() : Long.parseLong(newestFile.getName());
    File[] modelFiles = modelDir.listFiles();
    if (modelFiles == null) {
      return;
    }
    // removes temporary files and models older than the limit
    for (File file : modelFiles) {
      // Underscore names skip the age test and fall through to deletion; names that are not a long
      // are kept untouched.
      if (!file.getName().startsWith("_")) {
        try {
          if (Long.parseLong(file.getName()) + limitOfModelAge >= newestMillis) {
            continue;
          }
        } catch (NumberFormatException e) {
          continue;
        }
      }
      deleteFile(adapter, file);
    }
  }

  /**
   * Copies in 8 KB chunks until read returns a non-positive count; try-with-resources closes both
   * streams, and any IOException becomes an IllegalStateException naming both paths.
   */
  private static void copyTo(File src, File dest) {
    byte[] buff = new byte[8192];
    try {
      try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
        for (;;) {
          int read = in.read(buff, 0, buff.length);
          if (read <= 0) {
            break;
          }
          out.write(buff, 0, read);
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException("Failed to copy file; src = " + src.getAbsolutePath() + ", dest = " + dest.getAbsolutePath(), e);
    }
  }

  /**
   * Returns the millis encoded in a model file name, or -1 for temp names starting with an
   * underscore and for names that do not parse as a long.
   */
  private static long parseModelFileName(File file) {
    if (file.getName().startsWith("_")) {
      return -1;
    }
    try {
      return Long.parseLong(file.getName());
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * Picks the file with the largest parsed name. The running maximum starts at 0, so only names
   * above 0 can win; returns null when the directory is empty, cannot be listed, or holds no model
   * files.
   */
  private static File findNewestModel(S3Task.Adapter adapter, File modelDir) {
    File realModel = null;
    long realModelMillis = 0;
    File[] modelFiles = modelDir.listFiles();
    if (modelFiles != null) {
      for (File file : modelFiles) {
        long millis = parseModelFileName(file);
        if (millis == -1) {
          // ignore unknown files
        } else if (realModelMillis < millis) {
          realModel = file;
          realModelMillis = millis;
        }
      }
    }
    adapter.log(LogLevel.Trace, "newest model file: " + (realModel == null ? "null" : realModel.getAbsolutePath()));
    return realModel;
  }

  /**
   * The returned path is not created here; refModel hands it to SCFCore when no model exists yet.
   */
  private static File getDummyModel(S3Task.Adapter adapter, File modelDir) {
    return new File(modelDir, "__empty");
  }

  private static void deleteFile(S3Task.Adapter adapter, File file) {
    adapter.log(LogLevel.Trace, "removing file: " + file.getAbsolutePath());
    if (!file.delete()) {
      adapter.log(LogLevel.Error, "failed to remove file: " + file.getAbsolutePath());
    }
  }

  /**
   * Logs the target, then deletes it and, for a directory, its contents; a null or absent file
   * counts as success.
   */
  private static boolean recursiveDelete(S3Task.Adapter adapter, File file) {
    adapter.log(LogLevel.Trace, "removing file (recursive): " + (file == null ? "null" : file.getAbsolutePath()));
    return recursiveDeleteSub(adapter, file);
  }

  /**
   * Tries a plain delete first, which succeeds for files and empty directories. Only when that
   * fails for a directory are its children deleted one by one, with their results ignored, before
   * a second try. A directory that still cannot be removed is logged and reported as false.
   */
  private static boolean recursiveDeleteSub(S3Task.Adapter adapter, File file) {
    if (file == null) {
      return true;
    }
    if (!file.exists()) {
      return true;
    }
    if (file.delete()) {
      return true;
    }
    if (!file.isDirectory()) {
      adapter.log(LogLevel.Error, "failed to remove file; file is not removable nor directory: " + file.getAbsolutePath());
      return false;
    }
    File[] files = file.listFiles();
    if (files != null) {
      for (File subFile : files) {
        recursiveDeleteSub(adapter, subFile);
      }
    }
    if (file.delete()) {
      return true;
    }
    adapter.log(LogLevel.Error, "failed to remove file; file is directory, but not empty: " + file.getAbsolutePath());
    return false;
  }

  /**
   * Resolves the s3_scf directory under the app files dir and creates it if absent; a failed
   * mkdirs throws IllegalStateException, so callers can rely on the directory existing.
   */
  private static File getModelDir(Context context) {
    File modelDir = new File(context.getFilesDir(), modelFileDirName);
    if (!modelDir.exists()) {
      if (!modelDir.mkdirs()) {
        throw new IllegalStateException("Cannot create model data directory; dir = " + modelDir.getAbsolutePath());
      }
    }
    return modelDir;
  }

  private static File getModelDir(S3Task.Adapter adapter) {
    return getModelDir(adapter.getContext());
  }

  /**
   * First deletes work directories whose suffix is at least 86400000 ms, one day, older than now,
   * skipping names whose suffix is not a number. Then it takes the prefix plus the current millis
   * and adds one while that name exists; with 5000 taken, it uses 5001. Finally it creates the
   * directory.
   */
  private static File getWorkDir(S3Task.Adapter adapter) {
    long millis = S3Clock.currentTimeMillis();
    File rootDir = adapter.getContext().getFilesDir();
    // delete old work directories
    File[] files = rootDir.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.getName().startsWith(workDirPrefix)) {
          try {
            long millisOfDir = Long.parseLong(file.getName().substring(workDirPrefix.length()));
            if (millis < millisOfDir + 24 * 60 * 60 * 1000) {
              continue;
            }
          } catch (Exception e) {
            continue;
          }
          recursiveDelete(adapter, file);
        }
      }
    }
    // allocate directory for current work
    File dir;
    for (;;) {
      dir = new File(rootDir, workDirPrefix + millis);
      if (dir.exists()) {
        millis += 1;
      } else {
        break;
      }
    }
    if (!dir.mkdirs()) {
      throw new IllegalStateException("Cannot create working directory; dir = " + dir.getAbsolutePath());
    }
    return dir;
  }

  /**
   * Callback given a model file to read or change and a fresh work directory; returning false
   * makes updateModel discard the changed copy.
   */
  private interface ProcessModel {
    boolean process(File modelFile, File modelWorkDir);
  }

  /**
   * Works on a copy so the current newest model stays untouched until processing succeeds.
   * Cleanup, lookup, copy, processing and rename all run under modelLock. With no model yet, the
   * callback gets a path that does not exist. Returns false only when the callback does, and the
   * work directory is removed in every case.
   */
  private static boolean updateModel(S3Task.Adapter adapter, String logState, ProcessModel processModel) {
    File modelDir = getModelDir(adapter);
    File workDir = getWorkDir(adapter);
    try {
      synchronized(modelLock) {
        cleanup(adapter, modelDir);
        File modelFile = findNewestModel(adapter, modelDir);
        File newModelFile = new File(modelDir, "_" + UUID.randomUUID().toString());
        if (modelFile != null) {
          copyTo(modelFile, newModelFile);
        }
        // The marker records paths and log state before the SCFCore call and is cleared only after
        // it returns, so it stays set if the call never returns.
        long crashMarker = Utils.setCrashMarker(createState(modelFile, newModelFile, workDir, logState));
        boolean processed;
        try {
          processed = processModel.process(newModelFile, workDir);
        } catch (SCFBrokenDatabaseFileException | SCFBrokenModelFileException e) {
          Utils.onCrashDetected(crashMarker, "Model file is broken", e);
          recursiveDelete(adapter, modelFile);
          recursiveDelete(adapter, newModelFile);
          throw new IllegalStateException("Removed broken model file; file = " + (modelFile == null ? "null" : modelFile.getAbsolutePath()), e);
        } catch (Exception e) {
          Utils.onCrashDetected(crashMarker, "Exception raised", e);
          recursiveDelete(adapter, newModelFile);
          throw e;
        }
        Utils.clearCrashMarker(crashMarker);
        if (!processed) {
          recursiveDelete(adapter, newModelFile);
          return false;
        }
        long millis = S3Clock.currentTimeMillis();
        // Naming the result by the current millis makes it the newest model for later lookups and
        // the reference age for the next cleanup.
        File modifiedModelFile = new File(modelDir, "" + millis);
        if (!newModelFile.renameTo(modifiedModelFile)) {
          throw new IllegalStateException("Failed to rename file; from = " + newModelFile.getAbsolutePath() + ", to = " + modifiedModelFile.getAbsolutePath());
        }
      }
    } finally {
      recursiveDelete(adapter, workDir);
    }
    return true;
  }

  /**
   * Read counterpart of updateModel: the callback gets the newest model itself, not a copy. With
   * no model, useDummyIfEmpty substitutes the __empty path; without it, the method returns false
   * and never calls back. Otherwise it returns the callback's result.
   */
  private static boolean refModel(S3Task.Adapter adapter, String logState, boolean useDummyIfEmpty, ProcessModel processModel) {
    File modelDir = getModelDir(adapter);
    File workDir = getWorkDir(adapter);
    boolean processed;
    try {
      File modelFile = findNewestModel(adapter, modelDir);
      if (modelFile == null && useDummyIfEmpty) {
        modelFile = getDummyModel(adapter, modelDir);
      }
      if (modelFile == null) {
        return false;
      }
      long crashMarker = Utils.setCrashMarker(createState(null, modelFile, workDir, logState));
      try {
        processed = processModel.process(modelFile, workDir);
      } catch (SCFBrokenDatabaseFileException | SCFBrokenModelFileException e) {
        Utils.onCrashDetected(crashMarker, "Model file is broken", e);
        // A broken model is deleted here too, so the next read uses the next newest file or the
        // dummy.
        recursiveDelete(adapter, modelFile);
        throw new IllegalStateException("Removed broken model file; file = " + modelFile.getAbsolutePath(), e);
      } catch (Exception e) {
        Utils.onCrashDetected(crashMarker, "Exception raised", e);
        throw e;
      }
      Utils.clearCrashMarker(crashMarker);
    } finally {
      recursiveDelete(adapter, workDir);
    }
    return processed;
  }

  /**
   * Builds the multi-line text stored with the crash marker: source and target paths with whether
   * each exists, the work directory, the caller's log state and a captured stack trace.
   */
  private static String createState(File src, File dest, File workDir, String logState) {
    return "original = " + (src == null ? "null" : src.getAbsolutePath() + "(" + (src.exists() ? "exist" : "not exist") + ")") + "\n"
        + "model = " + dest.getAbsolutePath() + "(" + (dest.exists() ? "exist" : "not exist") + ")" + "\n"
        + "work = " + workDir.getAbsolutePath() + "\n"
        + "state = " + (logState == null ? "null" : logState) + "\n"
        + Utils.formatLog("unknown", "capture", Utils.captureStackTrace())
        ;
  }

  /**
   * Runs the place update as a native task on a model file and work directory supplied by the
   * caller, bypassing the managed directory and its copy and rename. Returns null when the handler
   * gives no task back or the task reported no update; otherwise it parses each JSON string into a
   * PlaceInfo.
   */
  private static List<PlaceInfo> _updatePlaceContextModelDirect(S3Task.Adapter adapter, S3NativeBufferService.NativeTaskHandler taskHandler, File modelFile, File modelWorkDir, List<Location> sortedLocationList) throws JSONException {
    UpdatePlaceContextModelTask ncr = taskHandler.submit(adapter, UpdatePlaceContextModelTask.class, new UpdatePlaceContextModelTask(modelFile, modelWorkDir, sortedLocationList));
    if (ncr == null || ncr.ret == null) {
      return null;
    }
    List<PlaceInfo> ret = new ArrayList<>();
    for (String inf : ncr.ret) {
      ret.add(scfPlaceInfoFromJson(new JSONObject(inf)));
    }
    return ret;
  }

  /**
   * Native task that updates the place model. The constructor stores locations as JSON strings,
   * and doTask parses them back; ret stays null when SCFCore reports no update and otherwise
   * receives the places as JSON strings.
   */
  private static class UpdatePlaceContextModelTask extends ScfNativeTask {
    final List<String> _sortedLocationList = new ArrayList<>();
    List<String> ret;

    UpdatePlaceContextModelTask(File modelFile, File modelWorkDir, List<Location> sortedLocationList) {
      super(modelFile, modelWorkDir);
      for (Location loc : sortedLocationList) {
        _sortedLocationList.add(scfLocationToJson(loc).toString());
      }
    }

    @Override
    public void doTask(Context context, String instanceId, LogWriterImpForNativeTask logWriter, File modelFile, File modelWorkDir) throws JSONException {
      List<Location> sortedLocationList = new ArrayList<>();
      for (String loc : _sortedLocationList) {
        sortedLocationList.add(scfLocationFromJson(new JSONObject(loc)));
      }
      List<PlaceInfo> places = new ArrayList<>();
      ArrayList<StayInfo> stays = new ArrayList<>();
      final int ignoreMovementsShorterThanSeconds = 30;
      // The value 30 is passed as ignoreMovementsShorterThanSeconds; SCFCore fills places and
      // stays.
      UpdateInfo infos = SCFCore.updatePlaceContextModel(context, logWriter, modelFile, modelWorkDir, sortedLocationList, ignoreMovementsShorterThanSeconds, places, stays);
      Utils.log(instanceId, LogLevel.Trace, "updatePlaceContextModel: result = " + infos.toString());
      // An update date of 0 means nothing changed; ret stays null, which readers of the task take
      // as no update.
      if (infos.getUpdateDate() == 0) {
        return;
      }
      Utils.log(instanceId, LogLevel.Trace, resultLogOfUpdatePlaceContextModel(places, stays));
      ret = new ArrayList<>();
      for (PlaceInfo place : places) {
        ret.add(scfPlaceInfoToJson(place).toString());
      }
      // The input is cleared only after a successful update, leaving just ret filled on the task.
      _sortedLocationList.clear();
    }
  }

  /**
   * In-process place update through updateModel. SCFCore fills ret and stays directly, and the
   * one-element array lets the anonymous callback report whether an update happened. Returns null
   * when the update date was 0; otherwise it logs places and stays at Info and returns the places.
   */
  private static List<PlaceInfo> updatePlaceContextModelInProcess(S3Task.Adapter adapter, String logState, List<Location> sortedLocationList) throws JSONException {
    List<PlaceInfo> ret = new ArrayList<>();
    List<StayInfo> stays = new ArrayList<>();
    boolean[] updated = new boolean[1];
    updateModel(adapter, logState, new ProcessModel() {
      @Override
      public boolean process(File modelFile, File modelWorkDir) {
        final int ignoreMovementsShorterThanSeconds = 30;
        UpdateInfo infos = SCFCore.updatePlaceContextModel(adapter.getContext(), new LogWriterImp(adapter), modelFile, modelWorkDir, sortedLocationList, ignoreMovementsShorterThanSeconds, ret, stays);
        adapter.log(LogLevel.Trace, "updatePlaceContextModel: result = " + infos.toString());
        updated[0] = infos.getUpdateDate() != 0;
        return true;
      }
    });
    if (!updated[0]) {
      return null;
    }
    String log = resultLogOfUpdatePlaceContextModel(ret, stays);
    adapter.log(LogLevel.Info, log);
    return ret;
  }

  /**
   * Chooses where the update runs. It runs in this process when native libraries are not set to
   * run on the buffer process or when called on the main thread; otherwise an
   * UpdatePlaceContextModelTask is submitted from inside updateModel, so the copy and rename still
   * happen here. logState is the input as a JSON array of toString values indented by 4, used for
   * the trace log and the crash marker.
   */
  private static List<PlaceInfo> _updatePlaceContextModel(S3Task.Adapter adapter, S3NativeBufferService.NativeTaskHandler taskHandler, List<Location> sortedLocationList) throws JSONException {
    JSONArray locationList = new JSONArray();
    for (Location loc : sortedLocationList) {
      locationList.put(loc.toString());
    }
    String logState = locationList.toString(4);
    adapter.log(LogLevel.Trace, "updatePlaceContextModel: args = " + logState);
    if (!S3JobService._runNativeLibrariesOnBufferProcess()) {
      return updatePlaceContextModelInProcess(adapter, logState, sortedLocationList);
    }
    if (Compat.isMainThread()) {
      adapter.log(LogLevel.Info, "updatePlaceContextModel: intend to run on external process, but called from main thread");
      return updatePlaceContextModelInProcess(adapter, logState, sortedLocationList);
    }
    List<PlaceInfo> ret = new ArrayList<>();
    boolean[] updated = new boolean[1];
    updateModel(adapter, logState, new ProcessModel() {
      @Override
      public boolean process(File modelFile, File modelWorkDir) {
        try {
          UpdatePlaceContextModelTask ncr = taskHandler.submit(adapter, UpdatePlaceContextModelTask.class, new UpdatePlaceContextModelTask(modelFile, modelWorkDir, sortedLocationList));
          // A null ret means the task saw no update; returning true still lets updateModel keep
          // the copy.
          if (ncr.ret == null) {
            return true;
          }
          updated[0] = true;
          for (String inf : ncr.ret) {
            ret.add(scfPlaceInfoFromJson(new JSONObject(inf)));
          }
          return true;
        } catch (JSONException e) {
          // process cannot declare the checked JSONException, so it is rethrown unchanged and
          // reaches the caller through updateModel's generic handler.
          throw sneakyThrow(e);
        }
      }
    });
    if (!updated[0]) {
      return null;
    }
    JSONArray places = new JSONArray();
    for (PlaceInfo place : ret) {
      places.put(place.toString());
    }
    String jj = new JSONObject().put("places", places).toString();
    adapter.log(LogLevel.Info, "updatePlaceContextModel: returns " + jj);
    return ret;
  }

  /**
   * Builds the Info log line listing places and stays by their toString values under the keys
   * places and stays.
   */
  private static String resultLogOfUpdatePlaceContextModel(List<PlaceInfo> places, List<StayInfo> stays) throws JSONException {
    JSONArray pj = new JSONArray();
    for (PlaceInfo place : places) {
      pj.put(place.toString());
    }
    JSONArray ss = new JSONArray();
    for (StayInfo stay : stays) {
      ss.put(stay.toString());
    }
    return "updatePlaceContextModel: returns " + new JSONObject().put("places", pj).put("stays", ss).toString();
  }


  /**
   * Converts wrapper locations to SCFCore types, updates the stored model and converts the places
   * back; null means no update happened.
   */
  @Override
  public List<ScfPlaceInfo> updatePlaceContextModel(S3Task.Adapter adapter, S3NativeBufferService.NativeTaskHandler taskHandler, List<ScfLocation> sortedLocationList) throws JSONException {
    return convertPlaceInfo(_updatePlaceContextModel(adapter, taskHandler, convertScfLocation(sortedLocationList)));
  }

  /**
   * Same conversions around the direct path, which uses the given model file and work directory
   * instead of the managed model directory.
   */
  @Override
  public List<ScfPlaceInfo> updatePlaceContextModelDirect(S3Task.Adapter adapter, S3NativeBufferService.NativeTaskHandler taskHandler, File modelFile, File modelWorkDir, List<ScfLocation> sortedLocationList) throws JSONException {
    return convertPlaceInfo(_updatePlaceContextModelDirect(adapter, taskHandler, modelFile, modelWorkDir, convertScfLocation(sortedLocationList)));
  }

  @Override
  public void updateTransportationContext(S3Task.Adapter adapter, S3NativeBufferService.NativeTaskHandler taskHandler, List<ScfPlaceContext> sortedPlaceContextList) throws JSONException {
    _updateTransportationContext(adapter, taskHandler, convertScfPlaceContext(sortedPlaceContextList));
  }

  /**
   * Native task for the transportation model; it returns nothing and only logs the UpdateInfo.
   * Place contexts travel as JSON strings, so place id and tag arrive as -1 and empty.
   */
  private static class UpdateTransportationContextModelTask extends ScfNativeTask {
    final List<String> _sortedPlaceContextList = new ArrayList<>();

    UpdateTransportationContextModelTask(File modelFile, File modelWorkDir, List<PlaceContext> sortedPlaceContextList) {
      super(modelFile, modelWorkDir);
      for (PlaceContext context : sortedPlaceContextList) {
        _sortedPlaceContextList.add(scfPlaceContextToJson(context).toString());
      }
    }

    @Override
    public void doTask(Context context, String instanceId, LogWriterImpForNativeTask logWriter, File modelFile, File modelWorkDir) throws JSONException {
      List<PlaceContext> sortedPlaceContextList = new ArrayList<>();
      for (String loc : _sortedPlaceContextList) {
        sortedPlaceContextList.add(scfPlaceContextFromJson(new JSONObject(loc)));
      }
      // Logs through a new instance-id logger instead of the logWriter argument; both write to
      // Utils.log with the same id.
      UpdateInfo infos = SCFCore.updateTransportationContextModel(context, new LogWriterImpForNativeTask(instanceId), modelFile, modelWorkDir, sortedPlaceContextList);
      Utils.log(instanceId, LogLevel.Trace, "updateTransportationContextModel: result = " + infos.toString());
    }
  }

  /**
   * In-process transportation update; the callback always returns true, so the changed copy is
   * kept unless SCFCore throws.
   */
  private static void updateTransportationContextInProcess(S3Task.Adapter adapter, String logState, List<PlaceContext> sortedPlaceContextList) {
    updateModel(adapter, logState, new ProcessModel() {
      @Override
      public boolean process(File modelFile, File modelWorkDir) {
        UpdateInfo infos = SCFCore.updateTransportationContextModel(adapter.getContext(), new LogWriterImp(adapter), modelFile, modelWorkDir, sortedPlaceContextList);
        adapter.log(LogLevel.Trace, "updateTransportationContextModel: result = " + infos.toString());
        return true;
      }
    });
  }

  /**
   * Same dispatch as _updatePlaceContextModel. In the buffer-process path, the submitted task's
   * result is not read, so updateModel keeps whatever the task wrote to the copy.
   */
  private static void _updateTransportationContext(S3Task.Adapter adapter, S3NativeBufferService.NativeTaskHandler taskHandler, List<PlaceContext> sortedPlaceContextList) throws JSONException {
    JSONArray placeContextList = new JSONArray();
    for (PlaceContext context : sortedPlaceContextList) {
      placeContextList.put(context.toString());
    }
    String logState = placeContextList.toString(4);
    adapter.log(LogLevel.Trace, "updateTransportationContextModel: args = " + logState);
    if (!S3JobService._runNativeLibrariesOnBufferProcess()) {
      updateTransportationContextInProcess(adapter, logState, sortedPlaceContextList);
      return;
    }
    if (Compat.isMainThread()) {
      adapter.log(LogLevel.Info, "updateTransportationContext: intend to run on external process, but called from main thread");
      updateTransportationContextInProcess(adapter, logState, sortedPlaceContextList);
      return;
    }
    updateModel(adapter, logState, new ProcessModel() {
      @Override
      public boolean process(File modelFile, File modelWorkDir) {
        taskHandler.submit(adapter, UpdateTransportationContextModelTask.class, new UpdateTransportationContextModelTask(modelFile, modelWorkDir, sortedPlaceContextList));
        return true;
      }
    });
  }

  /**
   * Native task that estimates the transportation type. integerTransportationType is 0 until
   * doTask runs, then holds the estimated type's code, or Other's code when SCFCore reports no
   * estimate.
   */
  private static class EstimateTransportationContextTask extends ScfNativeTask {
    int integerTransportationType;

    final List<String> _sortedPlaceContextList = new ArrayList<>();

    EstimateTransportationContextTask(File modelFile, File modelWorkDir, List<PlaceContext> sortedPlaceContextList) {
      super(modelFile, modelWorkDir);
      for (PlaceContext context : sortedPlaceContextList) {
        _sortedPlaceContextList.add(scfPlaceContextToJson(context).toString());
      }
    }

    @Override
    void doTask(Context context, String instanceId, LogWriterImpForNativeTask logWriter, File modelFile, File modelWorkDir) throws JSONException {
      List<PlaceContext> sortedPlaceContextList = new ArrayList<>();
      for (String loc : _sortedPlaceContextList) {
        sortedPlaceContextList.add(scfPlaceContextFromJson(new JSONObject(loc)));
      }
      TransportationContext ret = new TransportationContext();
      EstimateInfo infos = SCFCore.estimateTransportationContext(context, logWriter, modelFile, modelWorkDir, sortedPlaceContextList, ret);
      Utils.log(instanceId, LogLevel.Trace, "estimateTransportationContext: result = " + infos.toString() + ", ret = " + ret.toString());
      integerTransportationType = (infos.isEstimated() ? ret.getTransportationType() : TransportationType.Other).toInt();
    }
  }

  /**
   * Reads the model through refModel with the dummy allowed, so an estimate is attempted even
   * before any model exists. Returns Other when refModel returns false or SCFCore did not
   * estimate; otherwise it returns the type that SCFCore wrote into ret.
   */
  private static TransportationType estimateTransportationContextInProcess(S3Task.Adapter adapter, String logState, List<PlaceContext> sortedPlaceContextList) {
    TransportationContext ret = new TransportationContext();
    boolean[] estimated = new boolean[1];
    if (
        !refModel(adapter, logState, true, new ProcessModel() {
          @Override
          public boolean process(File modelFile, File modelWorkDir) {
            EstimateInfo infos = SCFCore.estimateTransportationContext(adapter.getContext(), new LogWriterImp(adapter), modelFile, modelWorkDir, sortedPlaceContextList, ret);
            adapter.log(LogLevel.Trace, "estimateTransportationContext: result = " + infos.toString());
            estimated[0] = infos.isEstimated();
            return true;
          }
        })
        || !estimated[0]
        ) {
      adapter.log(LogLevel.Info, "estimateTransportationContext: returns empty value");
      return TransportationType.Other;
    }
    adapter.log(LogLevel.Info, "estimateTransportationContext: returns " + ret.toString());
    return ret.getTransportationType();
  }

  /**
   * Also runs in process when no task handler is given. In the buffer-process path, the refModel
   * result is ignored and the task's integer is decoded with fromInt.
   */
  private static TransportationType _estimateTransportationContext(S3Task.Adapter adapter, S3NativeBufferService.NativeTaskHandler taskHandler, List<PlaceContext> sortedPlaceContextList) throws JSONException {
    JSONArray placeContextList = new JSONArray();
    for (PlaceContext context : sortedPlaceContextList) {
      placeContextList.put(context.toString());
    }
    String logState = placeContextList.toString(4);
    adapter.log(LogLevel.Trace, "estimateTransportationContext: args = " + logState);
    if (taskHandler == null || !S3JobService._runNativeLibrariesOnBufferProcess()) {
      return estimateTransportationContextInProcess(adapter, logState, sortedPlaceContextList);
    }
    if (Compat.isMainThread()) {
      adapter.log(LogLevel.Info, "estimateTransportationContext: intend to run on external process, but called from main thread");
      return estimateTransportationContextInProcess(adapter, logState, sortedPlaceContextList);
    }
    final int[] integerTransportationType_ = new int[1];
    // Since the dummy is allowed, refModel never returns early, and the callback runs unless an
    // exception is thrown.
    refModel(adapter, logState, true, new ProcessModel() {
      @Override
      public boolean process(File modelFile, File modelWorkDir) {
        EstimateTransportationContextTask ncr = taskHandler.submit(adapter, EstimateTransportationContextTask.class, new EstimateTransportationContextTask(modelFile, modelWorkDir, sortedPlaceContextList));
        integerTransportationType_[0] = ncr.integerTransportationType;
        return true;
      }
    });
    TransportationType ret = TransportationType.fromInt(integerTransportationType_[0]);
    adapter.log(LogLevel.Info, "estimateTransportationContext: returns " + ret.toString());
    return ret;
  }

  @Override
  public int estimateTransportationContext(S3Task.Adapter adapter, S3NativeBufferService.NativeTaskHandler taskHandler, List<ScfPlaceContext> sortedPlaceContextList) throws JSONException {
    return _estimateTransportationContext(adapter, taskHandler, convertScfPlaceContext(sortedPlaceContextList)).toInt();
  }

  /**
   * Copies each ScfLocation field into an SCFCore Location; the result has the same size and order
   * as the input.
   */
  private List<Location> convertScfLocation(List<ScfLocation> srcList) {
    List<Location> ret = new ArrayList<>(srcList.size());
    for (ScfLocation src : srcList) {
      ret.add(new Location(src.timestampMillis, src.timezoneOffsetMillis, src.latitude, src.longitude, src.accuracyMeter, src.integerActualLocationFlag));
    }
    return ret;
  }

  /**
   * Unlike the JSON round trip, this conversion keeps place id and place tag.
   */
  private List<PlaceContext> convertScfPlaceContext(List<ScfPlaceContext> srcList) {
    List<PlaceContext> ret = new ArrayList<>(srcList.size());
    for (ScfPlaceContext src : srcList) {
      ret.add(new PlaceContext(src.timestampMillis, src.timezoneOffsetMillis, src.latitude, src.longitude, src.accuracyMeter, src.placeId, src.integerPlaceType, src.integerTransitionType, src.placeTag));
    }
    return ret;
  }

  /**
   * Passes null through so callers still see no update; otherwise maps each PlaceInfo, with the
   * place type as its int code.
   */
  private List<ScfPlaceInfo> convertPlaceInfo(List<PlaceInfo> srcList) {
    if (srcList == null) {
      return null;
    }
    List<ScfPlaceInfo> ret = new ArrayList<>(srcList.size());
    for (PlaceInfo src : srcList) {
      ret.add(new ScfPlaceInfo(src.getPlaceId(), src.getCoordinate().getLatitude(), src.getCoordinate().getLongitude(), src.getCoordinate().getAccuracyMeter(), src.getPlaceType().toInt(), src.getDurationMillis(), src.getNumberOfStays()));
    }
    return ret;
  }
}
