/*
 * Pairs one recognized utterance with its result: the interaction id, the input Sentence, the
 * CandidateResult, and a ResultSourceFactory that serves as the ranking key when results are
 * sorted with ResultComparator. The constructor checks all four parts for null, so the getters
 * never return null.
 */
package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

import com.velnenor.agent.asset.common.nlu.Sentence;

/**
 * Does not override equals, so two results built from identical parts are still distinct objects.
 */
public class NluResult {
  private final NluId nluId;
  private final Sentence sentence;
  private final CandidateResult semantics;
  private final ResultSourceFactory selectionPriority;

  public NluResult(NluId nluId,
                   Sentence sentence,
                   CandidateResult semantics,
                   ResultSourceFactory selectionPriority) {
    this.nluId = checkNotNull(nluId);
    this.sentence = checkNotNull(sentence);
    this.semantics = checkNotNull(semantics);
    this.selectionPriority = checkNotNull(selectionPriority);
  }

  public NluId getNluId() {
    return nluId;
  }

  public Sentence getSentence() {
    return sentence;
  }

  public CandidateResult getSemantics() {
    return semantics;
  }

  public ResultSourceFactory getSelectionPriority() {
    return selectionPriority;
  }

  @Override
  public String toString() {
    return "NluResult{" +
        "mNluId=" + nluId +
        ", mSentence=" + sentence +
        ", mSemantics=" + semantics +
        ", mSelectionPriority=" + selectionPriority +
        '}';
  }
}
