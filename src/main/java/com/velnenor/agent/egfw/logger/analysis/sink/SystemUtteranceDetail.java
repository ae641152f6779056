package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that holds detail values of the system utterance log.
 */
public final class SystemUtteranceDetail extends LogDetail {
    private final String mText;
    private final String substituteText;

    private SystemUtteranceDetail(Builder builder) {
        // No null checks here, unlike the other details, so either field may be null.
        this.mText = builder.mText;
        this.substituteText = builder.substituteText;
    }

    /**
     * Returns a SystemUtteranceDetail builder.
     *
     * @return a SystemUtteranceDetail builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a map that has detail values.
     *
     * @return a map that includes detail values.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("text", mText);
        // Null values are still written as keys, unlike UserUtteranceDetail, which leaves nulls
        // out.
        map.put("substituteText", substituteText);
        return map;
    }

    /**
     * Collect informations and build a {@link SystemUtteranceDetail} instance.
     */
    public final static class Builder {
        private String mText;
        private String substituteText;

        /**
         * Build a SystemUtteranceDetail.
         *
         * @return A SystemUtteranceDetail instance.
         */
        public SystemUtteranceDetail build() {
            return new SystemUtteranceDetail(this);
        }

        /**
         * Set text value.
         *
         * @param text text of a system utterance.
         * @return This Builder's instance.
         */
        public Builder setText(String text) {
            this.mText = text;
            return this;
        }

        /**
         * Set a substitute message for this system utterance.
         *
         * @param substituteText a substitute message.
         * @return This Builder's instance.
         */
        public Builder setSubstituteText(String substituteText) {
            this.substituteText = substituteText;
            return this;
        }
    }
}
