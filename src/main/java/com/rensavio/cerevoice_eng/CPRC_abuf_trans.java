/*
 * Wraps one native record behind a Java object whose getters and setters each pass the stored
 * native address to a static method on cerevoice_engJNI. Instances made with the public
 * constructor own their native record. delete() frees it once, then zeroes the address, so later
 * calls to delete() or finalization do nothing. Wrappers handed out by getDsp never own what they
 * point to.
 */
package com.rensavio.cerevoice_eng;

public class CPRC_abuf_trans {
	/**
	 * Native address of the wrapped record; 0 after delete().
	 */
	private long swigCPtr;
	/**
	 * True only while this wrapper is responsible for freeing the native record.
	 */
	protected boolean swigCMemOwn;
	
	protected CPRC_abuf_trans(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}
	
	/**
	 * Mapping a null wrapper to 0 lets callers pass null where a native null pointer is meant.
	 */
	protected static long getCPtr(CPRC_abuf_trans obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	/**
	 * Synchronized so an explicit call and the finalizer cannot both free the record; a non-owning
	 * wrapper only forgets its address.
	 */
	public synchronized void delete() {
		if(this.swigCPtr != 0) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				cerevoice_engJNI.delete_CPRC_abuf_trans(this.swigCPtr);
			}
			
			this.swigCPtr = 0;
		}
	}
	
	protected void finalize() {
		this.delete();
	}
	
	public CPRC_abuf_trans() {
		this(cerevoice_engJNI.new_CPRC_abuf_trans(),true);
	}
	
	public SWIGTYPE_p_CPRC_abuf_dsp getDsp() { 
		long cptr = cerevoice_engJNI.CPRC_abuf_trans_dsp_get(this.swigCPtr);
		// A native 0 becomes null; otherwise the wrapper is created with false, so it never frees
		// the pointed-to data.
		return (cptr==0) ? null : new SWIGTYPE_p_CPRC_abuf_dsp(cptr,false);
	}
	
	public String getName() {
		return cerevoice_engJNI.CPRC_abuf_trans_name_get(this.swigCPtr);
	}
	
	public String getPhone() {
		return cerevoice_engJNI.CPRC_abuf_trans_phone_get(this.swigCPtr);
	}
	
	
	public float getEnd() {
		return cerevoice_engJNI.CPRC_abuf_trans_end_get(this.swigCPtr);
	}
	
	public float getStart() {
		return cerevoice_engJNI.CPRC_abuf_trans_start_get(this.swigCPtr);
	}
	
	public CPRC_ABUF_TRANS_TYPE getType() {
		// The native int is mapped to an enum constant through CPRC_ABUF_TRANS_TYPE.swigToEnum.
		return CPRC_ABUF_TRANS_TYPE.swigToEnum(cerevoice_engJNI.CPRC_abuf_trans_type_get(this.swigCPtr));
	}
	
    /**
     * A null value reaches native code as address 0 via getCPtr.
     */
    public void setDsp(SWIGTYPE_p_CPRC_abuf_dsp value) { cerevoice_engJNI.CPRC_abuf_trans_dsp_set(swigCPtr, SWIGTYPE_p_CPRC_abuf_dsp.getCPtr(value)); }

	public void setName(String value) {cerevoice_engJNI.CPRC_abuf_trans_name_set(swigCPtr, value);}
    
	public void setPhone(String value) {cerevoice_engJNI.CPRC_abuf_trans_phone_set(swigCPtr, value);}
	
    public void setEnd(float value) { cerevoice_engJNI.CPRC_abuf_trans_end_set(swigCPtr, value); }
    
    public void setStart(float value) { cerevoice_engJNI.CPRC_abuf_trans_start_set(swigCPtr, value); }
    
    /**
     * A null value throws NullPointerException at swigValue() before any native call.
     */
    public void setType(CPRC_ABUF_TRANS_TYPE value) { cerevoice_engJNI.CPRC_abuf_trans_type_set(swigCPtr, value.swigValue());}
}
