package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Validates a value of locale name.
 */
public interface Validator {
	
	/**
	 * Returns whether the given locale name is valid.
	 */
	public boolean isValid(String localeStr);
	
	/**
	 * Validator that rejects every value.
	 */
	public static final Validator REJECT_ALL = new Validator(){

		// Always false, for every input including null.
		public boolean isValid(String localeStr)
		{
			return false;
		}
	};
}
