package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Error codes for Text-to-Speech. Each enumeration maps the error code to a 
 * {@link TextToSpeechExException} class.
 */
public enum TextToSpeechExErrorCode
{
	/**
	 * Generic error occurred.
	 */
	GENERIC_OPERATION(-1, TextToSpeechExGenericOperationException.class),
	
	/**
	 * Occurs for example if the parameter is invalid for the request call.
	 */
	INVALID_REQUEST(-8, TextToSpeechExUnsupportedSpeakParamException.class),
	
	/**
	 * Network error occurred.
	 */
	NETWORK(-6, TextToSpeechExNetworkException.class),
	
	/**
	 * Network timeout occurred.
	 */
	NETWORK_TIMEOUT(-7, TextToSpeechExNetworkTimeoutException.class),
	
	/**
	 * Language data unavailable error.
	 */
	NOT_INSTALLED_YET(-9, TextToSpeechExLanguageDataMissingException.class),
	
	/**
	 * Could not write to the audio output.
	 */
	OUTPUT(-5, TextToSpeechExOutputException.class),

	/**
	 * Text-to-Speech service is unavailable.
	 */
	SERVICE(-4, TextToSpeechExEngineNotSelectedException.class),

	/**
	 * Synthesis error.
	 */
	SYNTHESIS(-3, TextToSpeechExSynthesisException.class);
	
	/**
	 * Error code.
	 */
	private final int code;

	/**
	 * Class of Text-to-Speech speech operation exception.
	 */
	private final Class<? extends TextToSpeechExException> exceptionClass;
	
	/**
	 * @param code Error code.
	 * @param exceptionClass Exception class for the error code.
	 */
	private TextToSpeechExErrorCode(final int code, final Class<? extends TextToSpeechExException> exceptionClass)
	{
		this.code = code;
		this.exceptionClass = exceptionClass;
	}
	
	/**
	 * Convert error code to enumeration.
	 * @param code The error code to search its enumeration.
	 * @return Enumeration of the error code.
	 */
	public static TextToSpeechExErrorCode fromCode(int code) {
		
		// Linear scan over values(); codes are unique, so the first match is the only match. Any
		// code not listed, including 0, falls through to GENERIC_OPERATION.
		for (TextToSpeechExErrorCode errorCode : TextToSpeechExErrorCode.values()) {
			if (errorCode.code == code) return errorCode;
		}
		
		// Unknown codes fall back to the generic error.
		return GENERIC_OPERATION;
	}
	
	/**
	 * Create exception.
	 * @return {@link TextToSpeechExException} Exception related to the error code.
	 * @throws RuntimeException An error occurred while creating new instance of 
	 * TextToSpeechExException.
	 */
	public TextToSpeechExException createException() {
		try {
			// Each mapped exception class needs a public no-argument constructor, or creation
			// fails here with a RuntimeException wrapping the cause.
			return exceptionClass.newInstance();
		} catch (final InstantiationException e) {
			// Reflection failures are wrapped unchecked so callers only ever handle the returned
			// exception, never a checked reflection error.
			throw new RuntimeException(e);
		} catch (final IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
