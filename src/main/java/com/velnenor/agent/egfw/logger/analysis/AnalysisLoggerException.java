package com.velnenor.agent.egfw.logger.analysis;

/**
 * <p>
 * Represents that an exception occurred in AnalysisLogger.
 * </p>
 */
public final class AnalysisLoggerException extends RuntimeException {
}
