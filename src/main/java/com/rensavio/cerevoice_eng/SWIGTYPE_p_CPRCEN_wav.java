/*
 * Opaque holder of a native address; the second constructor argument is ignored and nothing is
 * ever freed.
 */
package com.rensavio.cerevoice_eng;

public class SWIGTYPE_p_CPRCEN_wav {
	private long swigCPtr;
	protected SWIGTYPE_p_CPRCEN_wav() {
		this.swigCPtr = 0;
	}
	
	protected SWIGTYPE_p_CPRCEN_wav(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}
	
	protected static long getCPtr(SWIGTYPE_p_CPRCEN_wav obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
