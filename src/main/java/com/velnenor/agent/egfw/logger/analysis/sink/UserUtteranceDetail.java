package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds user utterance's detail values.
 */
public final class UserUtteranceDetail extends LogDetail {
    private final String beginTime;
    private final String currentTime;
    private final String endTime;
    private final String eventGroup;
    private final String mEventName;
    private final Boolean hasTime;
    private final String mKey;
    private final String nluGroup;
    private final String nluId;
    private final String nluTimeZone;
    private final String phrase;
    private final String pronunciation;
    private final String readOut;
    private final String semanticFrame;
    private final String mSentence;
    private final String mSentenceId;
    private final List<SlotValue> slots;
    private final String slotName;

    private UserUtteranceDetail(Builder builder) {
        // No field is required; any of them may be null.
        this.beginTime = builder.beginTime;
        this.currentTime = builder.currentTime;
        this.endTime = builder.endTime;
        this.eventGroup = builder.eventGroup;
        this.mEventName = builder.mEventName;
        this.hasTime = builder.hasTime;
        this.mKey = builder.mKey;
        this.nluGroup = builder.nluGroup;
        this.nluId = builder.nluId;
        this.nluTimeZone = builder.nluTimeZone;
        this.phrase = builder.phrase;
        this.pronunciation = builder.pronunciation;
        this.readOut = builder.readOut;
        this.semanticFrame = builder.semanticFrame;
        this.mSentence = builder.mSentence;
        this.mSentenceId = builder.mSentenceId;
        this.slotName = builder.slotName;
        this.slots = builder.slots;
    }

    /**
     * Returns a UserUtteranceDetail builder.
     *
     * @return a UserUtteranceDetail builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a map that has detail values.
     *
     * @return a map that has detail values.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        // A null field is left out of the map rather than written as a null entry.
        putIfNotNull(map, "beginTime", beginTime);
        putIfNotNull(map, "currentTime", currentTime);
        putIfNotNull(map, "endTime", endTime);
        putIfNotNull(map, "eventGroup", eventGroup);
        putIfNotNull(map, "eventName", mEventName);
        // This key appears only when setHasTime was called, since an unset value stays null.
        putIfNotNull(map, "hasTime", hasTime);
        putIfNotNull(map, "key", mKey);
        putIfNotNull(map, "nluGroup", nluGroup);
        putIfNotNull(map, "nluId", nluId);
        putIfNotNull(map, "nluTimeZone", nluTimeZone);
        putIfNotNull(map, "phrase", phrase);
        putIfNotNull(map, "pronunciation", pronunciation);
        putIfNotNull(map, "readOut", readOut);
        putIfNotNull(map, "semanticFrame", semanticFrame);
        putIfNotNull(map, "sentence", mSentence);
        putIfNotNull(map, "sentenceId", mSentenceId);
        putIfNotNull(map, "slotName", slotName);

        // Add slot list
        if (slots != null && !slots.isEmpty()) {
            // If there are entries in "slots" list, generate and put.
            List<Object> slotValueList = new ArrayList<>();
            for (SlotValue slotValue : slots) {
                slotValueList.add(slotValue.toMap());
            }

            // Insert slots
            map.put("slots", slotValueList);
        }

        return map;
    }

    /**
     * Collect informations and build a {@link UserUtteranceDetail} instance.
     */
    public final static class Builder {
        private String currentTime;
        private String slotName;
        private String phrase;
        private String beginTime;
        private String endTime;
        private String eventGroup;
        private String mEventName;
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
        private List<SlotValue> slots;

        /**
         * Build a UserUtteranceDetail.
         *
         * @return A UserUtteranceDetail instance.
         */
        public UserUtteranceDetail build() {
            return new UserUtteranceDetail(this);
        }

        /**
         * Set a list of SlotValue instance.
         *
         * @param slots a list of SlotValue
         * @return A {@link Builder}
         */
        public Builder setSlots(List<SlotValue> slots) {
            this.slots = slots;
            return this;
        }

        /**
         * Set hasTime.
         *
         * @param hasTime hasTime value
         * @return A {@link Builder}
         */
        public Builder setHasTime(Boolean hasTime) {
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
         * Set a user utterance's event name.
         *
         * @param eventName a user utterance's event name
         * @return A {@link Builder}
         */
        public Builder setEventName(String eventName) {
            this.mEventName = eventName;
            return this;
        }

        /**
         * Set a key string of speech data.
         *
         * @param key a key string of speech data
         * @return A {@link Builder}
         */
        public Builder setKey(String key) {
            this.mKey = key;
            return this;
        }

        /**
         * Set an nlu's group name.
         *
         * @param gruop an NLU's group name
         * @return A {@link Builder}
         */
        public Builder setNluGroup(String gruop) {
            this.nluGroup = gruop;
            return this;
        }

        /**
         * Set an NLU's id.
         *
         * @param id an NLU's id.
         * @return A {@link Builder}
         */
        public Builder setNluId(String id) {
            this.nluId = id;
            return this;
        }

        /**
         * Set an NLU's time zone.
         *
         * @param timezone an NLU's time zone
         * @return A {@link Builder}
         */
        public Builder setNluTimeZone(String timezone) {
            this.nluTimeZone = timezone;
            return this;
        }

        /**
         * Set a phrase.
         *
         * @param phrase a phrase data
         * @return A {@link Builder}
         */
        public Builder setPhrase(String phrase) {
            this.phrase = phrase;
            return this;
        }

        /**
         * Set a pronunciation data.
         *
         * @param pronunciation a pronunciation data
         * @return A {@link Builder}
         */
        public Builder setPronunciation(String pronunciation) {
            this.pronunciation = pronunciation;
            return this;
        }

        /**
         * Set a readOut data.
         *
         * @param readOut a readOut data
         * @return A {@link Builder}
         */
        public Builder setReadOut(String readOut) {
            this.readOut = readOut;
            return this;
        }

        /**
         * Set an NLU semantic frame.
         *
         * @param semanticFrame an NLU semantic frame
         * @return A {@link Builder}
         */
        public Builder setSemanticFrame(String semanticFrame) {
            this.semanticFrame = semanticFrame;
            return this;
        }

        /**
         * Set a sentence data.
         *
         * @param sentence a sentence data
         * @return A {@link Builder}
         */
        public Builder setSentence(String sentence) {
            this.mSentence = sentence;
            return this;
        }

        /**
         * Set a sentence id data.
         *
         * @param sentenceId a sentence id data
         * @return A {@link Builder}
         */
        public Builder setSentenceId(String sentenceId) {
            this.mSentenceId = sentenceId;
            return this;
        }

        /**
         * Set an NLU's slot name.
         *
         * @param slotName an NLU's slot name
         * @return A {@link Builder}
         */
        public Builder setSlotName(String slotName) {
            this.slotName = slotName;
            return this;
        }
    }
}
