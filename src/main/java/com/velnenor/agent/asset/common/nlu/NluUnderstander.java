/*
 * Picks one interpretation for a sentence by pooling three kinds of candidate NluResult: scored
 * semantic frames supplied by the caller, an optional external-system result, and registered regex
 * rules that match the sentence. understand2 builds all three lists, merges them into the mutable
 * frame list, sorts it with ResultComparator and returns the head, or null when the pool is empty.
 * The rule list and its registration counter are shared state guarded by mLock, so rules can be
 * added, removed, cleared and matched from different threads. Rule matching reads the time
 * candidates of the first frame result, so frame results are built before rule results.
 */
package com.velnenor.agent.asset.common.nlu;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.velnenor.agent.asset.common.nlu.result.CandidateResult;
import com.velnenor.agent.asset.common.nlu.result.ExternalFrame;
import com.velnenor.agent.asset.common.nlu.result.Frame;
import com.velnenor.agent.asset.common.nlu.result.NluGroup;
import com.velnenor.agent.asset.common.nlu.result.NluId;
import com.velnenor.agent.asset.common.nlu.result.NluPriority;
import com.velnenor.agent.asset.common.nlu.result.NluResult;
import com.velnenor.agent.asset.common.nlu.result.NluRule;
import com.velnenor.agent.asset.common.nlu.result.RegularExpression;
import com.velnenor.agent.asset.common.nlu.result.ResultComparator;
import com.velnenor.agent.asset.common.nlu.result.ResultSourceFactory;
import com.velnenor.agent.asset.common.nlu.result.RuleId;
import com.velnenor.agent.asset.common.nlu.result.SemanticFrame;
import com.velnenor.agent.asset.common.nlu.result.Slot;
import com.velnenor.agent.asset.common.nlu.interaction.handling.ExternalInteractionHandling;
import com.velnenor.agent.asset.common.nlu.interaction.time.NluTimeCandidate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A language understand module.
 */
class NluUnderstander {

    private final Logger mLogger = LoggerFactory.getLogger(NluUnderstander.class);

    /** Lock for internal member variable */
    private final Object mLock = new Object();

    /** Stores NLU rules. */
    private final List<NluRule> rules = new ArrayList<>();

    /** The register index count up when register rule. */
    private final AtomicInteger registerIndex = new AtomicInteger();

    private List<NluResult> getExternalResults(
            Sentence baseSentence,
            ExternalInteractionHandling externalInteractionHandling) {
        // An external result is produced only when the handling reports that an external system
        // took the sentence and carries a valid priority; otherwise the empty list makes the merge
        // in understand2 add nothing.
        if (!externalInteractionHandling.isHandledExternalSystem()
                || !externalInteractionHandling.getNluPriority().valid()) {
            return Collections.emptyList();
        }

        final ExternalFrame frame = new ExternalFrame(externalInteractionHandling);
        final CandidateResult candidate = new CandidateResult(frame);
        // The returned list is immutable, which is why understand2 copies it into its own list
        // instead of adding to it; the result uses index 0 and score 0 with the handling's own
        // priority.
        return Collections.singletonList(new NluResult(
                NluId.ofWithIndex(baseSentence.getSentenceId(), 0),
                baseSentence,
                candidate,
                ResultSourceFactory.of(
                        externalInteractionHandling.getNluPriority(),
                        0,
                        ResultSourceFactory.ResultSourceKind.EXTERNAL)));
    }

    /**
     * @param aBaseResults This is all considered as the result of frames.
     */
    private List<NluResult> getRuleResults(final Sentence baseSentence,
            final List<NluResult> aBaseResults) {
        // The index counts only matched rules, so the first matching rule gets 0 and the second
        // gets 1 whatever their positions in the list.
        int id = 0;
        // Time candidates come only from the first frame result; with no frames every rule
        // candidate gets an empty time list.
        List<NluTimeCandidate> frameSlots =
                aBaseResults.isEmpty() ? Collections.<NluTimeCandidate>emptyList()
                        : aBaseResults.get(0).getSemantics().getTimes();

        final List<NluResult> answers = new ArrayList<>();
        // Held for the whole scan so a concurrent addRule, removeRule, unregister or clear cannot
        // change the list mid-iteration.
        synchronized (mLock) {
            for (final NluRule rule : rules) {
                if (rule.getRegex().matches(baseSentence)) {
                    final List<Slot> slotList = rule.getRegex().extractSlots(baseSentence);
                    final CandidateResult candidate =
                            new CandidateResult(
                                    rule,
                                    slotList,
                                    frameSlots);
                    answers.add(new NluResult(
                            NluId.ofWithIndex(baseSentence.getSentenceId(), id++),
                            baseSentence,
                            candidate,
                            rule.getSelectionPriority()));
                }
            }
            return answers;
        }
    }

