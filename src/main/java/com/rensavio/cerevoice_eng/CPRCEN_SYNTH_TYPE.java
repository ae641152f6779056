package com.rensavio.cerevoice_eng;

/**
 * Wraps native synthesis-type codes as six Java constants, from -1 for none up to 4. swigToEnum
 * looks up a constant by code, and swigValue and toString read the code and name back.
 */
public final class CPRCEN_SYNTH_TYPE {
	private static int swigNext = 0;
	private final String swigName;
	private final int swigValue;
	/**
	 * The only negative code; building it also sets swigNext to 0.
	 */
	public static final CPRCEN_SYNTH_TYPE CPRCEN_SYNTH_NONE = new CPRCEN_SYNTH_TYPE("CPRCEN_SYNTH_NONE", -1);
  public static final CPRCEN_SYNTH_TYPE CPRCEN_SYNTH_USEL = new CPRCEN_SYNTH_TYPE("CPRCEN_SYNTH_USEL", 0);//  //< Unit Selection synthesis
  public static final CPRCEN_SYNTH_TYPE CPRCEN_SYNTH_HTS = new CPRCEN_SYNTH_TYPE("CPRCEN_SYNTH_HTS", 1);//  //< HTS synthesis
  public static final CPRCEN_SYNTH_TYPE CPRCEN_SYNTH_HTSPROS = new CPRCEN_SYNTH_TYPE("CPRCEN_SYNTH_HTSPROS", 2);//  //< Prosody model for HTS
  public static final CPRCEN_SYNTH_TYPE CPRCEN_SYNTH_PARAM = new CPRCEN_SYNTH_TYPE("CPRCEN_SYNTH_PARAM", 3);//  //< Parametric diphone synthesis
  public static final CPRCEN_SYNTH_TYPE CPRCEN_SYNTH_HYBRID = new CPRCEN_SYNTH_TYPE("CPRCEN_SYNTH_HYBRID", 4);//  //< Hybrid synthesis

	private CPRCEN_SYNTH_TYPE(String swigName) {
		this.swigName = swigName;
		this.swigValue = swigNext++;
	}

	private CPRCEN_SYNTH_TYPE(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		swigNext = swigValue+1;
	}

	private CPRCEN_SYNTH_TYPE(String swigName, CPRCEN_SYNTH_TYPE swigEnum) {
		this.swigName = swigName;
		this.swigValue = swigEnum.swigValue;
		swigNext = this.swigValue+1;
	}

	/**
	 * Because slot 0 holds the -1 constant, every code misses the direct slot check. Code 0 reads
	 * slot 0, sees -1, and the scan finds USEL in slot 1. Code -1 fails the bounds test and the
	 * scan finds NONE in slot 0. Code 5 throws.
	 */
	public static CPRCEN_SYNTH_TYPE swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (int i = 0; i < swigValues.length; i++)
			if (swigValues[i].swigValue == swigValue)
				return swigValues[i];
		throw new IllegalArgumentException("No enum " + CPRCEN_SYNTH_TYPE.class + " with value " + swigValue);
	}

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	/**
	 * Declared after the constants so that none of its elements is null when the class
	 * initialises.
	 */
	private static CPRCEN_SYNTH_TYPE[] swigValues = { CPRCEN_SYNTH_NONE, CPRCEN_SYNTH_USEL, CPRCEN_SYNTH_HTS, CPRCEN_SYNTH_HTSPROS, CPRCEN_SYNTH_PARAM, CPRCEN_SYNTH_HYBRID };
}
