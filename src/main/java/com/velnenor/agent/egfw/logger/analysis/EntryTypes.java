package com.velnenor.agent.egfw.logger.analysis;

import com.velnenor.agent.egfw.logger.analysis.sink.AnalysisLog;
import com.velnenor.agent.egfw.logger.analysis.sink.BlankLog;
import com.velnenor.agent.egfw.logger.analysis.sink.CacheLog;
import com.velnenor.agent.egfw.logger.analysis.sink.DefaultLog;
import com.velnenor.agent.egfw.logger.analysis.sink.FallbackLog;
import com.velnenor.agent.egfw.logger.analysis.sink.GoalLog;
import com.velnenor.agent.egfw.logger.analysis.sink.ModeLog;
import com.velnenor.agent.egfw.logger.analysis.sink.RuleLog;
import com.velnenor.agent.egfw.logger.analysis.sink.StubLog;
import com.velnenor.agent.egfw.logger.analysis.sink.SystemUtteranceLog2;
import com.velnenor.agent.egfw.logger.analysis.sink.UserUtteranceLog2;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Provide a filter logic of AnalysisLog entities.<br/>
 * The logger refers {@link #isSupported} to filter out unsupported entities.
 * </p>
 */
final class EntryTypes {

    /**
     * Filled only in the static initializer and read-only afterwards. Class initialization
     * publishes it to all threads.
     */
    private static final Set<Class> SUPPORTED_TYPES = new HashSet<>();

    /**
     * Initialize the whitelist for supported entities by the logger.
     */
    static {
        SUPPORTED_TYPES.add(ModeLog.class);
        SUPPORTED_TYPES.add(RuleLog.class);
        SUPPORTED_TYPES.add(GoalLog.class);
        SUPPORTED_TYPES.add(SystemUtteranceLog2.class);
        SUPPORTED_TYPES.add(UserUtteranceLog2.class);
        SUPPORTED_TYPES.add(StubLog.class);
        SUPPORTED_TYPES.add(BlankLog.class);
        SUPPORTED_TYPES.add(CacheLog.class);
        SUPPORTED_TYPES.add(FallbackLog.class);
        SUPPORTED_TYPES.add(DefaultLog.class);
        // Both DefaultLogSink and DefaultLog are listed, and each supported class must be added on
        // its own.
        SUPPORTED_TYPES.add(DefaultLog.class);
    }

    /**
     * <p>
     * Checks whether the given {@link AnalysisLog} entity is supported by the logger.
     * </p>
     *
     * @param analysisLog the target entity will be validated.
     *
     * @return true when supported, otherwise false.
     */
    public static boolean isSupported(final AnalysisLog analysisLog) {
        // Exact class match: subclasses of listed types are rejected unless they are added
        // themselves. A null analysisLog throws NullPointerException here.
        return SUPPORTED_TYPES.contains(analysisLog.getClass());
    }
}
