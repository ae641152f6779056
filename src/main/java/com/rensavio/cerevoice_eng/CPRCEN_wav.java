package com.rensavio.cerevoice_eng;

/**
 * A CPRCEN_wav is a CPRCEN object to contain audio.
 */
public class CPRCEN_wav {
  /**
   * Native address of the wrapped object; 0 means released or never set.
   */
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native object itself.
   */
  protected boolean swigCMemOwn;

  protected CPRCEN_wav(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CPRCEN_wav obj) {
    return obj == null ? 0 : obj.swigCPtr;
  }

  /**
   * Idempotent: frees native memory at most once, then clears the pointer so later calls do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the native free so a repeated call cannot free twice.
        swigCMemOwn = false;
        cerevoice_engJNI.delete_CPRCEN_wav(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Releases native memory if the caller never called delete.
   */
  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Accessors pass the raw pointer; after delete they receive 0.
   */
  public void setSample_rate(int value) {
    cerevoice_engJNI.CPRCEN_wav_sample_rate_set(swigCPtr, value);
  }


  /**
   * Gets the sample rate of the object
   *
   * @return         sample rate of this wav object
   */
  public int getSample_rate() {
    return cerevoice_engJNI.CPRCEN_wav_sample_rate_get(swigCPtr);
  }

  public void setSize(int value) {
    cerevoice_engJNI.CPRCEN_wav_size_set(swigCPtr, value);
  }

  /**
   * Gets the size of the object
   *
   * @return         size of this wav object
   */
  public int getSize() {
    return cerevoice_engJNI.CPRCEN_wav_size_get(swigCPtr);
  }

  public void setWavdata(SWIGTYPE_p_short value) {
    cerevoice_engJNI.CPRCEN_wav_wavdata_set(swigCPtr, SWIGTYPE_p_short.getCPtr(value));
  }

  public SWIGTYPE_p_short getWavdata() {
    long cPtr = cerevoice_engJNI.CPRCEN_wav_wavdata_get(swigCPtr);
    // Returned wrapper does not own the sample buffer, so deleting it never frees the data.
    return (cPtr == 0) ? null : new SWIGTYPE_p_short(cPtr, false);
  }

  /**
   * Creates a new native wav object owned by this instance
   */
  public CPRCEN_wav() {
    // The instance owns the new native object and frees it in delete.
    this(cerevoice_engJNI.new_CPRCEN_wav(), true);
  }

}
