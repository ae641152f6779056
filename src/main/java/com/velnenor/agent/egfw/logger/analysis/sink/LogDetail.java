/*
 * Each log type's detail supplies a map that AnalysisLog.toJson nests under logDetail.
 */
package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.Map;

public abstract class LogDetail extends MapEntrySupport {
    public abstract Map<String, Object> toMap();
}
