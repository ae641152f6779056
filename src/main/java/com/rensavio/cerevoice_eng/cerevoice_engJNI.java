/*
 * Declares the Java bindings to a native text-to-speech engine library, and every member is a
 * static native method, so the Java side keeps no state of its own. Native objects such as the
 * engine, audio buffers, wave records and transcription entries cross the boundary as long values
 * that the JVM treats as plain numbers. Ints, floats and Strings carry the other arguments and
 * results. Callers hold these long values and pass them back, so a value returned by one call
 * often becomes the first argument of the next.
 */
package com.rensavio.cerevoice_eng;

/**
 * The methods are final, static and native, so none can be overridden. Calling any of them throws
 * UnsatisfiedLinkError unless a native library exporting the matching JNI symbol has already been
 * loaded into the JVM, and nothing in this class loads one.
 */
public class cerevoice_engJNI {
  /**
   * The long argument is a raw native value that the JVM cannot check. Passing zero, a stale value
   * or a value from a different kind of object is not caught on the Java side, and what happens
   * then is decided entirely by native code.
   */
  public final static native void delete_CPTP_fixedbuf(long jarg1);
  public final static native long new_CPTP_fixedbuf();
  /**
   * Each _set/_get pair writes or reads one field of the native structure named by the first long.
   * Pointer-valued fields travel as long, and numeric fields as int, short or float, with no
   * conversion or validation in Java.
   */
  public final static native void CPTP_fixedbuf__buffer_set(long jarg1, long jarg2);
  public final static native long CPTP_fixedbuf__buffer_get(long jarg1);
  public final static native void CPTP_fixedbuf__size_set(long jarg1, int jarg2);
  public final static native int CPTP_fixedbuf__size_get(long jarg1);
  public final static native void CPTP_fixedbuf_delete(long jarg1);
  public final static native int CPRCEN_engine_channel_reset(long jarg1, int jarg2);
  /**
   * The returned long is the only Java-side link to the new engine object. Nothing in this class
   * releases it automatically, since there is no finalizer or cleaner, so its lifetime ends only
   * through an explicit native call.
   */
  public final static native long CPRCEN_engine_new();
  public final static native void CPRCEN_engine_delete(long jarg1);
  public final static native int CPRCEN_engine_unload_voice(long jarg1, int jarg2);
  public final static native int CPRCEN_engine_load_user_lexicon(long jarg1, int jarg2, String jarg3);
  public final static native int CPRCEN_engine_load_user_abbreviations(long jarg1, int jarg2, String jarg3);
  public final static native int CPRCEN_engine_load_channel_lexicon(long jarg1, int jarg2, String jarg3, String jarg4);
  public final static native int CPRCEN_engine_load_channel_pls(long jarg1, int jarg2, String jarg3, String jarg4);
  public final static native int CPRCEN_engine_load_channel_abbreviation(long jarg1, int jarg2, String jarg3, String jarg4);
  public final static native int CPRCEN_engine_load_channel_pbreak(long jarg1, int jarg2, String jarg3);
  public final static native String CPRCEN_engine_chan_get_last_spurt(long jarg1, int jarg2);
  public final static native String CPRCEN_engine_get_voice_info(long jarg1, int jarg2, String jarg3);
  /**
   * String arguments reach native code through JNI string conversion. A null String is passed on
   * as a null reference rather than being rejected here.
   */
  public final static native long CPRCEN_engine_load(String jarg1, String jarg2);
  public final static native int CPRCEN_engine_get_voice_count(long jarg1);
  public final static native int CPRCEN_engine_load_voice(long jarg1, String jarg2, String jarg3, String jarg4, int jarg5);
  public final static native int CPRCEN_engine_load_voice_licensestr(long jarg1, String jarg2, String jarg3, String jarg4, String jarg5, int jarg6);
  public final static native String CPRCEN_engine_get_voice_file_info(String jarg1, String jarg2);
  public final static native int CPRCEN_engine_open_channel(long jarg1, String jarg2, String jarg3, String jarg4, String jarg5);
  public final static native int CPRCEN_engine_open_default_channel(long jarg1);
  public final static native int CPRCEN_channel_set_phone_min_max(long jarg1, int jarg2, int jarg3, int jarg4);
  public final static native int CPRCEN_engine_channel_close(long jarg1, int jarg2);
  public final static native long CPRCEN_engine_load_config(String jarg1, String jarg2, String jarg3);
  public final static native long CPRCEN_engine_cptr(long jarg1);
  public final static native long CPRCEN_engine_cptr2abuf(long jarg1);
  public final static native long new_CPRCEN_wav();
  public final static native void delete_CPRCEN_wav(long jarg1);
  public final static native void CPRCEN_wav_wavdata_set(long jarg1, long jarg2);
  public final static native long CPRCEN_wav_wavdata_get(long jarg1);
  public final static native void CPRCEN_wav_size_set(long jarg1, int jarg2);
  public final static native int CPRCEN_wav_size_get(long jarg1);
  public final static native void CPRCEN_wav_sample_rate_set(long jarg1, int jarg2);
  public final static native int CPRCEN_wav_sample_rate_get(long jarg1);
  /**
   * This returns another long handle rather than a status int, so the caller receives a native
   * object it must keep and later hand to other methods.
   */
  public final static native long CPRCEN_engine_speak(long jarg1, String jarg2);
  public final static native int CPRCEN_engine_clear_callback(long jarg1, int jarg2);
  public final static native int CPRCEN_engine_clear(long jarg1);
  /**
   * The two trailing longs are passed through untouched. They can therefore carry native
   * addresses, but not references to Java objects.
   */
  public final static native int CPRCEN_engine_set_callback(long jarg1, int jarg2, long jarg3, long jarg4);
  public final static native long CPRCEN_engine_get_channel_userdata(long jarg1, int jarg2);
  public final static native String CPRCEN_channel_get_voice_info(long jarg1, int jarg2, String jarg3);
  public final static native int CPRCEN_channel_synth_type_hts(long jarg1, int jarg2);
  public final static native int CPRCEN_channel_synth_type_usel(long jarg1, int jarg2);
  public final static native int CPRCEN_engine_speak_to_file(long jarg1, String jarg2, String jarg3);
  public final static native int CPRCEN_engine_channel_to_file(long jarg1, int jarg2, String jarg3, int jarg4);
  public final static native int CPRCEN_engine_channel_no_file(long jarg1, int jarg2);
  public final static native int CPRCEN_engine_channel_append_to_file(long jarg1, int jarg2, String jarg3, int jarg4);
  public final static native int CPRCEN_engine_channel_force_append_to_file(long jarg1, int jarg2, String jarg3, int jarg4);
  public final static native void CPRC_abuf_delete(long jarg1);
  /**
   * This is the only method that passes a Java array, which native code can read or write in
   * place. Java does not compare the int argument with the array's length.
   */
  public final static native int CPRC_abuf_to_bytearray(long jarg1, byte[] jarg2, int jarg3);
  public final static native long CPRC_abuf_copy(long jarg1);
  public final static native long CPRC_abuf_get_trans(long jarg1, int jarg2);
  public final static native long CPRC_abuf_append(long jarg1, long jarg2);
  public final static native int CPRC_riff_append(long jarg1, String jarg2);
  /**
   * This is the only method returning short, and like the int results, what its value means is
   * defined entirely by native code.
   */
  public final static native short CPRC_abuf_wav(long jarg1, int jarg2);
  public final static native long CPRC_abuf_wav_data(long jarg1);
  public final static native int CPRC_abuf_wav_sz(long jarg1);
  public final static native int CPRC_abuf_wav_srate(long jarg1);
  public final static native int CPRC_abuf_wav_mk(long jarg1);
  public final static native int CPRC_abuf_wav_done(long jarg1);
  /**
   * Java keeps no record of which values have been freed. A long passed to a delete_ method must
   * not be reused afterwards, because a repeated or later call on it cannot be detected here.
   */
  public final static native long new_CPRC_abuf_trans();
  public final static native void delete_CPRC_abuf_trans(long jarg1);
  public final static native void CPRC_abuf_trans_name_set(long jarg1, String jarg2);
  public final static native String CPRC_abuf_trans_name_get(long jarg1);
  public final static native void CPRC_abuf_trans_phone_set(long jarg1, String jarg2);
  public final static native String CPRC_abuf_trans_phone_get(long jarg1);
  public final static native void CPRC_abuf_trans_type_set(long jarg1, int jarg2);
  public final static native int CPRC_abuf_trans_type_get(long jarg1);
  public final static native void CPRC_abuf_trans_start_set(long jarg1, float jarg2);
  public final static native float CPRC_abuf_trans_start_get(long jarg1);
  public final static native void CPRC_abuf_trans_end_set(long jarg1, float jarg2);
  public final static native float CPRC_abuf_trans_end_get(long jarg1);
  public final static native void CPRC_abuf_trans_dsp_set(long jarg1, long jarg2);
  public final static native long CPRC_abuf_trans_dsp_get(long jarg1);
  public final static native int CPRC_abuf_trans_sz(long jarg1);
  public final static native float CPRC_abuf_trans_start(long jarg1);
  public final static native float CPRC_abuf_trans_end(long jarg1);
  public final static native String CPRC_abuf_trans_name(long jarg1);
  public final static native int CPRC_abuf_trans_type(long jarg1);
  public final static native int CPRC_riff_save(long jarg1, String jarg2);
  public final static native long CPRC_riff_buffer(long jarg1);
  public final static native int CPRC_riff_save_trans(long jarg1, String jarg2);
  /**
   * The float and int parameters are passed to native code unchanged, and the result is a long
   * handle, like the one from the speak method.
   */
  public final static native long CPRCEN_engine_channel_interrupt(long jarg1, int jarg2, String jarg3, int jarg4, float jarg5, int jarg6, int jarg7);
  /**
   * This differs from the method above only by one extra trailing int parameter.
   */
  public final static native long CPRCEN_engine_channel_interrupt_legacy(long jarg1, int jarg2, String jarg3, int jarg4, float jarg5, int jarg6, int jarg7, int jarg8);
  public final static native long CPRCEN_engine_channel_speak(long jarg1, int jarg2, String jarg3, int jarg4, int jarg5);
}
