/*
 * Immutable wrapper around a non-null group name. Equality and hash code come from that string, so
 * two groups built from the same name can be used in place of each other as map keys or in
 * comparisons.
 */
package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Group name.
 */
public final class NluGroup {
  private final String mNluGroup;

  private NluGroup(String nluGroup) {
    // Null is rejected here with NullPointerException, which lets equals and hashCode use the
    // value without their own checks.
    mNluGroup = checkNotNull(nluGroup);
  }

  /**
   * Constructor method.
   */
  public static NluGroup of(String nluGroup) {
    return new NluGroup(nluGroup);
  }

  public String getValue() {
    return mNluGroup;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof NluGroup)) {
      return false;
    }

    NluGroup nluGroup = (NluGroup) o;

    return this.mNluGroup.equals(nluGroup.mNluGroup);

  }

  @Override
  public int hashCode() {
    return mNluGroup.hashCode();
  }

  @Override
  public String toString() {
    return "NluGroup{" +
        "mNluGroup='" + mNluGroup + '\'' +
        '}';
  }
}
