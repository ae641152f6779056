/*
 * Subclasses override Callback to receive buffers. SetCallback records the engine and channel,
 * then registers this object natively with the engine's raw address. CallbackPrivate turns a raw
 * address into a buffer wrapper and forwards it to Callback.
 */
package com.rensavio.cerevoice_eng;

public class TtsEngineCallback {
	protected SWIGTYPE_p_CPRCEN_engine e = null;
	protected int chan;
	
	/**
	 * The default implementation only prints a line and ignores the buffer.
	 */
	public void Callback(SWIGTYPE_p_CPRC_abuf b) {System.out.println("INFO: in Java callback");}
	
	protected void CallbackPrivate(long cptr) {this.Callback(cerevoice_eng.CPRCEN_engine_cptr2abuf(cptr));}
	
	public void SetCallback(SWIGTYPE_p_CPRCEN_engine e, int chan) {
		this.e = e;
		this.chan = chan;
		setcallback(cerevoice_eng.CPRCEN_engine_cptr(e),chan);
	}
	
	/**
	 * Fields e and chan are left set after clearing.
	 */
	public void ClearCallback(SWIGTYPE_p_CPRCEN_engine e, int chan) {clearcallback(cerevoice_eng.CPRCEN_engine_cptr(e), chan);}
	
	private native void setcallback(long ecptr, int chan);
	private native void clearcallback(long ecptr, int chan);
	
}
