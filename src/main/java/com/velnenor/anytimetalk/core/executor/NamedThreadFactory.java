/*
 * Thread factory that gives every new thread the same fixed name and makes it non-daemon, so live
 * threads keep the JVM running.
 */
package com.velnenor.anytimetalk.core.executor;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

  private final String mThreadName;

  public NamedThreadFactory(String threadName) {
    mThreadName = threadName;
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread thread = new Thread(r, mThreadName);
    if (thread.isDaemon()) {
      thread.setDaemon(false);
    }

    return thread;
  }
}
