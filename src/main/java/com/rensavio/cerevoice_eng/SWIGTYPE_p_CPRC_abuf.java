/*
 * Stores a raw native address for passing to other calls; a null wrapper maps to 0.
 */
package com.rensavio.cerevoice_eng;

public class SWIGTYPE_p_CPRC_abuf {
	private long swigCPtr;
	protected SWIGTYPE_p_CPRC_abuf() {
		this.swigCPtr = 0;
	}
	
	protected SWIGTYPE_p_CPRC_abuf(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}
	
	protected static long getCPtr(SWIGTYPE_p_CPRC_abuf obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
