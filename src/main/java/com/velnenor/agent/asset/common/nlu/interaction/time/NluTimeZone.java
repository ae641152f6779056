/*
 * Wraps a single time zone string, exposed through a getter and printed by toString.
 */
package com.velnenor.agent.asset.common.nlu.interaction.time;

public final class NluTimeZone {
  public NluTimeZone() {
    //do nothing
  }

  private String mTimeZone;

  public String getTimeZone() {
    return mTimeZone;
  }

  @Override
  public String toString() {
    return "NluTimeZone{" +
            "mTimeZone='" + mTimeZone + '\'' +
            '}';
  }
}
