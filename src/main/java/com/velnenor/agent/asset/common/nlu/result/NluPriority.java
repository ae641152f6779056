/*
 * Ordered, immutable priority value in which larger numbers compare greater. Normal instances come
 * from of() and must be zero or more. The single INVALID instance holds -1, so it sorts below
 * every valid priority and is the only one for which valid() is false.
 */
package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;

/**
 * NLU priority.
 */
public final class NluPriority implements Comparable<NluPriority> {

  private static final int INVALID_VALUE = -1;
  public static final NluPriority INVALID = new NluPriority();
  private final int mPriority;

  private NluPriority() {
    mPriority = INVALID_VALUE;
  }

  private NluPriority(int priority) {
    // A call such as of(-3) fails here with IllegalArgumentException, which keeps -1 reserved for
    // INVALID.
    Preconditions.checkArgument(priority >= 0, "priority must 0 or more.");
    mPriority = priority;
  }

  /**
   * Create the priority.
   *
   * @param priority The priority numeric value to create this.
   */
  public static NluPriority of(int priority) {
    return new NluPriority(priority);
  }

  public int compareWith(NluPriority other) {
    checkNotNull(other);

    // Plain numeric order: of(2) against of(5) gives a negative result, and INVALID against of(0)
    // is negative as well.
    return Integer.compare(mPriority, other.mPriority);
  }

  @Override
  public int compareTo(NluPriority other) {
    return compareWith(other);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof NluPriority)) {
      return false;
    }

    NluPriority that = (NluPriority) o;

    return mPriority == that.mPriority;
  }

  @Override
  public int hashCode() {
    return mPriority;
  }

  @Override
  public String toString() {
    return "NluPriority{" +
        "mPriority=" + mPriority +
        '}';
  }

  public boolean valid() {
    return mPriority >= 0;
  }
}
