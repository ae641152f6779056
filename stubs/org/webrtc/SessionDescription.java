package org.webrtc;

/**
 * Stands in for WebRTC's SessionDescription: carries the type and the SDP text it is given.
 */
public class SessionDescription {

    /** Kind of description. */
    public enum Type {
        OFFER, PRANSWER, ANSWER;

        /** The lower-case name used in signaling. */
        public String canonicalForm() {
            return name().toLowerCase(java.util.Locale.US);
        }

        /** The type from its lower-case name. */
        public static Type fromCanonicalForm(String canonical) {
            return valueOf(canonical.toUpperCase(java.util.Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
