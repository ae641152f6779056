/*
 * Decides what happens to a task its executor refuses: after shutdown the task is dropped with
 * only a debug log line, while a refusal from a running executor is thrown to the submitter as
 * RejectedExecutionException.
 */
package com.velnenor.anytimetalk.core.executor;

import com.velnenor.anytimetalk.core.Logger;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class LoggingRejectionHandler implements RejectedExecutionHandler {
  private static final String LOG_TAG = "a";

  @Override
  public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {
    if (executor.isShutdown()) {
      Logger.d(LOG_TAG, "Discard task " + r + " after shutdown");
    } else {
      throw new RejectedExecutionException(
          "Task " + r + " rejected from " + executor + " even though not shutdown");
    }
  }
}
