/*
 * Scheduled executor that logs a warning whenever a finished task turns out to have failed. It
 * reuses the static extraction helper of LoggingThreadPoolExecutor, so failures a task's future
 * has caught are reported as well.
 */
package com.velnenor.anytimetalk.core.executor;

import com.velnenor.anytimetalk.core.Logger;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class LoggingScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

  private static final String LOG_TAG = "b";

  public LoggingScheduledThreadPoolExecutor(
      int corePoolSize, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
    super(corePoolSize, threadFactory, handler);
  }

  @Override
  protected void afterExecute(Runnable r, Throwable t) {
    super.afterExecute(r, t);
    // Scheduled tasks run inside futures that catch what the body throws, so t is normally null
    // here; the helper reads the failure back out of the finished future.
    t = LoggingThreadPoolExecutor.extractException(r, t);
    if (t != null) {
      Logger.w(LOG_TAG, "The exception is thrown on task", t);
    }
  }
}
