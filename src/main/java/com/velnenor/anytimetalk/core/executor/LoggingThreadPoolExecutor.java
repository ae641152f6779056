/*
 * Thread pool executor that logs a warning for each task that ends in failure. After every run,
 * afterExecute passes the task and any thrown error to extractException. That helper also recovers
 * failures a Future-wrapped task caught instead of throwing, and the scheduled executor in this
 * package reuses it.
 */
package com.velnenor.anytimetalk.core.executor;

import com.velnenor.anytimetalk.core.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoggingThreadPoolExecutor extends ThreadPoolExecutor {

  private static final String LOG_TAG = "c";

  public LoggingThreadPoolExecutor(
      int corePoolSize,
      int maximumPoolSize,
      long keepAliveTime,
      TimeUnit unit,
      BlockingQueue<Runnable> workQueue,
      ThreadFactory threadFactory,
      RejectedExecutionHandler handler) {
    super(
        corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
  }

  /**
   * Returns t unchanged when it is non-null. Otherwise, for a done and not cancelled Future, get
   * returns at once and its cause becomes the result: a submitted body that threw
   * IllegalStateException yields that IllegalStateException. Plain runnables and successful
   * futures give null.
   */
  static Throwable extractException(Runnable r, Throwable t) {
    if (t == null && r instanceof Future<?>) {
      Future<?> future = (Future<?>) r;
      if (future.isDone() && !future.isCancelled()) {
        try {
          future.get();
        } catch (CancellationException e) {
          t = e;
        } catch (ExecutionException e) {
          t = e.getCause();
        } catch (InterruptedException e) {
          // Puts the interrupt flag back so the pool thread still sees it; t stays null in this
          // case.
          Thread.currentThread().interrupt(); // ignore/reset
        }
      }
    }
    return t;
  }

  @Override
  protected void afterExecute(Runnable r, Throwable t) {
    super.afterExecute(r, t);
    t = extractException(r, t);
    if (t != null) {
      Logger.w(LOG_TAG, "The exception is thrown on task", t);
    }
  }
}
