/*
 * Declares the user-setting actions. They cover voice change request and cancel, temperature unit,
 * weather location, and the summary content toggles. They also cover news categories,
 * communication and mail-filter options, the map app choice, the app-launch package list, privacy,
 * notification apps and the speech-start voice.
 */
package jp.co.draratro.agent.client.controller;

import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData;
import jp.co.draratro.agent.client.model.voice.Voice;

/**
 * Interface for SettingController
 */
public interface SettingController extends Controller {

  void requestVoiceChange(Voice voice);
  
  void cancelVoiceChange();

  void setTemperatureUnit(TemperatureUnit toSet);

  /**
   * Takes a GPS location string and a place name together, so both are set in one call.
   */
  void setWeatherLocation(String gpsLocation, String placeName);

  //*******************
  // for Summary
  //*******************
  void setSummaryInfoPutEarReadFunction(final boolean set);

  void setSummaryInfoContentGreetingAtEnd(final boolean set);

  void setSummaryInfoContentGreetingMissedCall(final boolean set);

  void setSummaryInfoContentGreetingMissedSms(final boolean set);

  void setSummaryInfoContentGreetingAtBegin(final boolean set);

  void setSummaryInfoContentGreetingNews(final boolean set);

  void setSummaryInfoContentCalendarEvent(final boolean set);

  void setSummaryInfoContentTime(final boolean set);

  void setSummaryInfoContentWeather(final boolean set);

  void setSummaryInfoContentBatteryLevel(final boolean set);

  //*******************
  // for News
  //*******************
  void setNewsCategoryList(final List<String> list);

  //*******************
  // for communication agent
  //*******************
  void setCommConfirmReply(final boolean confirm);

  /**
   * Declared as a boolean here even though the implementation passes the model an int flag.
   */
  void setCommAutoSetting(final boolean auto);

  void setMailFilter(final boolean filter);

  void setMailFilterList(final List<CommunicationMailFilterData> filterList);

  //**********************
  // for install apps agent
  //**********************
  void setMapApp(int mapApp);

  /**
   * Takes the package list as one String rather than as a collection.
   */
  void setAppLaunchUtterancePackageList(String appLaunchUtterancePackageListString);

  //*******************
  // for Privacy
  //*******************
  void setPrivacy(final boolean set);
  
  /**
   * Registered notification apps come as a map from String to String.
   */
  void setNotificationAppList(Map<String, String> registeredList);

  void setNotificationFunction(final boolean useNotification);

  /**
   * Switches whether a voice plays when speech recognition starts.
   */
  void setSpeechRecognitionStartingVoiceEnabled(boolean isSpeechRecognitionStartingVoiceEnabled);
}
