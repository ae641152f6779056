/*
 * Exposes a native engine library to Java as static methods, each of which forwards its arguments
 * to the method of the same name in cerevoice_engJNI. Handle objects such as
 * SWIGTYPE_p_CPRCEN_engine and SWIGTYPE_p_CPRC_abuf carry raw native addresses. getCPtr unwraps
 * them on the way in, and a returned address is wrapped again, with 0 turned into null. Enum
 * arguments cross as their swigValue() integers, and the one enum result comes back through
 * swigToEnum. No state is kept here, so all context, such as an engine handle, travels through the
 * arguments of each call.
 */
package com.rensavio.cerevoice_eng;

/**
 * Holds only static methods and no fields, so calls made from several threads share nothing on the
 * Java side; any shared state sits behind the native handles.
 */
public class cerevoice_eng {
	/**
	 * The engine proxy is reduced to its address by getCPtr before the call; under the usual SWIG
	 * convention a null proxy becomes address 0, so no Java exception is raised for a null engine
	 * here.
	 */
	public static String CPRCEN_channel_get_voice_info(SWIGTYPE_p_CPRCEN_engine engine, int channel, String keyname) {
		return cerevoice_engJNI.CPRCEN_channel_get_voice_info(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, keyname);
	}

	public static int CPRCEN_channel_set_phone_min_max(SWIGTYPE_p_CPRCEN_engine engine, int channel, int minphone, int maxphone) {
		return cerevoice_engJNI.CPRCEN_channel_set_phone_min_max(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, minphone, maxphone);
	}

	public static int CPRCEN_channel_synth_type_hts(SWIGTYPE_p_CPRCEN_engine engine, int channel) {
		return cerevoice_engJNI.CPRCEN_channel_synth_type_hts(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel);
	}

	public static int CPRCEN_channel_synth_type_usel(SWIGTYPE_p_CPRCEN_engine engine, int channel) {
		return cerevoice_engJNI.CPRCEN_channel_synth_type_usel(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel);
	}

	public static String CPRCEN_engine_chan_get_last_spurt(SWIGTYPE_p_CPRCEN_engine engine, int channel) {
		return cerevoice_engJNI.CPRCEN_engine_chan_get_last_spurt(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel);
	}

	/**
	 * format.swigValue() runs before the native call, so a null format throws NullPointerException
	 * in Java and the native method is never reached.
	 */
	public static int CPRCEN_engine_channel_append_to_file(SWIGTYPE_p_CPRCEN_engine engine, int channel, String filename, CPRCEN_AUDIO_FORMAT format) {
		return cerevoice_engJNI.CPRCEN_engine_channel_append_to_file(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, filename, format.swigValue());
	}

	public static int CPRCEN_engine_channel_close(SWIGTYPE_p_CPRCEN_engine engine, int channel) {
		return cerevoice_engJNI.CPRCEN_engine_channel_close(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel);
	}

	public static int CPRCEN_engine_channel_force_append_to_file(SWIGTYPE_p_CPRCEN_engine engine, int channel, String filename, CPRCEN_AUDIO_FORMAT format) {
		return cerevoice_engJNI.CPRCEN_engine_channel_force_append_to_file(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, filename, format.swigValue());
	}

	/**
	 * text and textsize are passed separately and nothing here checks that textsize matches
	 * text.length(); both enum arguments are turned into their integer values first.
	 */
	public static SWIGTYPE_p_CPRC_abuf CPRCEN_engine_channel_interrupt(SWIGTYPE_p_CPRCEN_engine engine, int channel, String text, int textsize, float duration, CPRCEN_INTERRUPT_BOUNDARY_TYPE boundary_type, CPRCEN_INTERRUPT_INTERRUPT_TYPE interrupt_type) {
		long cPtr = cerevoice_engJNI.CPRCEN_engine_channel_interrupt(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, text, textsize, duration, boundary_type.swigValue(), interrupt_type.swigValue());
		// A zero address becomes null, so callers must test the result before passing it to the
		// CPRC_abuf_* methods; the false flag marks the proxy as not owning the native memory.
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRC_abuf(cPtr, false);
	}

