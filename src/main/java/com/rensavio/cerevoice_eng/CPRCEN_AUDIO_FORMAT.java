/*
 * Maps native audio-format codes 0 to 2 to three fixed Java constants; swigToEnum turns a code
 * into its constant, and swigValue and toString return its code and name.
 */
package com.rensavio.cerevoice_eng;

public final class CPRCEN_AUDIO_FORMAT {
  private static int swigNext = 0;
  private final String swigName;
  private final int swigValue;
  public static final CPRCEN_AUDIO_FORMAT CPRCEN_RAW = new CPRCEN_AUDIO_FORMAT("CPRCEN_RAW", 0);//  ///< Raw PCM音频数据
  public static final CPRCEN_AUDIO_FORMAT CPRCEN_RIFF = new CPRCEN_AUDIO_FORMAT("CPRCEN_RIFF", 1);///< Wav类型音频
  public static final CPRCEN_AUDIO_FORMAT CPRCEN_AIFF = new CPRCEN_AUDIO_FORMAT("CPRCEN_AIFF", 2);///< Aiff类型音频


  /**
   * Takes its code from the shared counter, which the explicit-code constructors keep at one past
   * the last code they set.
   */
  private CPRCEN_AUDIO_FORMAT(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private CPRCEN_AUDIO_FORMAT(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue + 1;
  }

  private CPRCEN_AUDIO_FORMAT(String swigName, CPRCEN_AUDIO_FORMAT swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue + 1;
  }

  /**
   * The slot whose index equals the code is checked first, and this succeeds for 0, 1 and 2; any
   * other code, such as 3 or -1, falls through the scan and throws.
   */
  public static CPRCEN_AUDIO_FORMAT swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + CPRCEN_AUDIO_FORMAT.class + " with value " + swigValue);
  }

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  private static CPRCEN_AUDIO_FORMAT[] swigValues = {CPRCEN_RAW, CPRCEN_RIFF, CPRCEN_AIFF};
}
