package com.velnenor.agent.egfw.logger.analysis.sink;

/**
 * Class for logging Mode change event.
 */
public final class ModeLog extends AnalysisLog {
    private ModeLog(Builder builder) {
        // Both mode names are required; a null one throws NullPointerException from ModeDetail at
        // build().
        super("Mode",
                ModeDetail.builder()
                        .setCurrentMode(builder.currentMode)
                        .setNextMode(builder.nextMode)
                        .build());
    }

    /**
     * Get a builder of ModeLog.
     *
     * @return A builder of ModeLog.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Build a ModeLog.
     */
    public final static class Builder {
        private String currentMode;
        private String nextMode;

        public ModeLog build() {
            return new ModeLog(this);
        }

        /**
         * Set current mode name.
         *
         * @param currentMode Current mode name.
         * @return This Builder's instance.
         */
        public Builder setCurrentMode(String currentMode) {
            this.currentMode = currentMode;
            return this;
        }

        /**
         * Set next mode name.
         *
         * @param nextMode Next mode name.
         * @return This Builder's instance.
         */
        public Builder setNextMode(String nextMode) {
            this.nextMode = nextMode;
            return this;
        }
    }
}
