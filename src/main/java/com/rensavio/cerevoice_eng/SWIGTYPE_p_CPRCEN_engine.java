/*
 * Carries an opaque native address between JNI calls; it has no delete, so it never frees
 * anything.
 */
package com.rensavio.cerevoice_eng;

public class SWIGTYPE_p_CPRCEN_engine {
	private long swigCPtr;
	protected SWIGTYPE_p_CPRCEN_engine() {
		this.swigCPtr = 0;
	}
	
	protected SWIGTYPE_p_CPRCEN_engine(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}
	
	protected static long getCPtr(SWIGTYPE_p_CPRCEN_engine obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
