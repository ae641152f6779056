package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Slot is the data of NLU result. It is slot type and phrase.
 */
public class Slot {

  private final String phrase;
  private final String slotName;

  public Slot(String phrase, String slotName) {
    this.phrase = checkNotNull(phrase);
    this.slotName = checkNotNull(slotName);
  }

  public String getPhrase() {
    return phrase;
  }

  public String getSlotName() {
    return slotName;
  }

  @Override
  public String toString() {
    return "Slot{" +
        "mPhrase='" + phrase + '\'' +
        ", mSlotName='" + slotName + '\'' +
        '}';
  }
}
