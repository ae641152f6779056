/*
 * Groups the begin, end and current NluTime values with an NluTimeZone into one time candidate.
 * The class offers only getters and toString, which nests each part's own toString output, so a
 * null part prints as null.
 */
package com.velnenor.agent.asset.common.nlu.interaction.time;

/**
 *  NluTimeCandidate using for the time data.
 */
public class NluTimeCandidate {
  private NluTime begin;
  private NluTime end;
  private NluTime current;
  private NluTimeZone timeZone;

  public NluTimeCandidate() {
    //do nothing
  }

  public NluTime getBegin() {
    return begin;
  }

  public NluTime getEnd() {
    return end;
  }

  public NluTime getCurrent() {
    return current;
  }

  public NluTimeZone getTimeZone() {
    return timeZone;
  }

  @Override
  public String toString() {
    return "NluTimeCandidate{"
            + "mBegin=" + begin
            + ", mEnd=" + end
            + ", mCurrent=" + current
            + ", mTimeZone=" + timeZone
            + '}';
  }
}
