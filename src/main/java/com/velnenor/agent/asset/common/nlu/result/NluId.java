package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * ID to treat the interaction.
 */
public final class NluId {
  private final String mNluId;

  /**
   * Constructor of this.
   *
   * @param nluId Nlu interaction name
   */
  private NluId(String nluId) {
    mNluId = checkNotNull(nluId);
  }

  /**
   * Static constructor method.
   *
   * @param nluId Nlu interaction name
   * @return {@link NluId}
   */
  public static NluId of(String nluId) {
    return new NluId(nluId);
  }

  /**
   * Builds a name plus index id. For example, ("weather", 2) gives "weather-2", which equals
   * of("weather-2").
   */
  public static NluId ofWithIndex(String nluId, int nluIndex) {
    return new NluId(nluId + "-" + String.valueOf(nluIndex));
  }

  /**
   * Returns interaction name.
   *
   * @return An interaction name.
   */
  public String getValue() {
    return mNluId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof NluId)) {
      return false;
    }

    NluId interactionName = (NluId) o;

    // Equality and hashCode depend only on the string, so ids work as map keys.
    return this.mNluId.equals(interactionName.mNluId);
  }

  @Override
  public int hashCode() {
    return mNluId.hashCode();
  }

  @Override
  public String toString() {
    return "NluId{" +
        "mNluId='" + mNluId + '\'' +
        '}';
  }
}
