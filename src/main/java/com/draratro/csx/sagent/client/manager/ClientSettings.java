/*
 * Holds the values that initialize copies into ClientAppInfo. Three locales, the device type and
 * the address text are fixed at construction, and the remaining options carry defaults.
 * buildClientAppInfo reads each getter once per initialize call, and initialize sends
 * recognizerEngines to the service in a separate parcelable.
 */
package com.draratro.csx.sagent.client.manager;

import com.draratro.csx.sagent.client.engine.RecognizerEngineSet;
import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.Locale;
import java.util.Map;

public final class ClientSettings {

	private final Locale mLocaleForUserSpeech;
	private final Locale mLocaleForAgentSpeech;
	private final Locale mLocaleForService;
	private final String mDeviceType;
	private final String mBdAddress;
	/**
	 * Timer and phone both default to available, that is, true.
	 */
	private boolean mIsTimerAvailable = true;
	private boolean mIsPhoneAvailable = true;
	/**
	 * This field has no initializer, so getExtraParams returns null unless it is assigned, and
	 * ClientAppInfo then receives null.
	 */
	private Map<String, String> extraParams;
	/**
	 * The temperature unit defaults to CELSIUS and is passed into ClientAppInfo.
	 */
	private TemperatureUnit mTemperatureUnit = TemperatureUnit.CELSIUS;
	/**
	 * The default engine set holds GOOGLE and then NUANCE, and it is wrapped into
	 * AvailableSpeechRecognizerEngineParcelable by initialize.
	 */
	private RecognizerEngineSet recognizerEngines = new RecognizerEngineSet(
			RecognizerEngineSet.RecognizerEngine.GOOGLE,
			RecognizerEngineSet.RecognizerEngine.NUANCE);

	/**
	 * The arguments are stored as given, with no null checks or validation of the address text.
	 */
	public ClientSettings(Locale aLocaleForUserSpeech,
			Locale aLocaleForAgentSpeech, Locale aLocaleForService,
			String aDeviceType, String aBdAddrText) {
		mLocaleForUserSpeech = aLocaleForUserSpeech;
		mLocaleForAgentSpeech = aLocaleForAgentSpeech;
		mLocaleForService = aLocaleForService;
		mDeviceType = aDeviceType;
		mBdAddress = aBdAddrText;
	}

	public RecognizerEngineSet getRecognizerEngines() {
		return recognizerEngines;
	}

	public Map<String, String> getExtraParams() {
		return extraParams;
	}

	public String getBDAddress() {
			return mBdAddress;
		}

	public String getDeviceType() {
			return mDeviceType;
	}

	public Locale getLocaleForAgentSpeech() {
			return mLocaleForAgentSpeech;
	}

	public Locale getLocaleForService() {
			return mLocaleForService;
	}

	public Locale getLocaleForUserSpeech() {
			return mLocaleForUserSpeech;
	}

	public TemperatureUnit getTemperatureUnit() {
			return mTemperatureUnit;
	}

	public boolean isPhoneAvailable() {
			return mIsPhoneAvailable;
	}

	public boolean isTimerAvailable() {
			return mIsTimerAvailable;
	}
}
