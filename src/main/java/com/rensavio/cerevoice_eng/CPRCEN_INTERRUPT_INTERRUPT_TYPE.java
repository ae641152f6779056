package com.rensavio.cerevoice_eng;

/**
 * Wraps the native interrupt-type codes as five Java constants with codes 0 to 3; the replan
 * constant copies the angry code, 3. swigToEnum turns a code back into a constant, and swigValue
 * and toString read it out.
 */
public final class CPRCEN_INTERRUPT_INTERRUPT_TYPE {
  private static int swigNext = 0;
  private final String swigName;
  private final int swigValue;
  public static final CPRCEN_INTERRUPT_INTERRUPT_TYPE CPRCEN_INTERRUPT_INTERRUPT_HALT = new CPRCEN_INTERRUPT_INTERRUPT_TYPE("CPRCEN_INTERRUPT_INTERRUPT_HALT", 0);//  ///< 立刻停止
  public static final CPRCEN_INTERRUPT_INTERRUPT_TYPE CPRCEN_INTERRUPT_INTERRUPT_OVERLAP = new CPRCEN_INTERRUPT_INTERRUPT_TYPE("CPRCEN_INTERRUPT_INTERRUPT_OVERLAP", 1);//  ///< 覆盖
  public static final CPRCEN_INTERRUPT_INTERRUPT_TYPE CPRCEN_INTERRUPT_INTERRUPT_POLITE = new CPRCEN_INTERRUPT_INTERRUPT_TYPE("CPRCEN_INTERRUPT_INTERRUPT_POLITE", 2);//   ///< 礼貌
  public static final CPRCEN_INTERRUPT_INTERRUPT_TYPE CPRCEN_INTERRUPT_INTERRUPT_ANGRY = new CPRCEN_INTERRUPT_INTERRUPT_TYPE("CPRCEN_INTERRUPT_INTERRUPT_ANGRY", 3);
  /**
   * Building this constant also moves swigNext to 4, which matters only to a constant declared
   * later without a code.
   */
  public static final CPRCEN_INTERRUPT_INTERRUPT_TYPE CPRCEN_INTERRUPT_INTERRUPT_REPLAN = new CPRCEN_INTERRUPT_INTERRUPT_TYPE("CPRCEN_INTERRUPT_INTERRUPT_REPLAN", CPRCEN_INTERRUPT_INTERRUPT_ANGRY.swigValue());//  ///< 重新计划语句


  private CPRCEN_INTERRUPT_INTERRUPT_TYPE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Resets the shared counter so that numbering continues after any explicit code.
   */
  private CPRCEN_INTERRUPT_INTERRUPT_TYPE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue + 1;
  }

  private CPRCEN_INTERRUPT_INTERRUPT_TYPE(String swigName, CPRCEN_INTERRUPT_INTERRUPT_TYPE swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue + 1;
  }

  /**
   * Code 3 matches slot 3, so ANGRY comes back and REPLAN is never returned. Code 4 misses slot 4,
   * whose constant holds 3; the scan finds nothing and an IllegalArgumentException follows.
   */
  public static CPRCEN_INTERRUPT_INTERRUPT_TYPE swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + CPRCEN_INTERRUPT_INTERRUPT_TYPE.class + " with value " + swigValue);
  }

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Slot order matches the first four codes, which keeps the fast path in swigToEnum working for
   * them.
   */
  private static CPRCEN_INTERRUPT_INTERRUPT_TYPE[] swigValues = {CPRCEN_INTERRUPT_INTERRUPT_HALT, CPRCEN_INTERRUPT_INTERRUPT_OVERLAP, CPRCEN_INTERRUPT_INTERRUPT_POLITE, CPRCEN_INTERRUPT_INTERRUPT_ANGRY, CPRCEN_INTERRUPT_INTERRUPT_REPLAN};
}
