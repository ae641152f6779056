package com.velnenor.agent.asset.common.text_to_speech_ex;

import java.util.Locale;

/**
 * Description of a single voice from a TTS engine. 
 */
public abstract class VoiceDescriptor
{
	protected VoiceDescriptor(){}
	
	/**
	 * @return The {@link Locale} of the voice. Might be null if invalid.
	 */
	public abstract Locale getLocale();
	
	/**
	 * @return The human readable voice name.
	 */
	public abstract String getName();
	
	/**
	 * @return The identifier of the voice.
	 */
	public abstract String getId();
	
	@Override
	public String toString()
	{
		// A null locale or an empty language yields "Invalid Locale"; for example a voice "A" with
		// en-US gives "A (en-US)", with only "en" gives "A (en)".
		final Locale locale = getLocale();
		String language = null;
		String country = null;
		
		if (locale != null) {
			language = locale.getLanguage();
			country = locale.getCountry();
		}
		
		final StringBuilder result = new StringBuilder()
			.append(this.getName())
			.append(" (");
		if (language != null && language.length() > 0) {
			result.append(language);
			
			// The country is appended only when a language is present; a country alone is not
			// shown.
			if (country != null && country.length() > 0) {
				result.append('-').append(country);
			}
			
		} else {
			result.append("Invalid Locale");
		}
		result.append(")");
		
		return result.toString();
	}
}
