/*
 * Immutable ranking key for a result, made of a main NluPriority, a source kind and a secondary
 * integer. compareWith orders by main priority, then by kind in declaration order EXTERNAL, FRAME,
 * RULE, then by the integer. equals and hashCode use the same three fields, so equal keys compare
 * as 0.
 */
package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;

public final class ResultSourceFactory implements Comparable<ResultSourceFactory> {
  private final NluPriority mainPriority;
  private final ResultSourceKind selection;
  private final int mPriority;

  private ResultSourceFactory(NluPriority mainPriority,
                              int priority,
                              ResultSourceKind selection) {
    this.mainPriority = checkNotNull(mainPriority);
    this.mPriority = priority;
    this.selection = checkNotNull(selection);
  }

  public static ResultSourceFactory of(NluPriority mainPriority,
                                       int priority,
                                       ResultSourceKind selection) {
    return new ResultSourceFactory(mainPriority, priority, selection);
  }

  public int compareWith(ResultSourceFactory other) {
    checkNotNull(other);
    int compare = this.mainPriority.compareWith(other.mainPriority);
    if (compare == 0) {
      // Enum compareTo uses the ordinal, so when main priorities tie FRAME ranks above EXTERNAL
      // and RULE ranks above both.
      compare = this.selection.compareTo(other.selection);
    }
    if (compare == 0) {
      // For example, with the same main priority and kind RULE, integers 3 and 7 give -4, so the
      // first key sorts lower and, under ResultComparator, comes after the second.
      compare = this.mPriority - other.mPriority;
    }
    return compare;
  }

  @Override
  public int compareTo(ResultSourceFactory other) {
    return this.compareWith(other);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ResultSourceFactory)) {
      return false;
    }

    ResultSourceFactory that = (ResultSourceFactory) o;

    return mainPriority.equals(that.mainPriority)
        && selection == that.selection
        && mPriority == that.mPriority;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(mainPriority, selection, mPriority);
  }

  @Override
  public String toString() {
    return "SelectionPriority{" +
        "mMainPriority=" + mainPriority +
        ", mPriority=" + mPriority +
        ", mSelection=" + selection +
        '}';
  }

  public enum ResultSourceKind {
    EXTERNAL,
    FRAME,
    RULE
  }

}
