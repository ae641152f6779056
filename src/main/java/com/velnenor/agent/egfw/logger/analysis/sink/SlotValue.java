/*
 * Holds one slot name and phrase pair, which UserUtteranceDetail turns into a map inside its slots
 * list. Values go in through the Builder, and build() throws NullPointerException if the name or
 * phrase was never set.
 */
package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class SlotValue extends MapEntrySupport {
    private final String slotName;
    private final String phrase;

    private SlotValue(Builder builder) {
        slotName = Objects.requireNonNull(builder.slotName);
        phrase = Objects.requireNonNull(builder.phrase);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a new map on each call with the keys slotName and phrase, both non-null by
     * construction.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("slotName", slotName);
        map.put("phrase", phrase);

        return map;
    }

    /**
     * Collect informations and build a {@link SlotValue} instance.
     */
    public static final class Builder {
        private String slotName;
        private String phrase;

        public SlotValue build() {
            return new SlotValue(this);
        }

        public Builder setSlotName(String slotName) {
            this.slotName = slotName;
            return this;
        }

        public Builder setPhrase(String phrase) {
            this.phrase = phrase;
            return this;
        }
    }
}
