package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Collect informations and build a {@link ModeLog}'s detail part instance.
 */
public final class ModeDetail extends LogDetail {
    private final String currentMode;
    private final String nextMode;

    private ModeDetail(Builder builder) {
        // Both names are required; a missing one makes build() throw NullPointerException.
        this.currentMode = Objects.requireNonNull(builder.currentMode);
        this.nextMode = Objects.requireNonNull(builder.nextMode);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Put required member data
        map.put("currentMode", currentMode);
        map.put("nextMode", nextMode);

        return map;
    }

    /**
     * Collect informations and build a ModeDetail instance.
     */
    public static final class Builder {
        private String currentMode;
        private String nextMode;

        public ModeDetail build() {
            return new ModeDetail(this);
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
