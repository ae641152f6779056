/*
 * Records log text from registered instances into an in-memory buffer, appends it to a log file
 * under a cross-process file lock, and rotates the file by age. A log call flows through outLog
 * (header, sleep detection, instance list), writeLog1 (routing by level attributes into a trace
 * ring, a trace dump or the plain path), writeLog2 (batching) and flushLog (file append and
 * rotation). A process-wide uncaught exception handler and crash-marker files let a crash be
 * recorded and, on a later addInstance with collectLog, the app's files and databases be copied
 * into a crashLog_ directory. Shared static state is guarded by separate empty-array monitors, and
 * addInstance(Context, ...) must run first: until then the directories and Config are unset and
 * writeLog1 drops every message.
 */
package com.velnenor.aa.s3lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;

import com.velnenor.aa.s3lib.util.S3Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static final String unknownInstanceId = "unknown";
	private static final String LOG_TAG = "Internal";
	private static final String systemInstanceId = "_system";
	private static final String crashMarkerPrefix = "crashMarker_";
	private static final String crashLogPrefix = "crashLog_";

	/**
	 * Monitor for instances, instanceCreationTimes and recognizedInstances; the other mt* arrays
	 * likewise serve only as lock objects.
	 */
	private static final int[] mtState = new int[0];
	/**
	 * Set once, so filesDir and databasesDir come from the first Context passed to addInstance.
	 */
	private static boolean installed = false;
	private static File filesDir;
	private static File databasesDir;

	/**
	 * Weak references keep the registry from holding instances alive; outLog prunes entries whose
	 * referent has been collected.
	 */
	private static final Map<String, WeakReference<Instance>> instances = new HashMap<>();
	private static final Map<String, Long> instanceCreationTimes = new HashMap<>();
	/**
	 * Ids already printed in the "instances:" block; a mismatch with instances triggers a reprint
	 * of the whole list.
	 */
	private static final Set<String> recognizedInstances = new HashSet<>();

	private static final CachedDateFormat dfLogHeader = new CachedDateFormat();
	/**
	 * Baselines for sleep detection: uptimeMillis pauses in deep sleep while elapsedRealtime keeps
	 * counting, so their drift reveals sleep.
	 */
	private static long tmUptime = SystemClock.uptimeMillis();
	private static long tmRealtime = SystemClock.elapsedRealtime();

	private static final int[] mtTraceLog = new int[0];
	/**
	 * Ring of Buffered-level messages not yet written, holding at most traceLogPreWindowSize
	 * entries; a FlushTrace message dumps it.
	 */
	private static final Queue<String> traceLog = new LinkedList<>();
	/**
	 * Number of Buffered messages still to be written straight through after a FlushTrace message;
	 * zero means buffering into traceLog.
	 */
	private static int postErrorCount = 0;

	private static final int[] mtLogBuffer = new int[0];
	private static final List<String> logBuffer = new ArrayList<>();
	private static long tmLogFlushed = 0;

	/**
	 * Serializes in-process appends and rotation; interProcessLock covers other processes writing
	 * the same file.
	 */
	private static final int[] mtLogFile = new int[0];
	private static long tmCyclicLogChecked = 0;

	private static boolean exceptionHandlerRegistered = false;
	private static Thread.UncaughtExceptionHandler savedHandler = null;
	private static OnUncaughtExceptionListener uncaughtExceptionListener = null;
	/**
	 * Logs and flushes the exception, appends it to a new crash marker and collects logs, then
	 * always chains to the previously installed handler. A failure while logging is attached as
	 * suppressed to the original exception so it still reaches S3Log.
	 */
	private static final Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			try {
				outLog(systemInstanceId, LogLevel.Error, "Uncaught exception raised", e);
				flushLog();
				// Passing -1 makes onCrashDetected name the marker after the current time and run
				// collectLog at once.
				onCrashDetected(-1, "Uncaught exception raised", e);
				if (uncaughtExceptionListener != null) {
					uncaughtExceptionListener.onUncaughtException();
				}
			} catch (Exception ex) {
				e.addSuppressed(ex);
				S3Log.e(LOG_TAG, "Uncaught exception raised - failed to write log", e);
			}
			if (savedHandler != null) {
				savedHandler.uncaughtException(t, e);
			}
		}
	};

	/**
	 * Matches a 13-digit number starting with 1 (a millisecond epoch value) only when a non-digit
	 * sits on each side, so a value at the very start or end of the text, or directly after a
	 * match that consumed its delimiter, is left as is.
	 */
	private static final Pattern pTime = Pattern.compile("([^\\d])(1\\d{12})([^\\d])", Pattern.DOTALL);
	/**
	 * SimpleDateFormat is not thread-safe, so replaceTime formats under this object's monitor.
	 */
	private static final DateFormat dfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);

	public interface Instance {
		String instanceId();
	}

	public static void addInstance(Context context, Instance instance) {
		addInstance(context, instance, false, null);
	}

	/**
	 * Config.install runs on every call, while the directory capture happens only for the first.
	 */
	public static void addInstance(Context context, Instance instance, boolean collectLog, OnUncaughtExceptionListener uncaughtExceptionListener) {
		if (!installed) {
			filesDir = context.getFilesDir();
			databasesDir = context.getDatabasePath("hoge").getParentFile();

			installed = true;
		}
		Config.install(context);
		addInstance(instance, collectLog, uncaughtExceptionListener);
	}

	/**
	 * Crash markers left by an earlier run are collected before the handler is installed and the
	 * instance registered.
	 */
	private static void addInstance(Instance instance, boolean collectLog, OnUncaughtExceptionListener uncaughtExceptionListener) {
		if (collectLog) {
			collectLog();
		}

		addMyPid(uncaughtExceptionListener);

		synchronized (mtState) {
			instances.put(instance.instanceId(), new WeakReference<>(instance));
			instanceCreationTimes.put(instance.instanceId(), System.currentTimeMillis());
		}
		// Logged after registration so this message's outLog sees the new id and prints the
		// updated instance list.
		outLog(instance.instanceId(), LogLevel.Trace, "instance created", null);
	}

	interface OnUncaughtExceptionListener {
		void onUncaughtException() throws JSONException;
	}

	/**
	 * Only the first call installs the handler, so only the first listener passed is ever kept.
	 */
	public static void addMyPid(OnUncaughtExceptionListener listener) {
		// crash detection ----
		synchronized (exceptionHandler) {
			if (!exceptionHandlerRegistered) {
				savedHandler = Thread.getDefaultUncaughtExceptionHandler();
				uncaughtExceptionListener = listener;
				Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
				exceptionHandlerRegistered = true;
			}
		}
	}

	/**
	 * Looks for crashMarker_ files in the log directory; if any exist and crash logs are enabled,
	 * copies the files directory, databases directory and (when outside the files directory) the
	 * log directory into a new crashLog_<ms> directory. Every error is swallowed.
	 */
	private static void collectLog() {
		try {
			if (!installed) {
				return;
			}

			File logDir = getLogDirectory();
			if (logDir == null) {
				return;
			}

			// collect logs to move
			Set<File> ignoreList = new HashSet<>();
			List<File> markerList = new ArrayList<>();
			File[] list = logDir.listFiles();
			if (list == null) {
				return;
			}
			for (File v : list) {
				if (v.getName().startsWith(crashMarkerPrefix)) {
					markerList.add(v);
				}
				else if (v.getName().startsWith(crashLogPrefix)) {
					// Earlier crashLog_ directories are skipped so each collection does not copy
					// all previous ones again.
					ignoreList.add(v);
				}
			}
			if (markerList.size() == 0) {
				return;
			}

			if (Config.i().enableCrashLog()) {
				// create new log directory to store collected logs
				File newLogDir = new File(logDir, crashLogPrefix + System.currentTimeMillis());
				if (!newLogDir.mkdirs()) {
					return;
				}
				// Without this, copying filesDir when the log directory lies inside it would
				// recurse into the destination being written.
				ignoreList.add(newLogDir);

				// move logs
				try {
					recursiveCopy(filesDir, newLogDir, ignoreList);
					recursiveCopy(databasesDir, newLogDir, ignoreList);
					// A log directory under filesDir was already copied by the first call.
					if (!logDir.getAbsolutePath().startsWith(filesDir.getAbsolutePath())) {
						recursiveCopy(logDir, newLogDir, ignoreList);
					}
				}
				catch (Exception e) {
				}
			}

			// remove all crash-markers
			for (File marker : markerList) {
				// Markers are deleted even when crash logs are disabled or the copy failed, so the
				// same crash is not collected twice.
				marker.delete();
			}
		}
		catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	static void interProcessLock(File file, AccessMode mode, InterProcessLock proc) throws IOException {
		// Either path opens the file for the given mode, creating it when missing, takes an
		// exclusive lock on the whole channel (lock blocks until granted), runs proc, and releases
		// the lock when try-with-resources closes the channel. Unknown modes raise
		// IllegalArgumentException.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			OpenOption[] opts;
			switch (mode) {
			case WriteOnly:
				opts = new OpenOption[] { StandardOpenOption.CREATE, StandardOpenOption.WRITE };
				break;
			case Append:
				opts = new OpenOption[] { StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND };
				break;
			case ReadAndWrite:
				opts = new OpenOption[] { StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE };
				break;
			default:
				throw new IllegalArgumentException();
			}
			try (FileChannel fc = FileChannel.open(file.toPath(), opts)) {
				fc.lock();
				proc.process(fc);
			}
		}
		else {
			switch (mode) {
			case WriteOnly:
				try (FileOutputStream fs = new FileOutputStream(file); FileChannel fc = fs.getChannel()) {
					fc.lock();
					proc.process(fc);
				}
				break;
			case Append:
				try (FileOutputStream fs = new FileOutputStream(file, true); FileChannel fc = fs.getChannel()) {
					fc.lock();
					proc.process(fc);
				}
				break;
			case ReadAndWrite:
				try (RandomAccessFile raf = new RandomAccessFile(file, "rw"); FileChannel fc = raf.getChannel()) {
					fc.lock();
					proc.process(fc);
				}
				break;
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Recreates src under dstDir with the same name; a missing or ignored src is skipped.
	 * Directory creation must succeed, so an existing destination directory raises
	 * IllegalStateException, as does any read or write error, naming the source path.
	 */
	static void recursiveCopy(File src, File dstDir, Set<File> ignoreList) {
		if (!src.exists()) {
			return;
		}
		if (ignoreList != null && ignoreList.contains(src)) {
			return;
		}

		File dst = new File(dstDir, src.getName());
		if (src.isDirectory()) {
			if (!dst.mkdir()) {
				throw new IllegalStateException();
			}

			File[] list = src.listFiles();
			if (list == null) {
				return;
			}
			for (File srcChild : list) {
				recursiveCopy(srcChild, dst, ignoreList);
			}
		}
		else if (src.isFile()) {
			try (InputStream st = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
				// Files are copied in 8192-byte chunks.
				byte[] buf = new byte[8192];
				int size;
				while ((size = st.read(buf, 0, buf.length)) > 0) {
					out.write(buf, 0, size);
					if (size < buf.length) {
						break;
					}
				}
			}
			catch (IOException e) {
				throw new IllegalStateException("file = " + src.getAbsolutePath(), e);
			}
		}
	}

	/**
	 * Returns the configured log directory, creating it when absent; null when none is configured
	 * or it cannot be created.
	 */
	private static File getLogDirectory() {
		File logDir = Config.i().getLogDir();
		if (logDir == null) {
			return null;
		}
		if (!logDir.isDirectory()) {
			if (!logDir.mkdirs()) {
				return null;
			}
		}
		return logDir;
	}

	private static File getLogFile() {
		File dir = getLogDirectory();
		if (dir == null) {
			return null;
		}
		return Config.i().getLogFile(dir);
	}

	public static String getLogFilePath() {
		File logFile = getLogFile();
		return (logFile != null) ? logFile.getAbsolutePath() : null;
	}

	public static void clearCrashMarker(long tm) {
		// -1 is what setCrashMarker returns when it had no log directory, so there is no marker to
		// remove.
		if (tm == -1) {
			return;
		}
		File logDir = getLogDirectory();
		if (logDir == null) {
			return;
		}
		File marker = new File(logDir, crashMarkerPrefix + tm);
		marker.delete();
	}

	/*
	 * en: Handling Logs
	 * jp: ログ採取
	 */

	public static class LoopLog {
		/**
		 * LoopLog suppresses repeats: a message equal to the previous one is written only after
		 * tmItvl ms (default 10000, at Info) have passed, while a different message is always
		 * written. With tmItvl 10000, "x" logged at t, again at t+5000 is skipped, and at t+10001
		 * is written; at exactly t+10000 the strict comparison still skips it.
		 */
		private final String id;
		private final LogLevel lv;
		private final long tmItvl;
		private long tmLast;
		private String prevMsg;

		public LoopLog(Instance instance) {
			this(instance, LogLevel.Info, 1000 * 10);
		}

		public LoopLog(Instance instance, LogLevel lv) {
			this(instance, lv, 1000 * 10);
		}

		public LoopLog(Instance instance, LogLevel lv, long tmItvl) {
			this.prevMsg = "";
			this.id = instance.instanceId();
			this.lv = lv;
			this.tmItvl = tmItvl;
		}

		public void log(String msg) {
			log(msg, null);
		}

		public void log(String msg, Throwable e) {
			long tm = SystemClock.elapsedRealtime();
			if ((tmLast + tmItvl < tm) || !msg.equals(prevMsg)) {
				outLog(id, lv, msg, e);
				tmLast = tm;
				prevMsg = msg;
			}
		}
	}

	/**
	 * The deprecated overloads without a LogLevel always log at Info.
	 */
	@Deprecated
	public static void log(Instance instance, String msg) {
		outLog(instance.instanceId(), LogLevel.Info, msg, null);
	}

	@Deprecated
	public static void log(Instance instance, String msg, Throwable e) {
		outLog(instance.instanceId(), LogLevel.Info, msg, e);
	}

	public static void log(Instance instance, LogLevel lv, String msg) {
		outLog(instance.instanceId(), lv, msg, null);
	}

	public static void log(Instance instance, LogLevel lv, String msg, Throwable e) {
		outLog(instance.instanceId(), lv, msg, e);
	}

	@Deprecated
	public static void log(String instanceId, String msg) {
		outLog(instanceId, LogLevel.Info, msg, null);
	}

	@Deprecated
	public static void log(String instanceId, String msg, Throwable e) {
		outLog(instanceId, LogLevel.Info, msg, e);
	}

	public static void log(String instanceId, LogLevel lv, String msg) {
		outLog(instanceId, lv, msg, null);
	}

	public static void log(String instanceId, LogLevel lv, String msg, Throwable e) {
		outLog(instanceId, lv, msg, e);
	}

	/**
	 * Builds a header of time, pid and thread id, reports sleep and instance changes first, then
	 * writes the message prefixed with the level's first letter. Errors are reported to S3Log
	 * instead of being thrown.
	 */
	private static void outLog(String instanceId, LogLevel lv, String msg, Throwable e) {
		try {
			long now = System.currentTimeMillis();
			String indent = formatLogHeader(now);

			// sleep detection
			long uptime = SystemClock.uptimeMillis();
			long tmRealtime = SystemClock.elapsedRealtime();
			// Example: realtime advanced 5000 ms but uptime only 1000 ms gives delta 4000, logged
			// as "sleep detected 4000ms". Baselines reset only when reported, so drifts under 100
			// ms add up until they cross it.
			long delta = (tmRealtime - Utils.tmRealtime) - (uptime - Utils.tmUptime);
			if (Math.abs(delta) > 100) {
				writeLog1(LogLevel.Trace, indent + "sleep detected " + delta + "ms\n");
				Utils.tmUptime = uptime;
				Utils.tmRealtime = tmRealtime;
			}

			// instance-id information
			synchronized (mtState) {
				boolean update = false;

				for (Iterator<Map.Entry<String, WeakReference<Instance>>> itr = instances.entrySet().iterator(); itr.hasNext();) {
					Map.Entry<String, WeakReference<Instance>> entry = itr.next();
					String id = entry.getKey();
					if (entry.getValue().get() == null) {
						itr.remove();
						instanceCreationTimes.remove(id);
						recognizedInstances.remove(id);
						update = true;
					}
					else if (!recognizedInstances.contains(id)) {
						recognizedInstances.add(id);
						update = true;
					}
				}
				if (update) {
					StringBuilder s = new StringBuilder();
					s.append("instances:\n");
					for (Map.Entry<String, WeakReference<Instance>> entry : instances.entrySet()) {
						String id = entry.getKey();
						Instance v = entry.getValue().get();
						if (v == null) {
							continue;
						}
						s.append("  ").append(id).append(": ").append(v.toString());
						if (instanceCreationTimes.containsKey(id)) {
							long tm = instanceCreationTimes.get(id);
							// Age is shown in whole seconds, truncated by integer division.
							s.append(" (elapsed ").append((now - tm) / 1000).append("sec)");
						}
						s.append("\n");
					}
					writeLog1(LogLevel.Trace, indent + s.toString());
				}
			}

			// For example Info becomes the prefix "I: ".
			writeLog1(lv, indent + lv.name().substring(0, 1) + ": " + formatLog(instanceId, msg, e));
		}
		catch (Exception e2) {
			S3Log.e(LOG_TAG, "failed to write log", e2);
		}
	}

	/**
	 * Routes a formatted line by its level's attributes. Output goes to logcat here only when full
	 * mirroring is on; otherwise flushLog mirrors it. A negative pre-window turns Buffered levels
	 * into Info, and a configured override level replaces the level after that, so it always wins.
	 */
	private static void writeLog1(LogLevel lv, String msg) {
		long now = System.currentTimeMillis();

		if (!Config.installed()) {
			return;
		}

		if (Config.i().outputFullLogToLogcat()) {
			String tag = Config.i().logTag();
			if (tag != null) {
				S3Log.d(tag, msg);
			}
		}

		int preSize = Config.i().traceLogPreWindowSize();
		int postSize = Config.i().traceLogPostWindowSize();
		if ((preSize < 0) && lv.attrs.contains(LogAttribute.Buffered)) {
			lv = LogLevel.Info;
		}
		LogLevel overwrite = Config.i().overwriteLogLevel();
		if (overwrite != null) {
			lv = overwrite;
		}
		// Outside a post-error window the line only enters the ring and is not written; inside one
		// it is written directly, and the last line of the window is followed by a "finished"
		// marker.
		if (lv.attrs.contains(LogAttribute.Buffered)) {
			// buffering
			boolean jobDone = false;
			synchronized (mtTraceLog) {
				if (postErrorCount != 0) {
					--postErrorCount;
					if (postErrorCount == 0) {
						// job done
						jobDone = true;
					}
				}
				else {
					// Drops the oldest entries first, e.g. with preSize 3 a fourth message evicts
					// the oldest so the ring keeps the latest three.
					while (traceLog.size() >= preSize) {
						traceLog.remove();
					}
					traceLog.add(msg);
					return;
				}
			}
			writeLog2(true, msg);
			if (jobDone) {
				// job done
				writeLog2(false, formatLogHeader(now) + "*finished post-error window*\n");
			}
		}
		else if (lv.attrs.contains(LogAttribute.FlushTrace)) {
			// Dumps the pending ring between begin/end markers, then writes this line and opens a
			// post-error window of traceLogPostWindowSize Buffered lines.
			List<String> copiedList;
			synchronized (mtTraceLog) {
				copiedList = new ArrayList<>(traceLog);
				traceLog.clear();
				postErrorCount = postSize;
			}
			if (copiedList.size() != 0) {
				// write past buffers
				writeLog2(false, formatLogHeader(now) + "*begin trace*\n");
				for (String v : copiedList) {
					writeLog2(false, v);
				}
				writeLog2(false, formatLogHeader(now) + "*end trace*\n");
			}
			writeLog2(true, msg);
		}
		else {
			// Other levels are batched in memory and flushed immediately only when they carry
			// FlushSelf.
			boolean doFlush = lv.attrs.contains(LogAttribute.FlushSelf);
			writeLog2(doFlush, msg);
		}
	}

	private static void writeLog2(boolean doFlush, String msg) {
		try {
			synchronized (mtLogBuffer) {
				logBuffer.add(msg);
				// A flush is forced at 40 pending lines or when more than 5 s passed since the
				// last flush; the check runs only when a line arrives.
				if ((logBuffer.size() >= 40) || (tmLogFlushed + 1000 * 5) < System.currentTimeMillis()) {
					doFlush = true;
				}
			}
			if (doFlush) {
				flushLog();
			}
		}
		catch (Exception e) {
			S3Log.e(LOG_TAG, "failed to write log", e);
		}
	}

	/**
	 * Drains logBuffer, writes it to logcat only when writeLog1 did not already mirror it, and
	 * appends it as UTF-8 under the file lock. The buffer is cleared first, so lines are dropped
	 * when no log file exists or the size limit is reached.
	 */
	private static void flushLog() { // errors on this routine must be ignored
		try {
			long tm = System.currentTimeMillis();

			StringBuilder s = new StringBuilder();
			String tag = Config.i().outputFullLogToLogcat() ? null : Config.i().logTag();
			synchronized (mtLogBuffer) {
				if (logBuffer.size() == 0) {
					return;
				}
				for (String v : logBuffer) {
					s.append(v);
					if (tag != null) {
						S3Log.d(tag, v);
					}
				}

				logBuffer.clear();
				tmLogFlushed = tm;
			}
			final ByteBuffer outBuffer = ByteBuffer.wrap(s.toString().getBytes("UTF-8"));

			File logFile = getLogFile();
			if (logFile == null) {
				return;
			}
			synchronized (mtLogFile) {
				// The size is checked before appending, so the file can exceed maxLogSize by one
				// batch.
				if (logFile.length() < Config.i().maxLogSize()) {
					interProcessLock(logFile, AccessMode.Append, new InterProcessLock() {
						@Override
						public void process(FileChannel channel) throws IOException {
							channel.write(outBuffer);
						}
					});
				}

				// check cyclic log
				if ((Config.i().cyclicLogInterval() != 0) && (tmCyclicLogChecked + Config.i().cyclicLogInterval() / 10) < tm) {
					tmCyclicLogChecked = tm;
					try {
						doCyclic(logFile);
					}
					catch (Exception e) {
						S3Log.e(LOG_TAG, "failed to process cyclic log", e);
					}
				}
			}
		}
		catch (IOException e) {
			S3Log.e(LOG_TAG, "failed to write log", e);
		}
	}

	/**
	 * Reads the header timestamp on the log's first line as the file's start time; once
	 * cyclicLogInterval has passed since then, deletes rotated files older than the expiration
	 * period and renames the current log to a cyclic name, so the next append creates a fresh
	 * file.
	 */
	private static void doCyclic(File logFile) throws IOException, ParseException {
		long tm = System.currentTimeMillis();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), "UTF-8"))) {
			long mtime;
			synchronized (dfLogHeader) {
				String line = r.readLine();
				if (line == null) {
					return; // abnormal
				}

				// DateFormat.parse reads only the leading date text and ignores the rest of the
				// header line; dfLogHeader's monitor is held because CachedDateFormat is not
				// thread-safe.
				mtime = dfLogHeader.parse(line);
			}
			if (tm < (mtime + Config.i().cyclicLogInterval())) {
				return;
			}
		}
		File[] list = logFile.getParentFile().listFiles();
		if (list == null) {
			return;
		}
		for (File v : list) {
			long mtime = Config.i().getTimeOfCyclicLogFile(v.getName());
			// -1 marks a name that is not a rotated log file.
			if (mtime == -1) {
				continue;
			}
			if ((mtime + Config.i().cycligLogExpirationPeriod()) < tm) {
				if (!v.delete()) {
					throw new RuntimeException("Cannot remove old log file: " + v.getName());
				}
			}
		}
		if (!logFile.renameTo(new File(logFile.getParentFile(), Config.i().getCyclicLogFileName(tm)))) {
			throw new RuntimeException("Cannot rename log file");
		}
	}

	/*
	 * en: Formatting utilities
	 * jp: フォーマット用ユーティリティ
	 */

	public static Throwable captureStackTrace() {
		// Throwing and catching records the current stack; the top frame, this method itself, is
		// removed so the trace starts at the caller.
		try {
			throw new CaptureStackTrace();
		}
		catch (CaptureStackTrace e2) {
			StackTraceElement[] ste = e2.getStackTrace();
			if ((ste != null) && (ste.length != 0) && ste[0].getMethodName().equals("captureStackTrace")) {
				e2.setStackTrace(Arrays.copyOfRange(ste, 1, ste.length));
			}
			return e2;
		}
	}

	@SuppressWarnings("serial")
	private static class CaptureStackTrace extends Exception {
	}

	/**
	 * Appends " @" plus a formatted date after each matched millisecond value, e.g.
	 * "(1234567890123)" becomes "(1234567890123 @...)"; on any formatting error the match is kept
	 * unchanged. Null input returns null.
	 */
	public static String replaceTime(String src) {
		if (src == null) {
			return null;
		}

		// StringBuffer is used because Matcher.appendReplacement takes one.
		StringBuffer s = new StringBuffer(src.length());
		Matcher m = pTime.matcher(src);
		while (m.find()) {
			try {
				String t;
				synchronized (dfTime) {
					t = dfTime.format(new Date(Long.parseLong(m.group(2))));
				}
				m.appendReplacement(s, m.group(1) + m.group(2) + " @" + t + m.group(3));
			}
			catch (Exception e) {
				m.appendReplacement(s, m.group());
			}
		}
		m.appendTail(s);

		return s.toString();
	}

	private static String formatLogHeader(long tm) {
		synchronized (dfLogHeader) {
			// Produces "date time: pid: threadId: ", reused as the prefix of every line outLog
			// writes.
			return dfLogHeader.format(tm) + ": " + android.os.Process.myPid() + ": " + Thread.currentThread().getId() + ": ";
		}
	}

	/**
	 * Increments across all calls, so each printed throwable gets a distinct [n] that its
	 * suppressed entries refer back to.
	 */
	private static int throwableIndex = 0;

	/**
	 * Walks the cause chain, labelling each cause "Caused by: " after the first, listing its
	 * frames, and formatting suppressed exceptions recursively.
	 */
	private static String formatThrowable(Throwable e) {
		StringBuilder text = new StringBuilder();
		Throwable cause = e;
		while (cause != null) {
			int index = throwableIndex++;

			if (cause != e) {
				text.append("Caused by: ");
			}
			text.append(cause.getClass().getName()).append("[").append(index).append("]: ").append(cause.getMessage()).append(":\n");
			StackTraceElement[] steList = cause.getStackTrace();
			if (steList != null) {
				for (StackTraceElement v : steList) {
					text.append("\tat ").append(v).append("\n");
				}
			}
			for (Throwable v : cause.getSuppressed()) {
				text.append("Suppressed (by [").append(index).append("]): ").append(formatThrowable(v));
			}
			cause = cause.getCause();
		}
		return text.toString();
	}

	/**
	 * The system id is not shown, a trailing newline is ensured, any throwable is appended, and
	 * epoch values in the result are annotated by replaceTime.
	 */
	public static String formatLog(String instanceId, String msg, Throwable e) {
		StringBuilder text = new StringBuilder();
		if (!instanceId.equals(systemInstanceId)) {
			text.append(instanceId).append(": ");
		}
		text.append(msg);
		if (!msg.endsWith("\n")) {
			text.append("\n");
		}
		if (e != null) {
			text.append("Caused by: ").append(formatThrowable(e));
		}

		String body = text.toString();
		body = replaceTime(body);
		return body;
	}

	/**
	 * Writes a marker holding msg and the pending trace ring and returns its timestamp, which
	 * names the marker for clearCrashMarker or onCrashDetected; -1 when there is no log directory.
	 * Write errors are ignored and the timestamp is still returned.
	 */
	public static long setCrashMarker(String msg) {
		File logDir = getLogDirectory();
		if (logDir == null) {
			return -1;
		}

		StringBuilder s = new StringBuilder();
		s.append((msg != null) ? msg : "no data").append("\n\npending trace log:\n");
		synchronized (mtTraceLog) {
			if (traceLog.size() == 0) {
				s.append("none\n");
			}
			else {
				for (String v : traceLog) {
					s.append(v);
				}
			}
		}

		long tm = System.currentTimeMillis();
		File marker = new File(logDir, crashMarkerPrefix + tm);
		try (OutputStream out = new FileOutputStream(marker)) {
			out.write(s.toString().getBytes("UTF-8"));
		}
		catch (Exception e) {
		}

		flushLog();
		return tm;
	}

	/**
	 * Appends crash details to the marker named by tm, creating it when absent, then collects logs
	 * immediately instead of waiting for the next start.
	 */
	public static void onCrashDetected(long tm, String msg, Throwable e) {
		if (tm == -1) {
			tm = System.currentTimeMillis();
		}
		File logDir = getLogDirectory();
		if (logDir == null) {
			return;
		}

		File marker = new File(logDir, crashMarkerPrefix + tm);
		try (OutputStream out = new FileOutputStream(marker, true)) {
			out.write(("\n\nCrash detected\n" + formatLog(systemInstanceId, msg, e)).getBytes("UTF-8"));
		}
		catch (Exception e2) {
		}

		collectLog();
	}

	/**
	 * Formats with SimpleDateFormat only about once a day, caching the 11-character "yyyy/MM/dd "
	 * prefix and tmDay, the time of that day's midnight; later calls build the time of day from tm
	 * - tmDay arithmetically.
	 */
	private static class CachedDateFormat {
		final DateFormat df;
		long tmDay;
		String dayString;

		CachedDateFormat() {
			df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);
		}

		String format(long tm) {
			// tmDay starts at 0, so the first call takes this full-format path.
			if ((tmDay + 1000 * 60 * 60 * 24) < tm) { // 24 hours
				String s = df.format(new Date(tm));
				try {
					dayString = s.substring(0, 11);
					// Subtracts the formatted time of day; e.g. for 13:05:07.042 it removes 42 +
					// 1000*(7 + 60*(5 + 60*13)) = 47107042 ms, leaving midnight.
					tmDay = tm - (Integer.parseInt(s.substring(20, 23))
							+ 1000 * (Integer.parseInt(s.substring(17, 19))
									+ 60 * (Integer.parseInt(s.substring(14, 16))
											+ Integer.parseInt(s.substring(11, 13)) * 60)));
				}
				catch (Exception e) {
					// Resetting to 0 forces a full format on the next call.
					tmDay = 0;
				}
				return s;
			}
			tm -= tmDay;
			int v0 = (int)(tm % 1000);
			tm /= 1000;
			int v1 = (int)(tm % 60);
			tm /= 60;
			int v2 = (int)(tm % 60);
			tm /= 60;
			int v3 = (int)(tm);
			return dayString
					+ (char)('0' + (v3 / 10))
					+ (char)('0' + (v3 % 10))
					+ ":"
					+ (char)('0' + (v2 / 10))
					+ (char)('0' + (v2 % 10))
					+ ":"
					+ (char)('0' + (v1 / 10))
					+ (char)('0' + (v1 % 10))
					+ "."
					+ (char)('0' + (v0 / 100))
					+ (char)('0' + ((v0 / 10) % 10))
					+ (char)('0' + (v0 % 10));
		}

		/**
		 * Not synchronized itself; doCyclic calls it under dfLogHeader's monitor.
		 */
		long parse(String s) throws ParseException {
			return df.parse(s).getTime();
		}
	}

	/* package */ interface InterProcessLock {
		/**
		 * Runs while the exclusive file lock is held; the channel is closed after it returns.
		 */
		void process(FileChannel fc) throws IOException;
	}

	enum AccessMode {
		WriteOnly,
		ReadAndWrite,
		Append,
	}

	/**
	 * writeLog1 checks Buffered, FlushTrace and FlushSelf to route each line.
	 */
	enum LogAttribute {
		Buffered,
		FlushSelf,
		FlushTrace,
		Error,
	}

	/* package */ static void dumpStatesToLogcat(String tag, File dir) {
		// Collects each file's first line, as a JSON object when it parses and as a string
		// otherwise, under the file's name, then xz-compresses and Base64-encodes the result.
		// Unreadable files are skipped, and output over 20000 characters is not logged, so there
		// are at most five chunks.
		try {
			JSONObject json = new JSONObject();
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				String line;
				try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
					line = r.readLine();
				}
				catch (Exception e) {
					// unreadable files are skipped
					continue;
				}
				try {
					json.put(file.getName(), new JSONObject(line));
				}
				catch (JSONException e) {
					json.put(file.getName(), line);
				}
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			OutputStream out = new CompressorStreamFactory().createCompressorOutputStream("xz", bo);
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			String b64 = new String(Base64.encode(bo.toByteArray(), Base64.NO_WRAP), "UTF-8");
			if (b64.length() > 20000) { // skip too large output
				return;
			}
			List<String> list = new ArrayList<>();
			// Splits into 4000-character chunks, e.g. 9000 characters give three chunks.
			for (int pos = 0; pos < b64.length(); pos += 4000) {
				list.add(b64.substring(pos, Math.min(b64.length(), pos + 4000)));
			}
			for (int i = 0; i < list.size();) {
				// The first chunk starts with '#' and the others with '$'; the last ends with '#'
				// and the others with '$', so a single chunk reads "#...#". The ++i here advances
				// the loop.
				S3Log.d(tag, ((i == 0) ? "#" : "$") + list.get(i) + ((++i == list.size()) ? "#" : "$"));
			}
		}
		catch (Exception e) {
			S3Log.d(tag, "dumpStatesToLogcat: failed", e);
		}
	}
}
