package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.List;

/**
 * Class that defines a user utterance log.
 */
public final class UserUtteranceLog2 extends AnalysisLog {

    private UserUtteranceLog2(Builder builder) {
        // All fields are optional; unset values stay null and are left out of the detail map.
        super("UserUtterance",
                UserUtteranceDetail.builder()
                        .setBeginTime(builder.beginTime)
                        .setCurrentTime(builder.currentTime)
                        .setEndTime(builder.endTime)
                        .setEventGroup(builder.eventGroup)
                        .setEventName(builder.mEventName)
                        .setHasTime(builder.hasTime)
                        .setKey(builder.mKey)
                        .setNluGroup(builder.nluGroup)
                        .setNluId(builder.nluId)
                        .setNluTimeZone(builder.nluTimeZone)
                        .setPhrase(builder.phrase)
                        .setPronunciation(builder.pronunciation)
                        .setReadOut(builder.readOut)
                        .setSemanticFrame(builder.semanticFrame)
                        .setSentence(builder.mSentence)
                        .setSentenceId(builder.mSentenceId)
                        .setSlotName(builder.slotName)
                        .setSlots(builder.slots)
                        .build());
    }

    /**
     * Return a UserUtteranceLog2 builder.
     *
     * @return a UserUtteranceLog2 builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collect informations and build a {@link UserUtteranceLog2} instance.
     */
    public final static class Builder {
        private String currentTime;
        private String slotName;
        private String phrase;
        private String beginTime;
        private String endTime;
        private String eventGroup;
        private String mEventName;
        /**
         * Kept as Boolean so an unset value stays null and is left out of the map, while the
         * setter only takes a primitive.
         */
        private Boolean hasTime;
        private String mKey;
        private String nluGroup;
        private String nluId;
        private String nluTimeZone;
        private String pronunciation;
        private String readOut;
        private String semanticFrame;
        private String mSentence;
        private String mSentenceId;
        /**
         * Left null by default; null and empty lists both omit "slots" from the output.
         */
        private List<SlotValue> slots;

        /**
         * Build a UserUtteranceLog2.
         *
         * @return A UserUtteranceLog2 instance.
         */
        public UserUtteranceLog2 build() {
            return new UserUtteranceLog2(this);
        }

        /**
         * Set a list of SlotValue instance.
         *
         * @param slots a list of SlotValue.
         * @return A {@link Builder}
         */
        public Builder setSlots(List<SlotValue> slots) {
            this.slots = slots;
            return this;
        }

        /**
         * Set hasTime.
         *
         * @param hasTime hasTime value.
         * @return A {@link Builder}
         */
        public Builder setHasTime(boolean hasTime) {
            this.hasTime = hasTime;
            return this;
        }

        /**
         * Set a time of speech begin.
         *
         * @param beginTime a time of speech begin
         * @return A {@link Builder}
         */
        public Builder setBeginTime(String beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        /**
         * Set a time of this user utterance occurred.
         *
         * @param time a time of this user utterance occurred
         * @return A {@link Builder}
         */
        public Builder setCurrentTime(String time) {
            this.currentTime = time;
            return this;
        }

        /**
         * Set a time of speech end.
         *
         * @param endTime a time of speech end
         * @return A {@link Builder}
         */
        public Builder setEndTime(String endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * Set an event group value.
         *
         * @param eventGroup an event group value
         * @return A {@link Builder}
         */
        public Builder setEventGroup(String eventGroup) {
            this.eventGroup = eventGroup;
            return this;
        }

        /**
         * Set an event name.
         *
         * @param eventName an event name
         * @return A {@link Builder}
         */
        public Builder setEventName(String eventName) {
            this.mEventName = eventName;
            return this;
        }

        /**
         * Set a key string of speech data.
         *
         * @param key a key string of speech data.
         * @return A {@link Builder}
         */
        public Builder setKey(String key) {
            this.mKey = key;
            return this;
        }

        /**
         * Set an NLU's group name.
         *
         * @param gruop an NLU's group name.
         * @return A {@link Builder}
         */
        public Builder setNluGroup(String gruop) {
            this.nluGroup = gruop;
            return this;
        }

        /**
         * Set an NLU id.
         *
         * @param id an NLU id.
         * @return A {@link Builder}
         */
        public Builder setNluId(String id) {
            this.nluId = id;
            return this;
        }

        /**
         * Set an NLU's time zone.
         *
         * @param timezone an NLU's time zone.
         * @return A {@link Builder}
         */
        public Builder setNluTimeZone(String timezone) {
            this.nluTimeZone = timezone;
            return this;
        }

        /**
         * Set a phrase.
         *
         * @param phrase a phrase data.
         * @return A {@link Builder}
         */
        public Builder setPhrase(String phrase) {
            this.phrase = phrase;
            return this;
        }

        /**
         * Set a pronunciation data.
         *
         * @param pronunciation a pronunciation data.
         * @return A {@link Builder}
         */
        public Builder setPronunciation(String pronunciation) {
            this.pronunciation = pronunciation;
            return this;
        }

        /**
         * Set a readOut data.
         *
         * @param readOut a readOut data.
         * @return A {@link Builder}
         */
        public Builder setReadOut(String readOut) {
            this.readOut = readOut;
            return this;
        }

        /**
         * Set a NLU semantic frame.
         *
         * @param semanticFrame An NLU semantic frame.
         * @return This Builder's instance.
         */
        public Builder setSemanticFrame(String semanticFrame) {
            this.semanticFrame = semanticFrame;
            return this;
        }

        /**
         * Set a sentence data.
         *
         * @param sentence a sentence data.
         * @return A {@link Builder}
         */
        public Builder setSentence(String sentence) {
            this.mSentence = sentence;
            return this;
        }

        /**
         * Set a sentence id data.
         *
         * @param id a sentence id data.
         * @return A {@link Builder}
         */
        public Builder setSentenceId(String id) {
            this.mSentenceId = id;
            return this;
        }

        /**
         * Set an NLU's slot name data.
         *
         * @param name an NLU's slot name data.
         * @return A {@link Builder}
         */
        public Builder setSlotName(String name) {
            this.slotName = name;
            return this;
        }
    }
}
