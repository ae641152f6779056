/*
 * Parses an SDP into its session-level lines and one editable line list per m= section, applies
 * the settings gathered through the fluent setters, and rebuilds a SessionDescription of the same
 * type. Callers chain forceCodec and setMaxAverageBitrate, then call toSessionDescription. That
 * call first moves the forced codec's payload type to the front of each audio m= line and then
 * adds or updates the Opus fmtp line. The edits are made in place on the stored section lists, and
 * only during the first toSessionDescription call.
 */
package com.velnenor.anytimetalk.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.SessionDescription;

/**
 * Munges SDP to the desired shape.
 */
class SdpMunger {
    private static final String LOG_TAG = "bv";
    private final SessionDescription originalDescription;
    private final List<String> headerLines;
    private final List<List<String>> mediaSections;
    /**
     * null forces no codec, and a forcedClockRate of 0 accepts any clock rate of that codec; for
     * the two limits below, 0 means unset.
     */
    private String forcedCodec = null;
    private int forcedClockRate = 0;
    private int maxAverageBitrate = 0;
    private int maxPlaybackRate = 0;
    /**
     * Set after the first munging pass, so later toSessionDescription calls only re-serialize, and
     * setter calls made after that pass no longer change the output.
     */
    private boolean modified = false;

    SdpMunger(SessionDescription sdp) {
        originalDescription = sdp;

        // split drops trailing empty strings, and Arrays.asList is fixed-size, so the header keeps
        // a view of it while each section is copied into an ArrayList that applyOpusFmtp can
        // append to. Lines v=, o=, m=audio, a=rtpmap, m=video give two header lines and the
        // sections [m=audio, a=rtpmap] and [m=video].
        List<String> lines = Arrays.asList(sdp.description.split("\r\n"));

        final int lineCount = lines.size();
        int mediaLineIndex = findMediaLine(lines, 0);

        if (mediaLineIndex < 0) {
            headerLines = lines;
            mediaSections = Collections.emptyList();
        } else {
            headerLines = lines.subList(0, mediaLineIndex);
            mediaSections = new ArrayList<List<String>>();

            while (mediaLineIndex < lineCount) {
                List<String> mediaSectionLine;
                int nextMediaIndex = findMediaLine(lines, mediaLineIndex + 1);
                // findMediaLine returns -1 when no later m= line exists, which fails this test, so
                // the last section runs to the end.
                if (nextMediaIndex > mediaLineIndex) {
                    mediaSectionLine = new ArrayList<String>(lines.subList(mediaLineIndex, nextMediaIndex));
                    mediaLineIndex = nextMediaIndex;
                } else {
                    mediaSectionLine = new ArrayList<String>(lines.subList(mediaLineIndex, lineCount));
                    mediaLineIndex = lineCount;
                }
                mediaSections.add(mediaSectionLine);
            }
        }
    }

    private void forceAudioPayloadType() {
        if (forcedCodec == null) return;

        for (List<String> lines : mediaSections) {
            if (lines.isEmpty()) continue;

            String mediaSectionHeaderLine = lines.get(0);
            if (!mediaSectionHeaderLine.startsWith("m=audio ")) continue;

            String payloadType = findPayloadType(lines, forcedCodec, forcedClockRate);
            if (payloadType == null) continue;

            String[] payloadTypes = mediaSectionHeaderLine.split(" ");
            // An m= line holds media, port and protocol before its payload types; with fewer than
            // four fields there is nothing to reorder.
            if (payloadTypes.length < 4) continue;

            StringBuilder sb = new StringBuilder();
            sb.append(payloadTypes[0]).append(" ").append(payloadTypes[1]).append(" ");
            sb.append(payloadTypes[2]).append(" ").append(payloadType);
            Logger.debug(LOG_TAG,
                    "Force payload type: " + payloadType
                            + " (" + forcedCodec + (forcedClockRate != 0 ? "/" + forcedClockRate : "") + ")");

            // The chosen type goes first and the rest keep their order without it. Forcing PCMU
            // with a=rtpmap:0 PCMU/8000 turns "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 0" into
            // "m=audio 9 UDP/TLS/RTP/SAVPF 0 111 103".
            for (int i = 3; i < payloadTypes.length; i++) {
                if (!payloadType.equals(payloadTypes[i])) {
                    sb.append(" ").append(payloadTypes[i]);
                }
            }

            String newHeader = sb.toString();
            lines.set(0, newHeader);
            Logger.debug(LOG_TAG, "Update to: " + newHeader);

        }
    }

