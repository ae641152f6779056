/*
 * Holds one time value as a string, exposed through a getter and printed by toString.
 */
package com.velnenor.agent.asset.common.nlu.interaction.time;

public final class NluTime {
  private String nluTime;

  public NluTime() {
    //do nothing
  }

  public String getNluTime() {
    return nluTime;
  }

  @Override
  public String toString() {
    return "NluTime{" +
            "mNluTime='" + nluTime + '\'' +
            '}';
  }
}
