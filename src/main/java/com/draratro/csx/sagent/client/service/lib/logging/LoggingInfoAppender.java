/*
 * Adds device and TTS-engine details to the additional data of client log entries, but only for
 * the events on an allowlist. For other events the log is left unchanged.
 */
package com.draratro.csx.sagent.client.service.lib.logging;

import android.os.Build;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;

/*
 * Appending information to additional data in the log.
 */
public final class LoggingInfoAppender {
    /**
     * Matched exactly and case-sensitively against the log's event name.
     */
    private static final String[] allowedEvents = new String[] {
            "CLIENT_APP_START",
            "READ_SERVICE_NOTICE"
    };

    public static void appendBuildInfo(SAgentClientLoggingLog log, String ttsEngine) {
        if (isAllowedEvent(log)) {
            String buildInfo = buildInfoString(ttsEngine);
            String current = log.getAdditional();
            // The build info goes first, and any existing text follows after a comma. With current
            // "a=1" and a blank engine, the result ends in "TTS.ENGINE:Unknown,a=1". With blank
            // current text, only the build info is stored.
            log.setAdditional(StringUtils.isNotBlank(current) ? buildInfo + "," + current : buildInfo);
        }
    }

    private static boolean isAllowedEvent(SAgentClientLoggingLog log) {
        for (String allowedEvent : allowedEvents) {
            if (allowedEvent.equals(log.getEvent())) {
                return true;
            }
        }

        return false;
    }

    private static String buildInfoString(String ttsEngine) {
        return new StringBuilder()
                .append("Build.BRAND:").append(Build.BRAND).append(",")
                .append("Build.MODEL:").append(Build.MODEL).append(",")
                .append("Build.VERSION.SDK_INT:").append(Build.VERSION.SDK_INT).append(",")
                .append("TTS.ENGINE:").append(StringUtils.isNotBlank(ttsEngine) ? ttsEngine : "Unknown")
                .toString();
    }
}