	/**
	 * Same as CPRCEN_engine_channel_interrupt except for the extra flags int, which is passed
	 * through unchanged.
	 */
	public static SWIGTYPE_p_CPRC_abuf CPRCEN_engine_channel_interrupt_legacy(SWIGTYPE_p_CPRCEN_engine engine, int channel, String text, int textsize, float duration, CPRCEN_INTERRUPT_BOUNDARY_TYPE boundary_type, CPRCEN_INTERRUPT_INTERRUPT_TYPE interrupt_type, int flags) {
		long cPtr = cerevoice_engJNI.CPRCEN_engine_channel_interrupt_legacy(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, text, textsize, duration, boundary_type.swigValue(), interrupt_type.swigValue(), flags);
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRC_abuf(cPtr, false);
	}

	public static int CPRCEN_engine_channel_no_file(SWIGTYPE_p_CPRCEN_engine engine, int channel) {
		return cerevoice_engJNI.CPRCEN_engine_channel_no_file(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel);
	}

	public static int CPRCEN_engine_channel_reset(SWIGTYPE_p_CPRCEN_engine engine, int channel) {
		return cerevoice_engJNI.CPRCEN_engine_channel_reset(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel);
	}

	/**
	 * Returns a buffer proxy, or null when the native call yields address 0; flags is passed
	 * through without any check on the Java side.
	 */
	public static SWIGTYPE_p_CPRC_abuf CPRCEN_engine_channel_speak(SWIGTYPE_p_CPRCEN_engine engine, int channel, String text, int textsize, int flags) {
		long cPtr = cerevoice_engJNI.CPRCEN_engine_channel_speak(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, text, textsize, flags);
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRC_abuf(cPtr, false);
	}

	public static int CPRCEN_engine_channel_to_file(SWIGTYPE_p_CPRCEN_engine engine, int channel, String filename, CPRCEN_AUDIO_FORMAT format) {
		return cerevoice_engJNI.CPRCEN_engine_channel_to_file(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, filename, format.swigValue());
	}

