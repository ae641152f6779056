/*
 * Holds a raw native address without reading or freeing it; the flag passed to the second
 * constructor is ignored.
 */
package com.rensavio.cerevoice_eng;

public class SWIGTYPE_p_f_p_CPRC_abuf_p_void__void {
	private long swigCPtr;
	protected SWIGTYPE_p_f_p_CPRC_abuf_p_void__void() {
		this.swigCPtr = 0;
	}
	
	protected SWIGTYPE_p_f_p_CPRC_abuf_p_void__void(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}
	
	protected static long getCPtr(SWIGTYPE_p_f_p_CPRC_abuf_p_void__void obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
