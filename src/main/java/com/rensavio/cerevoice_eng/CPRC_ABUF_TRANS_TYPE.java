package com.rensavio.cerevoice_eng;

/**
 * Wraps the native audio-buffer transcription-type codes 0 to 4 as Java constants that swigToEnum
 * looks up by code; swigValue and toString give back the code and name.
 */
public final class CPRC_ABUF_TRANS_TYPE {
  private static int swigNext = 0;
  private final String swigName;
  private final int swigValue;
  public static final CPRC_ABUF_TRANS_TYPE CPRC_ABUF_TRANS_PHONE = new CPRC_ABUF_TRANS_TYPE("CPRC_ABUF_TRANS_PHONE", 0);
  public static final CPRC_ABUF_TRANS_TYPE CPRC_ABUF_TRANS_WORD = new CPRC_ABUF_TRANS_TYPE("CPRC_ABUF_TRANS_WORD", 1);
  public static final CPRC_ABUF_TRANS_TYPE CPRC_ABUF_TRANS_MARK = new CPRC_ABUF_TRANS_TYPE("CPRC_ABUF_TRANS_MARK", 2);
  public static final CPRC_ABUF_TRANS_TYPE CPRC_ABUF_TRANS_ERROR = new CPRC_ABUF_TRANS_TYPE("CPRC_ABUF_TRANS_ERROR", 3);
  public static final CPRC_ABUF_TRANS_TYPE CPRC_ABUF_TRANS_TYPES = new CPRC_ABUF_TRANS_TYPE("CPRC_ABUF_TRANS_TYPES", 4);

  /**
   * Gives the next code from the shared counter and advances it; any constant built this way after
   * TYPES would get 5.
   */
  private CPRC_ABUF_TRANS_TYPE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private CPRC_ABUF_TRANS_TYPE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue + 1;
  }

  private CPRC_ABUF_TRANS_TYPE(String swigName, CPRC_ABUF_TRANS_TYPE swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue + 1;
  }

  /**
   * Each code from 0 to 4 sits in the slot of the same index, so the first test returns at once.
   * For 5 or -1 that test fails, the scan finds nothing, and an IllegalArgumentException names the
   * class and code.
   */
  public static CPRC_ABUF_TRANS_TYPE swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + CPRC_ABUF_TRANS_TYPE.class + " with value " + swigValue);
  }

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  private static CPRC_ABUF_TRANS_TYPE[] swigValues = {CPRC_ABUF_TRANS_PHONE, CPRC_ABUF_TRANS_WORD, CPRC_ABUF_TRANS_MARK, CPRC_ABUF_TRANS_ERROR, CPRC_ABUF_TRANS_TYPES};
}