	public static int CPRCEN_engine_clear(SWIGTYPE_p_CPRCEN_engine engine) {
		return cerevoice_engJNI.CPRCEN_engine_clear(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine));
	}

	public static int CPRCEN_engine_clear_callback(SWIGTYPE_p_CPRCEN_engine engine, int channel) {
		return cerevoice_engJNI.CPRCEN_engine_clear_callback(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel);
	}

	/**
	 * Returns a bare long rather than a proxy, so nothing wraps it or checks it for 0. The only
	 * method here that takes such a bare long is CPRCEN_engine_cptr2abuf.
	 */
	public static long CPRCEN_engine_cptr(SWIGTYPE_p_CPRCEN_engine engine) {
		return cerevoice_engJNI.CPRCEN_engine_cptr(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine));
	}

	/**
	 * cptr reaches native code as given, with no getCPtr step; only the returned address is
	 * checked for 0 before it is wrapped.
	 */
	public static SWIGTYPE_p_CPRC_abuf CPRCEN_engine_cptr2abuf(long cptr) {
		long cPtr = cerevoice_engJNI.CPRCEN_engine_cptr2abuf(cptr);
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRC_abuf(cPtr, false);
	}

	/**
	 * Nothing here clears or invalidates the proxy, so after this call the same object still gives
	 * the same address to getCPtr.
	 */
	public static void CPRCEN_engine_delete(SWIGTYPE_p_CPRCEN_engine engine) {
		cerevoice_engJNI.CPRCEN_engine_delete(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine));
	}

	/**
	 * The result is an untyped pointer proxy; a zero address comes back as null, so Java cannot
	 * tell a stored null userdata apart from a failed lookup.
	 */
	public static SWIGTYPE_p_void CPRCEN_engine_get_channel_userdata(SWIGTYPE_p_CPRCEN_engine engine, int channel) {
		long cPtr = cerevoice_engJNI.CPRCEN_engine_get_channel_userdata(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel);
		return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
	}

	public static int CPRCEN_engine_get_voice_count(SWIGTYPE_p_CPRCEN_engine engine) {
		return cerevoice_engJNI.CPRCEN_engine_get_voice_count(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine));
	}

	/**
	 * The only lookup here that takes no engine handle; both arguments are plain strings passed
	 * straight through.
	 */
	public static String CPRCEN_engine_get_voice_file_info(String voice_filename, String keyname) {
		return cerevoice_engJNI.CPRCEN_engine_get_voice_file_info(voice_filename, keyname);
	}

	public static String CPRCEN_engine_get_voice_info(SWIGTYPE_p_CPRCEN_engine engine, int voice_id, String keyname) {
		return cerevoice_engJNI.CPRCEN_engine_get_voice_info(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), voice_id, keyname);
	}

	/**
	 * Yields a new engine proxy, or null when the native side returns 0; check for null before
	 * calling any method that takes the engine.
	 */
	public static SWIGTYPE_p_CPRCEN_engine CPRCEN_engine_load(String voice_filename, String licence_filename) {
		long cPtr = cerevoice_engJNI.CPRCEN_engine_load(voice_filename, licence_filename);
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRCEN_engine(cPtr, false);
	}

	public static int CPRCEN_engine_load_channel_abbreviation(SWIGTYPE_p_CPRCEN_engine engine, int channel, String pronfile, String mode) {
		return cerevoice_engJNI.CPRCEN_engine_load_channel_abbreviation(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, pronfile, mode);
	}

	public static int CPRCEN_engine_load_channel_lexicon(SWIGTYPE_p_CPRCEN_engine engine, int channel, String lexicon_filename, String pronfile) {
		return cerevoice_engJNI.CPRCEN_engine_load_channel_lexicon(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, lexicon_filename, pronfile);
	}

	public static int CPRCEN_engine_load_channel_pbreak(SWIGTYPE_p_CPRCEN_engine engine, int channel, String pbreak_filename) {
		return cerevoice_engJNI.CPRCEN_engine_load_channel_pbreak(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, pbreak_filename);
	}

	public static int CPRCEN_engine_load_channel_pls(SWIGTYPE_p_CPRCEN_engine engine, int channel, String pls_filename, String pronfile) {
		return cerevoice_engJNI.CPRCEN_engine_load_channel_pls(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, pls_filename, pronfile);
	}

	/**
	 * Like CPRCEN_engine_load with an extra config_filename; the null-on-zero rule is the same.
	 */
	public static SWIGTYPE_p_CPRCEN_engine CPRCEN_engine_load_config(String voice_filename, String config_filename, String licence_filename) {
		long cPtr = cerevoice_engJNI.CPRCEN_engine_load_config(voice_filename, config_filename, licence_filename);
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRCEN_engine(cPtr, false);
	}

	public static int CPRCEN_engine_load_user_abbreviations(SWIGTYPE_p_CPRCEN_engine engine, int channel, String filename) {
		return cerevoice_engJNI.CPRCEN_engine_load_user_abbreviations(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, filename);
	}

	public static int CPRCEN_engine_load_user_lexicon(SWIGTYPE_p_CPRCEN_engine engine, int channel, String filename) {
		return cerevoice_engJNI.CPRCEN_engine_load_user_lexicon(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, filename);
	}

	/**
	 * type must be non-null because swigValue() is called on it before the native call is made.
	 */
	public static int CPRCEN_engine_load_voice(SWIGTYPE_p_CPRCEN_engine engine, String voice_filename, String lexicon_filename, String licence_filename, CPRC_VOICE_LOAD_TYPE type) {
		return cerevoice_engJNI.CPRCEN_engine_load_voice(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), voice_filename, lexicon_filename, licence_filename, type.swigValue());
	}

	/**
	 * Differs from CPRCEN_engine_load_voice only by the extra licence string, which is passed
	 * alongside licence_filename.
	 */
	public static int CPRCEN_engine_load_voice_licensestr(SWIGTYPE_p_CPRCEN_engine engine, String voice_filename, String lexicon_filename, String licence_filename, String licence, CPRC_VOICE_LOAD_TYPE type) {
		return cerevoice_engJNI.CPRCEN_engine_load_voice_licensestr(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), voice_filename, lexicon_filename, licence_filename, licence, type.swigValue());
	}

	/**
	 * Takes no arguments and wraps the returned address without ownership, giving null if it is 0.
	 */
	public static SWIGTYPE_p_CPRCEN_engine CPRCEN_engine_new() {
		long cPtr = cerevoice_engJNI.CPRCEN_engine_new();
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRCEN_engine(cPtr, false);
	}

	public static int CPRCEN_engine_open_channel(SWIGTYPE_p_CPRCEN_engine engine, String voice_name, String lexicon_filename, String abbreviation_filename, String pbreak_filename) {
		return cerevoice_engJNI.CPRCEN_engine_open_channel(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), voice_name, lexicon_filename, abbreviation_filename, pbreak_filename);
	}

	public static int CPRCEN_engine_open_default_channel(SWIGTYPE_p_CPRCEN_engine engine) {
		return cerevoice_engJNI.CPRCEN_engine_open_default_channel(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine));
	}

	/**
	 * Both userdata and callback are unwrapped to raw addresses, so the callback is a native
	 * function address held in a proxy, not a Java object, and can only come from another such
	 * proxy.
	 */
	public static int CPRCEN_engine_set_callback(SWIGTYPE_p_CPRCEN_engine engine, int channel, SWIGTYPE_p_void userdata, SWIGTYPE_p_f_p_CPRC_abuf_p_void__void callback) {
		return cerevoice_engJNI.CPRCEN_engine_set_callback(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), channel, SWIGTYPE_p_void.getCPtr(userdata), SWIGTYPE_p_f_p_CPRC_abuf_p_void__void.getCPtr(callback));
	}

	/**
	 * Returns a SWIGTYPE_p_CPRCEN_wav proxy, a different type from the buffer proxy the channel
	 * speak methods return, so it cannot be passed to the CPRC_abuf_* methods.
	 */
	public static SWIGTYPE_p_CPRCEN_wav CPRCEN_engine_speak(SWIGTYPE_p_CPRCEN_engine engine, String text) {
		long cPtr = cerevoice_engJNI.CPRCEN_engine_speak(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), text);
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRCEN_wav(cPtr, false);
	}

	public static int CPRCEN_engine_speak_to_file(SWIGTYPE_p_CPRCEN_engine engine, String text, String filename) {
		return cerevoice_engJNI.CPRCEN_engine_speak_to_file(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), text, filename);
	}

	public static int CPRCEN_engine_unload_voice(SWIGTYPE_p_CPRCEN_engine engine, int voice_id) {
		return cerevoice_engJNI.CPRCEN_engine_unload_voice(SWIGTYPE_p_CPRCEN_engine.getCPtr(engine), voice_id);
	}

	/**
	 * Both buffers are unwrapped and a new proxy is built around whatever address comes back, even
	 * if it equals one of the inputs.
	 */
	public static SWIGTYPE_p_CPRC_abuf CPRC_abuf_append(SWIGTYPE_p_CPRC_abuf pBuf, SWIGTYPE_p_CPRC_abuf pWav) {
		long cPtr = cerevoice_engJNI.CPRC_abuf_append(SWIGTYPE_p_CPRC_abuf.getCPtr(pBuf), SWIGTYPE_p_CPRC_abuf.getCPtr(pWav));
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRC_abuf(cPtr, false);
	}

	public static SWIGTYPE_p_CPRC_abuf CPRC_abuf_copy(SWIGTYPE_p_CPRC_abuf pAbuf) {
		long cPtr = cerevoice_engJNI.CPRC_abuf_copy(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf));
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRC_abuf(cPtr, false);
	}

	public static void CPRC_abuf_delete(SWIGTYPE_p_CPRC_abuf pAbuf) {
		cerevoice_engJNI.CPRC_abuf_delete(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf));
	}

	/**
	 * ii is passed through without a range check against CPRC_abuf_trans_sz; a zero result becomes
	 * null.
	 */
	public static SWIGTYPE_p_CPRC_abuf_trans CPRC_abuf_get_trans(SWIGTYPE_p_CPRC_abuf pAbuf, int ii) {
		long cPtr = cerevoice_engJNI.CPRC_abuf_get_trans(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf), ii);
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPRC_abuf_trans(cPtr, false);
	}

	/**
	 * Neither array's length nor byteOffset is checked here; both go to the native method as
	 * given, and its int result is returned unchanged.
	 */
	public static int CPRC_abuf_to_bytearray(SWIGTYPE_p_CPRC_abuf pAbuf, byte[] array, int byteOffset) {
		return cerevoice_engJNI.CPRC_abuf_to_bytearray(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf), array, byteOffset);
	}

	public static float CPRC_abuf_trans_end(SWIGTYPE_p_CPRC_abuf_trans t) {
		return cerevoice_engJNI.CPRC_abuf_trans_end(SWIGTYPE_p_CPRC_abuf_trans.getCPtr(t));
	}

	public static String CPRC_abuf_trans_name(SWIGTYPE_p_CPRC_abuf_trans t) {
		return cerevoice_engJNI.CPRC_abuf_trans_name(SWIGTYPE_p_CPRC_abuf_trans.getCPtr(t));
	}

	public static float CPRC_abuf_trans_start(SWIGTYPE_p_CPRC_abuf_trans t) {
		return cerevoice_engJNI.CPRC_abuf_trans_start(SWIGTYPE_p_CPRC_abuf_trans.getCPtr(t));
	}

	public static int CPRC_abuf_trans_sz(SWIGTYPE_p_CPRC_abuf pAbuf) {
		return cerevoice_engJNI.CPRC_abuf_trans_sz(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf));
	}

	/**
	 * The native int is mapped back to a CPRC_ABUF_TRANS_TYPE constant through swigToEnum, the
	 * only enum result in this class.
	 */
	public static CPRC_ABUF_TRANS_TYPE CPRC_abuf_trans_type(SWIGTYPE_p_CPRC_abuf_trans t) {
		return CPRC_ABUF_TRANS_TYPE.swigToEnum(cerevoice_engJNI.CPRC_abuf_trans_type(SWIGTYPE_p_CPRC_abuf_trans.getCPtr(t)));
	}

	/**
	 * Returns one 16-bit value for index ii; ii is not range checked on the Java side.
	 */
	public static short CPRC_abuf_wav(SWIGTYPE_p_CPRC_abuf pAbuf, int ii) {
		return cerevoice_engJNI.CPRC_abuf_wav(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf), ii);
	}

	/**
	 * The result is a pointer proxy that Java cannot index. To read values from Java, use
	 * CPRC_abuf_wav one index at a time or CPRC_abuf_to_bytearray.
	 */
	public static SWIGTYPE_p_short CPRC_abuf_wav_data(SWIGTYPE_p_CPRC_abuf pAbuf) {
		long cPtr = cerevoice_engJNI.CPRC_abuf_wav_data(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf));
		return (cPtr == 0) ? null : new SWIGTYPE_p_short(cPtr, false);
	}

	public static int CPRC_abuf_wav_done(SWIGTYPE_p_CPRC_abuf pAbuf) {
		return cerevoice_engJNI.CPRC_abuf_wav_done(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf));
	}

	public static int CPRC_abuf_wav_mk(SWIGTYPE_p_CPRC_abuf pAbuf) {
		return cerevoice_engJNI.CPRC_abuf_wav_mk(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf));
	}

	public static int CPRC_abuf_wav_srate(SWIGTYPE_p_CPRC_abuf pAbuf) {
		return cerevoice_engJNI.CPRC_abuf_wav_srate(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf));
	}

	public static int CPRC_abuf_wav_sz(SWIGTYPE_p_CPRC_abuf pAbuf) {
		return cerevoice_engJNI.CPRC_abuf_wav_sz(SWIGTYPE_p_CPRC_abuf.getCPtr(pAbuf));
	}

	public static int CPRC_riff_append(SWIGTYPE_p_CPRC_abuf pWav, String path) {
		return cerevoice_engJNI.CPRC_riff_append(SWIGTYPE_p_CPRC_abuf.getCPtr(pWav), path);
	}

	/**
	 * Returns a SWIGTYPE_p_CPTP_fixedbuf proxy, or null for 0; CPTP_fixedbuf_delete is the only
	 * method here that accepts that type.
	 */
	public static SWIGTYPE_p_CPTP_fixedbuf CPRC_riff_buffer(SWIGTYPE_p_CPRC_abuf pWav) {
		long cPtr = cerevoice_engJNI.CPRC_riff_buffer(SWIGTYPE_p_CPRC_abuf.getCPtr(pWav));
		return (cPtr == 0) ? null : new SWIGTYPE_p_CPTP_fixedbuf(cPtr, false);
	}

	public static int CPRC_riff_save(SWIGTYPE_p_CPRC_abuf pWav, String filename) {
		return cerevoice_engJNI.CPRC_riff_save(SWIGTYPE_p_CPRC_abuf.getCPtr(pWav), filename);
	}

	/**
	 * Same arguments as CPRC_riff_save; the two differ only in which native function they call.
	 */
	public static int CPRC_riff_save_trans(SWIGTYPE_p_CPRC_abuf pWav, String filename) {
		return cerevoice_engJNI.CPRC_riff_save_trans(SWIGTYPE_p_CPRC_abuf.getCPtr(pWav), filename);
	}

	/**
	 * As with the other delete methods, the proxy passed in is left unchanged and keeps its
	 * address.
	 */
	public static void CPTP_fixedbuf_delete(SWIGTYPE_p_CPTP_fixedbuf pFB) {
		cerevoice_engJNI.CPTP_fixedbuf_delete(SWIGTYPE_p_CPTP_fixedbuf.getCPtr(pFB));
	}

}
