package com.rensavio.cerevoice_eng;

/**
 * Wraps native voice-load-mode codes 0 to 4 as five fixed Java constants; swigToEnum maps a code
 * back to its constant, and swigValue and toString return the code and name.
 */
public final class CPRC_VOICE_LOAD_TYPE {
  /**
   * Static and initialised before the constants, so each explicit code sets it to that code plus
   * one; after the last constant it is 5.
   */
  private static int swigNext = 0;
  private final String swigName;
  private final int swigValue;
  public static final CPRC_VOICE_LOAD_TYPE CPRC_VOICE_LOAD = new CPRC_VOICE_LOAD_TYPE("CPRC_VOICE_LOAD", 0);//  ///< 默认的语音加载模式
  public static final CPRC_VOICE_LOAD_TYPE CPRC_VOICE_LOAD_EMB = new CPRC_VOICE_LOAD_TYPE("CPRC_VOICE_LOAD_EMB", 1);//  ///< 嵌入式加载
  public static final CPRC_VOICE_LOAD_TYPE CPRC_VOICE_LOAD_EMB_AUDIO = new CPRC_VOICE_LOAD_TYPE("CPRC_VOICE_LOAD_EMB_AUDIO", 2);//  ///< 嵌入式加载，含音频数据
  public static final CPRC_VOICE_LOAD_TYPE CPRC_VOICE_LOAD_MEMMAP = new CPRC_VOICE_LOAD_TYPE("CPRC_VOICE_LOAD_MEMMAP", 3);//  ///< 通过内存映射加载
  public static final CPRC_VOICE_LOAD_TYPE CPRC_VOICE_LOAD_TP = new CPRC_VOICE_LOAD_TYPE("CPRC_VOICE_LOAD_TP", 4);


  private CPRC_VOICE_LOAD_TYPE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private CPRC_VOICE_LOAD_TYPE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue + 1;
  }

  /**
   * Copies the code of another constant, giving an alias that shares its value.
   */
  private CPRC_VOICE_LOAD_TYPE(String swigName, CPRC_VOICE_LOAD_TYPE swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue + 1;
  }

  /**
   * For code 2 the direct test finds EMB_AUDIO in slot 2. The loop runs only when a slot index and
   * its code disagree, which happens for none of these five constants.
   */
  public static CPRC_VOICE_LOAD_TYPE swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + CPRC_VOICE_LOAD_TYPE.class + " with value " + swigValue);
  }

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  private static CPRC_VOICE_LOAD_TYPE[] swigValues = {CPRC_VOICE_LOAD, CPRC_VOICE_LOAD_EMB, CPRC_VOICE_LOAD_EMB_AUDIO, CPRC_VOICE_LOAD_MEMMAP, CPRC_VOICE_LOAD_TP};
}
