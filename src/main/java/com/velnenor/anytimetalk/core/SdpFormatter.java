package com.velnenor.anytimetalk.core;

import org.webrtc.SessionDescription;

/**
 * Formats an SDP as readable text, one line per attribute.
 */
public class SdpFormatter {
    /**
     * Empty lines are dropped, and each remaining line goes on its own line indented by one space.
     */
    public static String format(SessionDescription sdp) {
        StringBuilder sb = new StringBuilder();
        sb.append("SessionDescription: ").append(sdp.type);
        for (String line : sdp.description.split("\r\n")) {
            if (!line.isEmpty()) {
                sb.append("\n ").append(line);
            }
        }
        return sb.toString();
    }
}
