/*
 * Supplies the host's fixed settings to the base s3lib Config. Debug mode, crash logging, full
 * logcat output and saving internal state on exceptions are all turned off. The log tag is fixed,
 * and cyclic logging uses a one-day interval with a fourteen-day expiry. The constructor keeps the
 * Context so the package manager can be queried.
 */
package com.velnenor.aa.s3lib.user;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velnenor.aa.s3lib.LogLevel;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Config extends com.velnenor.aa.s3lib.Config {

  private static final String LOG_DIR_NAME = "xea20-debug";
  private static final String LOG_FILE_NAME = "log.txt";
  private final DateFormat mLogFileDf = new SimpleDateFormat("yyyyMMdd");
  private Context mContext;

  public Config(final Context context) {
    super(context);
    mContext = context;
  }

  /**
   * Reads the versionName of the application's own package. It falls back to "unknown" when the
   * package manager cannot find that package.
   */
  private String getHostAppVersion() {
    PackageManager pm = mContext.getPackageManager();
    String ver;
    try {
      ver = pm.getPackageInfo(mContext.getApplicationContext().getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      ver = "unknown";
    }
    return ver;
  }

  @Override
  protected boolean allowDebug() {
    return false;
  }

  @Override
  protected LogLevel overwriteLogLevel() {
    return null;
  }

  @Override
  protected String logTag() {
    return "S3LOG";
  }

  @Override
  protected File getLogDir() {
    return null;
  }

  @Override
  protected File getLogFile(File baseDir) {
    return null;
  }

  @Override
  protected long cyclicLogInterval() {
    // Worked value: 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, computed in int and widened to
    // long.
    return 24 * 60 * 60 * 1000;
  }

  @Override
  protected long maxLogSize() {
    // Long.MAX_VALUE is the largest value a long can hold.
    return Long.MAX_VALUE;
  }

  @Override
  protected boolean outputFullLogToLogcat() {
    return false;
  }

  @Override
  protected long cycligLogExpirationPeriod() {
    // 14 * 24 * 60 * 60 * 1000 = 1,209,600,000, which still fits below Integer.MAX_VALUE
    // (2,147,483,647), so the int product does not wrap before widening.
    return 14 * 24 * 60 * 60 * 1000;   // Two weeks.
  }

  @Override
  protected boolean enableCrashLog() {
    return false;
  }

  @Override
  protected boolean saveInternalStateOnExceptionRaised() {
    return false;
  }
}
