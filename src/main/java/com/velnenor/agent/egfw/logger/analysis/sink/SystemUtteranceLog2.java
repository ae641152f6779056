package com.velnenor.agent.egfw.logger.analysis.sink;

/**
 * Class that holds informations of the log that defines a system utterance.
 */
public final class SystemUtteranceLog2 extends AnalysisLog {

    private SystemUtteranceLog2(Builder builder) {
        // Text and substitute text are both optional; nulls are passed through without any check.
        super("SystemUtterance",
                SystemUtteranceDetail.builder()
                        .setText(builder.mText)
                        .setSubstituteText(builder.substituteText)
                        .build());
    }

    /**
     * Return a SystemUtteranceLog2 builder.
     *
     * @return a SystemUtteranceLog2 builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collect informations and build a {@link SystemUtteranceLog2} instance.
     */
    public static final class Builder {
        private String mText;
        private String substituteText;

        /**
         * Build a SystemUtteranceLog2.
         *
         * @return A SystemUtteranceLog2 instance.
         */
        public SystemUtteranceLog2 build() {
            return new SystemUtteranceLog2(this);
        }

        /**
         * Set text data.
         *
         * @param text text utterance data.
         * @return A {@link Builder}
         */
        public Builder setText(String text) {
            this.mText = text;
            return this;
        }

        /**
         * Set substitute text.
         *
         * @param substituteText substitute text.
         * @return A {@link Builder}
         */
        public Builder setSubstituteText(String substituteText) {
            this.substituteText = substituteText;
            return this;
        }
    }
}
