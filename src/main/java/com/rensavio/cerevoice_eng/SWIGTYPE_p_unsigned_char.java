/*
 * Opaque pointer holder, returned by CPTP_fixedbuf.get_buffer and passed to set_buffer.
 */
package com.rensavio.cerevoice_eng;

public class SWIGTYPE_p_unsigned_char {
	private long swigCPtr;
	protected SWIGTYPE_p_unsigned_char() {
		this.swigCPtr = 0;
	}
	
	protected SWIGTYPE_p_unsigned_char(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}
	
	protected static long getCPtr(SWIGTYPE_p_unsigned_char obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