    private List<NluResult> getFrameResults(final Sentence baseSentence,
            final List<CandidateResult> results) {
        List<NluResult> answers = new ArrayList<>();
        for (CandidateResult result : results) {
            final Frame frame = result.getFrame();
            // Any other frame type throws IllegalArgumentException, which aborts the whole
            // understand2 call.
            Preconditions.checkArgument(frame instanceof SemanticFrame,
                    "frame must be SemanticFrame instance");
            SemanticFrame nluFrame = (SemanticFrame) frame;
            // The frame score is scaled to a rounded integer percentage, e.g. 0.876 becomes 87.6
            // and then 88, while 0.874 becomes 87.
            int score = (int) Math.round(nluFrame.getScore() * 100.0);
            NluPriority nluPriority = nluFrame.getNluPriority();
            // Every frame result uses index 0 of the sentence ID.
            answers.add(new NluResult(
                    NluId.ofWithIndex(baseSentence.getSentenceId(), 0),
                    baseSentence,
                    result,
                    ResultSourceFactory.of(nluPriority, score,
                            ResultSourceFactory.ResultSourceKind.FRAME)));
        }
        return answers;
    }

    void clear() {
        synchronized (mLock) {
            rules.clear();
            // Resetting the counter means the next addRule again passes 1 as its registration
            // number.
            registerIndex.set(0);
        }
    }

    NluResult understand3(Sentence baseSentence) {
        // With no frame candidates there are no frame results and rule candidates get no time
        // candidates; whether an external result appears depends on what EMPTY reports.
        return understand2(baseSentence, Collections.<CandidateResult>emptyList(),
                ExternalInteractionHandling.EMPTY);
    }

    /** Returns the best result, or null if there is none. */
    NluResult understand2(Sentence baseSentence,
            List<CandidateResult> frameCandidates,
            ExternalInteractionHandling externalInteractionHandling) {
        List<NluResult> mlResults = getFrameResults(baseSentence, frameCandidates);
        List<NluResult> externalResults = getExternalResults(
                baseSentence, externalInteractionHandling);
        List<NluResult> ruleResults = getRuleResults(baseSentence, mlResults);
        mLogger.debug("understand() : mlResults={}", mlResults);
        mLogger.debug("understand() : externalResults={}", externalResults);
        mLogger.debug("understand() : ruleResults={}", ruleResults);

        // mlResults is the ArrayList built in getFrameResults, so it can grow, whereas the
        // external list may be immutable.
        mlResults.addAll(externalResults);
        mlResults.addAll(ruleResults);
        Collections.sort(mlResults, new ResultComparator());
        mLogger.debug("understand() : allResults={}", mlResults);

        if (mlResults.size() > 0) {
            return mlResults.get(0);
        }
        return null;
    }

    /**
     * Add NLU rule.
     * @param ruleId rule ID.
     * @param nluGroup NLU group.
     * @param pattern regular pattern.
     * @param priority priority.
     * @param readOut  string for read out.
     */
    void addRule(final RuleId ruleId,
            final NluGroup nluGroup,
            final RegularExpression pattern,
            final NluPriority priority,
            final String readOut) {
        synchronized (mLock) {
            // incrementAndGet yields 1 for the first rule after construction or clear, then 2, 3
            // and so on; this number goes where frame results pass their score, so rules with
            // equal priority differ by registration order.
            final NluRule taskRule = new NluRule(
                    ruleId,
                    nluGroup,
                    pattern,
                    ResultSourceFactory.of(priority,
                            this.registerIndex.incrementAndGet(),
                            ResultSourceFactory.ResultSourceKind.RULE),
                    readOut);
            rules.add(Preconditions.checkNotNull(taskRule));
        }
    }

    /**
     * Remove a NLU rule.
     */
    void removeRule(final RuleId ruleId) {
        synchronized (mLock) {
            // Only the first rule whose key equals ruleId is removed; later rules with the same
            // key stay.
            for (final NluRule rule : rules) {
                if (rule.getRuleKey().equals(ruleId)) {
                    rules.remove(rule);
                    // Returning straight after remove ends the for-each loop, whose next step
                    // would otherwise throw ConcurrentModificationException.
                    return;
                }
            }
        }
    }

    /**
     * Remove a NLU rules.
     */
    void unregister(final NluGroup nluGroup) {
        synchronized (mLock) {
            // Removes every rule in the group; removed is false when none matched, and that is
            // only logged.
            boolean removed = Iterables.removeIf(rules, new NluGroupMatcher(nluGroup));
            mLogger.info("unregisterNluGroup() : nluGroup={}, removed={}", nluGroup, removed);
        }
    }

    @Override
    public String toString() {
        synchronized (mLock) {
            // Built under the lock so the rule list and counter are printed as one consistent
            // snapshot.
            return MoreObjects.toStringHelper(NluUnderstander.class)
                    .add("mNluRuleList", rules)
                    .add("mRegisterIndex", registerIndex.get())
                    .toString();
        }
    }

    /**
     * Raw Guava Predicate that selects rules by group for Iterables.removeIf in unregister.
     */
    static final class NluGroupMatcher implements Predicate {
        private final NluGroup group;

        /** Constructor */
        NluGroupMatcher(NluGroup nluGroup) {
            group = nluGroup;
        }

        public boolean matches(NluRule rule) {
            // A null rule never matches.
            return rule != null && rule.getNluGroup().equals(group);
        }

        @Override
        public boolean apply(Object input) {
            // The cast throws ClassCastException for any input that is not an NluRule.
            return matches((NluRule) input);
        }
    }
}
