/*
 * Turns an action name plus a string-keyed argument map into one UserUtteranceLog2 record and
 * sends it to the analysis sink. reportAction sets the sentence fields, then the action chooses
 * which helper fills the event: sentence analysis, slot lookup or time lookup. Unknown actions
 * send nothing. The helpers cast each argument to String, so a non-String value throws
 * ClassCastException, while an absent key just passes null to the builder.
 */
package com.velnenor.agent.asset.common.nlu.analysis;

import com.google.common.base.Strings;
import com.velnenor.agent.asset.common.nlu.result.Slot;
import com.velnenor.agent.egfw.logger.analysis.AnalysisSender;
import com.velnenor.agent.egfw.logger.analysis.sink.SlotValue;
import com.velnenor.agent.egfw.logger.analysis.sink.UserUtteranceLog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Report for NLU-related information.
 */
public class AnalysisReporter {

    /**
     * Adds the slots to the builder as slot values.
     * @param builder log builder.
     * @param slots slot list.
     */
    private void addSlots(UserUtteranceLog2.Builder builder, List<Slot> slots) {
        // With no slots the builder's slot field is left unset rather than given an empty list.
        if (slots.isEmpty()) {
            return;
        }
        List<SlotValue> values = new ArrayList<>(slots.size());
        for (Slot slot : slots) {
            values.add(SlotValue.builder()
                    .setSlotName(slot.getSlotName())
                    .setPhrase(slot.getPhrase())
                    .build());
        }
        builder.setSlots(values);
    }

    private void addSlotInfo(UserUtteranceLog2.Builder builder, Map<String, Object> arguments) {
        builder.setEventGroup("NLU_SLOT");

        builder.setNluGroup((String) arguments.get("nluGroup"));
        builder.setNluId((String) arguments.get("nluId"));
        builder.setSlotName((String) arguments.get("slotName"));

        // Status depends on the presence of the "phrase" key, not its value, so a key mapped to
        // null still reports DETECTED.
        String status = "UNDETECTED";
        if (arguments.containsKey("phrase")) {
            status = "DETECTED";
            builder.setPhrase((String) arguments.get("phrase"));
        }

        builder.setEventName(status);
    }

    private void addRecognition(UserUtteranceLog2.Builder builder,
                                Map<String, Object> arguments,
                                List<Slot> slots) {
        builder.setNluGroup((String) arguments.get("nluGroup"));
        builder.setNluId((String) arguments.get("nluId"));
        builder.setPronunciation((String) arguments.get("pronunciation"));

        // An nluGroup of "-" marks a sentence that no group recognised; any other value, including
        // a missing key, counts as a detection.
        if (!"-".equals(arguments.get("nluGroup"))) {
            // A "key" argument marks a rule match; its absence is taken as a semantic frame match.
            if (arguments.containsKey("key")) {
                builder.setEventGroup("NLU_RULE");
                builder.setKey((String) arguments.get("key"));
                builder.setReadOut((String) arguments.get("readOut"));
            } else {
                builder.setEventGroup("NLU_FRAME");
                builder.setSemanticFrame((String) arguments.get("semanticFrame"));
            }
            builder.setEventName("DETECTED");
            addSlots(builder, slots);
            // Only the exact string "TRUE" sets hasTime; any other value or a missing key gives
            // false.
            builder.setHasTime("TRUE".equals(arguments.get("hasTime")));
        } else {
            builder.setEventGroup("NLU_INFORMATION");
            // Whether an external system took the sentence is read from a non-empty
            // externalInteractionSystemId.
            builder.setEventName(Strings.isNullOrEmpty(
                    (String) arguments.get("externalInteractionSystemId"))
                    ? "UNHANDLED" : "EXTERNAL_INTERACTION_HANDLED");
        }
    }

    private void addTime(UserUtteranceLog2.Builder builder, Map<String, Object> arguments) {
        builder.setEventGroup("NLU_TIME");
        builder.setNluGroup((String) arguments.get("nluGroup"));
        builder.setNluId((String) arguments.get("nluId"));

        String status = "UNDETECTED";
        // As with slots, detection is keyed on the presence of nluTimeZone, and the begin, end and
        // current times are copied only in that case.
        if (arguments.containsKey("nluTimeZone")) {
            status = "DETECTED";
            builder.setNluTimeZone((String) arguments.get("nluTimeZone"));
            builder.setBeginTime((String) arguments.get("beginTime"));
            builder.setEndTime((String) arguments.get("endTime"));
            builder.setCurrentTime((String) arguments.get("currentTime"));
        }

        builder.setEventName(status);
    }

    /**
     * Protected so a subclass can capture or redirect the record instead of sending it.
     */
    protected void sendReport(UserUtteranceLog2 logData) {
        AnalysisSender.send(logData);
    }

    /**
     * Report log of executing to analysis.
     * @param arguments data.
     */
    public void reportAction(String action, Map<String, Object> arguments, List<Slot> slots) {
        UserUtteranceLog2.Builder builder = UserUtteranceLog2.builder();
        builder.setSentenceId((String) arguments.get("sentenceId"));
        if (arguments.containsKey("sentence")) {
            builder.setSentence((String) arguments.get("sentence"));
        }
        switch (action) {
            case "AnalyzeSentence":
                addRecognition(builder, arguments, slots);
                break;
            case "GetSlot":
                addSlotInfo(builder, arguments);
                break;
            case "GetTime":
                addTime(builder, arguments);
                break;
            default:
                // Unrecognised actions return before build, so no report goes out.
                return;
        }
        sendReport(builder.build());
    }

    public void reportAction(String action, Map<String, Object> arguments) {
        reportAction(action, arguments, Collections.EMPTY_LIST);
    }
}
