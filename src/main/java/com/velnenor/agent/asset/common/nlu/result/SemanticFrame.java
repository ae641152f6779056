/*
 * Frame subtype that also carries a semantic frame string, an NluPriority and a numeric score,
 * which are exposed through getters and added by toString after Frame's own text.
 */
package com.velnenor.agent.asset.common.nlu.result;

public class SemanticFrame extends Frame {

  private String semanticFrame;

  private NluPriority nluPriority;

  private double score;

  protected SemanticFrame() {
    super(null, null);
  }

  public NluPriority getNluPriority() {
    return nluPriority;
  }

  public String getSemanticFrame() {
    return semanticFrame;
  }

  public double getScore() {
    return score;
  }

  @Override
  public String toString() {
    return "SemanticFrame{Frame" +
        super.toString() +
        ", mSemanticFrame='" + semanticFrame + '\'' +
        ", mNluPriority=" + nluPriority +
        ", mScore=" + score +
        '}';
  }
}
