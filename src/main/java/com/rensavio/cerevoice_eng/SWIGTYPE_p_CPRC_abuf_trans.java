/*
 * Carries an opaque native address between calls; it offers no accessors and no way to free it.
 */
package com.rensavio.cerevoice_eng;

public class SWIGTYPE_p_CPRC_abuf_trans {
	private long swigCPtr;
	protected SWIGTYPE_p_CPRC_abuf_trans() {
		this.swigCPtr = 0;
	}
	
	protected SWIGTYPE_p_CPRC_abuf_trans(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}
	
	protected static long getCPtr(SWIGTYPE_p_CPRC_abuf_trans obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
