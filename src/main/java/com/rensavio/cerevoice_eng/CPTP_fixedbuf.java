/*
 * Holds the native address of a buffer record with a pointer field and an int size field, freeing
 * the record once through delete() when this wrapper created it.
 */
package com.rensavio.cerevoice_eng;

public class CPTP_fixedbuf {
	private long swigCPtr;
	protected boolean swigCMemOwn;
	protected CPTP_fixedbuf(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(CPTP_fixedbuf obj){return (obj==null) ? 0 : obj.swigCPtr;}
	
	/**
	 * Idempotent: ownership is cleared and the address zeroed, so repeat calls skip the native
	 * free.
	 */
	public synchronized void delete(){
		if(swigCPtr!=0){
			if(swigCMemOwn){
				swigCMemOwn = false;
				cerevoice_engJNI.delete_CPTP_fixedbuf(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	protected void finalize(){delete();}
	
	public CPTP_fixedbuf() {
		this(cerevoice_engJNI.new_CPTP_fixedbuf(), true);
    }
	
    public SWIGTYPE_p_unsigned_char get_buffer() {
    	long cPtr = cerevoice_engJNI.CPTP_fixedbuf__buffer_get(swigCPtr);
    	// Returns null for a native 0; the returned wrapper does not own the bytes.
    	return (cPtr==0) ? null : new SWIGTYPE_p_unsigned_char(cPtr,false);
    }
    
    public int get_size() {return cerevoice_engJNI.CPTP_fixedbuf__size_get(swigCPtr);}
    
    /**
     * Passing null stores address 0 in the buffer field.
     */
    public void set_buffer(SWIGTYPE_p_unsigned_char buffer) {cerevoice_engJNI.CPTP_fixedbuf__buffer_set(swigCPtr, SWIGTYPE_p_unsigned_char.getCPtr(buffer));}

    public void set_size(int value) {cerevoice_engJNI.CPTP_fixedbuf__size_set(swigCPtr, value); }
}
