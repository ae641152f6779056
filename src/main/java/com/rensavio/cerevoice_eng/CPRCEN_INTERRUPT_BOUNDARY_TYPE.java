package com.rensavio.cerevoice_eng;

/**
 * Wraps the native interrupt-boundary codes as fixed Java constants that swigToEnum looks up by
 * code. The constants are built in declaration order and share the static swigNext counter. So the
 * default entry reuses the natural code 2, and the legacy entry, given no code, takes the next
 * one, 3.
 */
public final class CPRCEN_INTERRUPT_BOUNDARY_TYPE {
  private static int swigNext = 0;
  private final String swigName;
  private final int swigValue;
  public static final CPRCEN_INTERRUPT_BOUNDARY_TYPE CPRCEN_INTERRUPT_BOUNDARY_PHONE = new CPRCEN_INTERRUPT_BOUNDARY_TYPE("CPRCEN_INTERRUPT_BOUNDARY_PHONE", 0);//  ///< 音素边界
  public static final CPRCEN_INTERRUPT_BOUNDARY_TYPE CPRCEN_INTERRUPT_BOUNDARY_WORD = new CPRCEN_INTERRUPT_BOUNDARY_TYPE("CPRCEN_INTERRUPT_BOUNDARY_WORD", 1);//   ///< 单词
  public static final CPRCEN_INTERRUPT_BOUNDARY_TYPE CPRCEN_INTERRUPT_BOUNDARY_NATURAL = new CPRCEN_INTERRUPT_BOUNDARY_TYPE("CPRCEN_INTERRUPT_BOUNDARY_NATURAL", 2);//   ///< 自然边界
  public static final CPRCEN_INTERRUPT_BOUNDARY_TYPE CPRCEN_INTERRUPT_BOUNDARY_DEFAULT = new CPRCEN_INTERRUPT_BOUNDARY_TYPE("CPRCEN_INTERRUPT_BOUNDARY_DEFAULT", CPRCEN_INTERRUPT_BOUNDARY_NATURAL.swigValue());//  ///< Same as CPRCEN_INTERRUPT_BOUNDARY_NATURAL
  /**
   * Takes swigNext, which the constructor on the line above left at 2 + 1 = 3.
   */
  public static final CPRCEN_INTERRUPT_BOUNDARY_TYPE CPRCEN_INTERRUPT_BOUNDARY_LEGACY_SPURT = new CPRCEN_INTERRUPT_BOUNDARY_TYPE("CPRCEN_INTERRUPT_BOUNDARY_LEGACY_SPURT");//  ///< Legacy setting


  private CPRCEN_INTERRUPT_BOUNDARY_TYPE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private CPRCEN_INTERRUPT_BOUNDARY_TYPE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue + 1;
  }

  private CPRCEN_INTERRUPT_BOUNDARY_TYPE(String swigName, CPRCEN_INTERRUPT_BOUNDARY_TYPE swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue + 1;
  }

  /**
   * Code 2 hits slot 2 and returns NATURAL, so DEFAULT is never returned. Code 3 misses slot 3,
   * which holds DEFAULT with code 2, and the scan then finds LEGACY_SPURT in slot 4.
   */
  public static CPRCEN_INTERRUPT_BOUNDARY_TYPE swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + CPRCEN_INTERRUPT_BOUNDARY_TYPE.class + " with value " + swigValue);
  }

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Must stay below the constants, since static fields initialise in text order and an earlier
   * array would hold nulls.
   */
  private static CPRCEN_INTERRUPT_BOUNDARY_TYPE[] swigValues = {CPRCEN_INTERRUPT_BOUNDARY_PHONE, CPRCEN_INTERRUPT_BOUNDARY_WORD, CPRCEN_INTERRUPT_BOUNDARY_NATURAL, CPRCEN_INTERRUPT_BOUNDARY_DEFAULT, CPRCEN_INTERRUPT_BOUNDARY_LEGACY_SPURT};
}
