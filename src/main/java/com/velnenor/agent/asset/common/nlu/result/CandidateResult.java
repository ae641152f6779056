/*
 * Bundles the outcome of interpreting one candidate: the matched Frame, the slots taken from the
 * utterance, and any time candidates. Every field is non-null, and the lists are kept as passed,
 * so a caller that later changes its list also changes what the getters return.
 */
package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

import com.velnenor.agent.asset.common.nlu.interaction.time.NluTimeCandidate;

import java.util.Collections;
import java.util.List;

/**
 * Semantics contains a plain slot interaction and complex data type slots,
 * to treat a slot in the interaction name.
 */
public class CandidateResult {
  private final Frame frame;
  private final List<Slot> slots;
  private final List<NluTimeCandidate> times;

  public CandidateResult(Frame frame) {
    // Uses the shared immutable empty lists, so slots and times are never null for a frame-only
    // result, and adding to them throws UnsupportedOperationException.
    this(frame, Collections.<Slot>emptyList(), Collections.<NluTimeCandidate>emptyList());
  }

  public CandidateResult(Frame frame,
                         List<Slot> slots,
                         List<NluTimeCandidate> nluTimeCandidates) {
    this.times = checkNotNull(nluTimeCandidates);
    this.frame = checkNotNull(frame);
    this.slots = checkNotNull(slots);
  }

  public Frame getFrame() {
    return frame;
  }

  public List<Slot> getSlots() {
    return slots;
  }

  public List<NluTimeCandidate> getTimes() {
    return times;
  }

  @Override
  public String toString() {
    return "Semantics{" +
        "mFrame=" + frame +
        ", mSlots=" + slots +
        ", mTimes=" + times +
        '}';
  }
}
