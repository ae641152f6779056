/*
 * Marks a result that is handled outside the normal rules. It is a Frame with the fixed group "-"
 * and no read-out, so getReadOut() returns an absent Optional, and it carries the external
 * handling object that getExternalHandling() returns.
 */
package com.velnenor.agent.asset.common.nlu.result;

import com.velnenor.agent.asset.common.nlu.interaction.handling.ExternalInteractionHandling;

/**
 * This is a holder to express this result is a external interaction.
 */
public class ExternalFrame extends Frame {
  private final ExternalInteractionHandling mExternalInteractionHandling;

  public ExternalFrame(ExternalInteractionHandling externalInteractionHandling) {
    super(NluGroup.of("-"), null);
    // Unlike the group passed to Frame, the handling argument is not checked for null.
    mExternalInteractionHandling = externalInteractionHandling;
  }

  public ExternalInteractionHandling getExternalHandling() {
    return mExternalInteractionHandling;
  }

  @Override
  public String toString() {
    return "ExternalFrame{Frame" + super.toString() + ", mExternalInteractionHandling="
        + mExternalInteractionHandling + "}";
  }
}
