/*
 * Parses the "candidate:" line of a WebRTC ICE candidate into its space-separated fields. The
 * fields are foundation, component, transport, priority, address, port and type, then optional
 * raddr and rport, then any further name/value pairs. parse() checks the attribute name before the
 * first colon and gives the rest to CandidateInfo. A malformed tail is logged and leaves the
 * fields read so far in place.
 */
package com.velnenor.anytimetalk.core;

import android.util.ArrayMap;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.webrtc.IceCandidate;

/**
 * ICE candidateをパースした結果を保持します。
 */
abstract class CandidateParser {

    static class CandidateInfo extends CandidateParser {

        private static final String LOG_TAG = CandidateParser.class.getSimpleName() + "$" + CandidateInfo.class.getSimpleName();

        String foundation;
        String componentId;
        String transport;
        String priority;
        String ip;
        String port;
        String type;

        String relatedAddress;  // for non-host type candidates
        String relatedPort;  // for non-host type candidates

        Map<String, String> extensions;

        /**
         * index is the position of the colon; when it is negative every field stays null and only
         * a warning is logged.
         */
        CandidateInfo(String candidate, int index) {
            if (index < 0) {
                Logger.warn(LOG_TAG, "SDP candidate has no attribute");
                return;
            }

            String attributes = candidate.substring(index + 1);
            // Tokens are read strictly in order. For "candidate:1 1 udp 100 <ip> 5000 typ host
            // generation 0", the tokens give foundation "1", componentId "1", transport "udp",
            // priority "100", port "5000", type "host" and extensions {generation=0}.
            Iterator<String> iterator = Arrays.asList(attributes.split(" ")).iterator();

            try {
                foundation = iterator.next();
                componentId = iterator.next();
                transport = iterator.next();
                priority = iterator.next();
                ip = iterator.next();
                port = iterator.next();

                // A wrong keyword at this position is only logged, and the next token is still
                // taken as the type.
                if (!"typ".equals(iterator.next())) {
                    Logger.warn(LOG_TAG, "SDP candidate cand-type is invalid");
                }
                type = iterator.next();

                // With nothing after the type, relatedAddress, relatedPort and extensions all stay
                // null.
                if (!iterator.hasNext()) {
                    return;
                }

                String name = iterator.next();
                String value = iterator.next();
                if ("raddr".equals(name)) {
                    relatedAddress = value;

                    if (!iterator.hasNext()) {
                        return;
                    }

                    name = iterator.next();
                    value = iterator.next();
                }

                // This check runs whether or not raddr was found, so a lone rport is still
                // recognized; raddr after rport falls into extensions.
                if ("rport".equals(name)) {
                    relatedPort = value;

                    if (!iterator.hasNext()) {
                        return;
                    }

                    name = iterator.next();
                    value = iterator.next();
                }

                // Created only when at least one pair remains after raddr and rport, so callers
                // can see null instead of an empty map.
                extensions = new ArrayMap<>();
                do {
                    extensions.put(name, value);

                    if (!iterator.hasNext()) {
                        return;
                    }
                    name = iterator.next();
                    value = iterator.next();
                } while (true);
            } catch (NoSuchElementException e) {
                Logger.warn(LOG_TAG, "SDP candidate attribute is invalid");
            }
        }

        /**
         * @return ホスト自身のIPアドレスを表す場合はtrue。
         */
        boolean isHost() {
            return "host".equals(type);
        }

        /**
         * @return NAT変換後のIPアドレスを表す場合はtrue。
         */
        boolean isReflexive() {
            return "srflx".equals(type) || "prflx".equals(type);
        }

        /**
         * @return TURNサーバーで中継されたアドレスを表す場合はtrue。
         */
        boolean isRelay() {
            return "relay".equals(type);
        }
    }

    /**
     * {@link IceCandidate}をParseして、{@link CandidateInfo}を返す。
     *
     * @return 失敗時はnull
     */
    public static CandidateParser parse(IceCandidate candidate) {
        int pos = candidate.sdp.indexOf(":");
        // With no colon, the whole line is compared, so only a bare "candidate" passes, and it
        // yields a CandidateInfo with all fields null.
        String attr = pos >= 0 ? candidate.sdp.substring(0, pos) : candidate.sdp;
        if (!"candidate".equals(attr)) {
            return null;
        }

        return new CandidateInfo(candidate.sdp, pos);
    }

    /**
     * {@link IceCandidate}をParseして、{@link CandidateInfo}を返す。
     *
     * @return 失敗時はnull
     */
    public static CandidateInfo parseCandidate(IceCandidate candidate) {
        CandidateParser parsed = parse(candidate);

        // parse() can only return a CandidateInfo or null, so this cast simply narrows the type.
        return parsed instanceof CandidateInfo ? (CandidateInfo)parsed : null;
    }
}
