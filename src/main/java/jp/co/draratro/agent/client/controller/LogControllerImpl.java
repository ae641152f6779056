/*
 * Keeps the event logger built by the core-manager factory, and refuses a null one at
 * construction.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import jp.co.draratro.agent.client.model.logger.EventLogger;

/**
 * Implementation of LogController.
 */
public class LogControllerImpl implements LogController {

  private EventLogger mEventLogger;

  public LogControllerImpl(final EventLogger eventLogger) {
    checkNotNull(eventLogger);

    this.mEventLogger = eventLogger;
  }
}
