/*
 * Opaque, non-owning holder of a native address; getCPtr returns 0 for null so callers can pass
 * null.
 */
package com.rensavio.cerevoice_eng;

public class SWIGTYPE_p_CPTP_fixedbuf {
	private long swigCPtr;
	protected SWIGTYPE_p_CPTP_fixedbuf() {
		this.swigCPtr = 0;
	}
	
	protected SWIGTYPE_p_CPTP_fixedbuf(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}
	
	protected static long getCPtr(SWIGTYPE_p_CPTP_fixedbuf obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