    private void applyOpusFmtp() {
        if (maxAverageBitrate == 0 && maxPlaybackRate == 0) return;

        for (List<String> lines : mediaSections) {
            if (lines.isEmpty()) continue;

            String mediaSectionHeaderLine = lines.get(0);
            if (!mediaSectionHeaderLine.startsWith("m=audio ")) continue;

            // The forced clock rate narrows the Opus lookup only when the forced codec is opus in
            // any letter case.
            String payloadType = findPayloadType(lines, "opus", "opus".equalsIgnoreCase(forcedCodec) ? forcedClockRate : 0);
            if (payloadType == null) continue;

            int fmtpLineIndex = findFmtpLine(lines, payloadType);
            String fmtpLine;
            // Without an fmtp line for that type, a new one is appended to the end of the section,
            // for example "a=fmtp:111 maxaveragebitrate=32000; maxplaybackrate=16000" when both
            // limits are set.
            if (fmtpLineIndex < 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("a=fmtp:").append(payloadType).append(" ");

                boolean delimiter = false;
                if (maxAverageBitrate != 0) {
                    sb.append("maxaveragebitrate").append("=").append(maxAverageBitrate);
                    delimiter = true;

                }

                if (maxPlaybackRate != 0) {
                    if (delimiter) {
                        sb.append("; ");
                    }
                    sb.append("maxplaybackrate").append("=").append(maxPlaybackRate);
                }

                fmtpLine = sb.toString();
                lines.add(fmtpLine);
                Logger.debug(LOG_TAG, "Add opus fmtp: " + fmtpLine);
            } else {
                fmtpLine = lines.get(fmtpLineIndex);
                if (maxAverageBitrate != 0) {
                    fmtpLine = setFmtpParameter(fmtpLine, "maxaveragebitrate", maxAverageBitrate);
                }

                if (maxPlaybackRate != 0) {
                    fmtpLine = setFmtpParameter(fmtpLine, "maxplaybackrate", maxPlaybackRate);
                }

                lines.set(fmtpLineIndex, fmtpLine);
                Logger.debug(LOG_TAG, "Update opus fmtp: "+ fmtpLine);
            }
        }
    }

    private static String findPayloadType(List<String> lines, String codec, int clockRate) {
        if (clockRate != 0) {
            // The first pass needs the exact clock rate and allows a channel suffix such as /2.
            // The second pass accepts any rate, so opus at 16000 still yields 111 from
            // "a=rtpmap:111 opus/48000/2". The codec string becomes part of the regular
            // expression, and (?i) makes the rest of the match case-insensitive.
            Pattern p = Pattern.compile("^a=rtpmap:([0-9]+) (?i)" + codec + "(?i)/" + clockRate + "(?:/.+)?$");
            for (String line : lines) {
                Matcher m = p.matcher(line);
                if (m.find() && m.groupCount() >= 1) {
                    return m.group(1);
                }
            }
        }
        Pattern p = Pattern.compile("^a=rtpmap:([0-9]+) (?i)" + codec + "(?i)/");
        for (String line : lines) {
            Matcher m = p.matcher(line);
            if (m.find() && m.groupCount() >= 1) {
                return m.group(1);
            }
        }

        return null;
    }

    private static int findFmtpLine(List<String> lines, String payloadType) {
        // The trailing space stops payload 11 from matching an "a=fmtp:111 ..." line.
        String prefix = "a=fmtp:" + payloadType + " ";
        final int lineCount = lines.size();
        for (int i = 0; i < lineCount; ++i) {
            if (lines.get(i).startsWith(prefix)) return i;
        }
        return -1;
    }

    private static String setFmtpParameter(String fmtpLine, String name, int value) {
        // The space or semicolon before the name anchors it at a parameter boundary. With a value
        // of 16000, "a=fmtp:111 maxplaybackrate=48000" becomes "a=fmtp:111 maxplaybackrate=16000".
        // With 32000, "a=fmtp:111 minptime=10" gains "; maxaveragebitrate=32000".
        Pattern p = Pattern.compile("[; ]" + name + "=([0-9]+)");
        Matcher m = p.matcher(fmtpLine);
        if (m.find()) {
            // Replace only the value, keeping the parameter name.
            return fmtpLine.substring(0, m.start(1)) + Integer.toString(value) + fmtpLine.substring(m.end(1));
        } else {
            return fmtpLine + "; " + name + "=" + value;
        }
    }

    private SdpMunger setPlaybackRate(int maxPlaybackRateValue) {
        // Values outside 8000 to 48000 are ignored, which keeps any earlier value.
        if (maxPlaybackRateValue >= 8000 && maxPlaybackRateValue <= 48000) {
            maxPlaybackRate = maxPlaybackRateValue;
        }
        return this;
    }

    private static int findMediaLine(List<String> lines, int startIndex) {
        final int lineCount = lines.size();
        for (int i = startIndex; i < lineCount; ++i) {
            if (lines.get(i).startsWith("m=")) {
                return i;
            }
        }
        return -1;
    }

    SessionDescription toSessionDescription() {
        if (!modified) {
            forceAudioPayloadType();
            applyOpusFmtp();
            modified = true;
        }

        StringBuilder sb = new StringBuilder();

        for (String line : headerLines) {
            sb.append(line).append("\r\n");
        }

        for (List<String> lineList : mediaSections) {
            for (String line : lineList) {
                sb.append(line).append("\r\n");
            }
        }

        return new SessionDescription(originalDescription.type, sb.toString());
    }

    /*
     * This impacts the quality of the Opus audio.
     */
    SdpMunger setMaxAverageBitrate(int maxAverageBitrateValue) {
        // Same rule as setPlaybackRate, with a range of 6000 to 510000.
        if (maxAverageBitrateValue >= 6000 && maxAverageBitrateValue <= 510000) {
            maxAverageBitrate = maxAverageBitrateValue;
        }

        return this;
    }

    SdpMunger forceCodec(String codec, int clockRate) {
        forcedCodec = codec;
        forcedClockRate = clockRate;
        // Only the exact lowercase "opus", or a null codec, also copies the clock rate into the
        // playback limit. forceCodec("opus", 16000) sets 16000, while 96000 fails
        // setPlaybackRate's range and is dropped.
        if ((codec == null || "opus".equals(codec)) && clockRate != 0) {
            setPlaybackRate(clockRate);
        }
        return this;
    }
}
