package com.velnenor.agent.asset.common.nlu.result;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders results by descending selection priority by comparing right against left, so a sort puts
 * the highest-ranked result first.
 */
public class ResultComparator implements Serializable, Comparator<NluResult> {
  public int compareResults(NluResult left, NluResult right) {
    return right.getSelectionPriority().compareWith(left.getSelectionPriority());
  }

  @Override
  public int compare(NluResult left, NluResult right) {
    return compareResults(left, right);
  }
}
