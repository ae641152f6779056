/*
 * Passes setting changes to two models fixed at construction. Voice change requests and cancels go
 * to the VoiceModel, and every other setting goes to the UserSettingModel. Only requestVoiceChange
 * null-checks its argument; all other values, including lists and maps, pass through as given. The
 * one conversion is in setCommAutoSetting, which turns its boolean into 1 or 0.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

/**
 * Implementation of SettingController.
 */
public class SettingControllerImpl implements SettingController {

  private VoiceModel mVoiceModel;
  private UserSettingModel mUserSettingModel;

  public SettingControllerImpl(final VoiceModel voiceModel,
      UserSettingModel userSettingModel) {
    // Both models are required; a null throws NullPointerException here rather than on a later
    // setter.
    checkNotNull(voiceModel);
    checkNotNull(userSettingModel);

    this.mVoiceModel = voiceModel;
    this.mUserSettingModel = userSettingModel;
  }

  // for voice
  @Override
  public void requestVoiceChange(Voice voice) {
    // A null voice is refused before it reaches the voice model.
    checkNotNull(voice);

    mVoiceModel.requestVoiceChange(voice);
  }

  @Override
  public void cancelVoiceChange() {
    // Cancels through the same voice model that received the request.
    mVoiceModel.cancelVoiceChange();
  }

  @Override
  public void setTemperatureUnit(final TemperatureUnit toSet) {
    mUserSettingModel.setTemperatureUnit(toSet);
  }

  @Override
  public void setWeatherLocation(String gpsLocation, final String placeName) {
    // Both strings are passed on as given, with no null check here.
    mUserSettingModel.setWeatherLocation(gpsLocation, placeName);
  }

  // for summary
  @Override
  public void setSummaryInfoPutEarReadFunction(final boolean set) {
    // Each summary toggle from here down to setSummaryInfoContentBatteryLevel maps one-to-one onto
    // the user-setting method of the same name.
    mUserSettingModel.setSummaryInfoPutEarReadFunction(set);
  }

  @Override
  public void setSummaryInfoContentGreetingAtEnd(final boolean set) {
    mUserSettingModel.setSummaryInfoContentGreetingAtEnd(set);
  }

  @Override
  public void setSummaryInfoContentGreetingMissedCall(final boolean set) {
    mUserSettingModel.setSummaryInfoContentGreetingMissedCall(set);
  }

  @Override
  public void setSummaryInfoContentGreetingMissedSms(final boolean set) {
    mUserSettingModel.setSummaryInfoContentGreetingMissedSms(set);
  }

  @Override
  public void setSummaryInfoContentGreetingAtBegin(final boolean set) {
    mUserSettingModel.setSummaryInfoContentGreetingAtBegin(set);
  }

  @Override
  public void setSummaryInfoContentGreetingNews(final boolean set) {
    mUserSettingModel.setSummaryInfoContentGreetingNews(set);
  }

  @Override
  public void setSummaryInfoContentCalendarEvent(final boolean set) {
    mUserSettingModel.setSummaryInfoContentCalendarEvent(set);
  }

  @Override
  public void setSummaryInfoContentTime(final boolean set) {
    mUserSettingModel.setSummaryInfoContentTime(set);
  }

  @Override
  public void setSummaryInfoContentWeather(final boolean set) {
    mUserSettingModel.setSummaryInfoContentWeather(set);
  }

  @Override
  public void setSummaryInfoContentBatteryLevel(final boolean set) {
    mUserSettingModel.setSummaryInfoContentBatteryLevel(set);
  }

  @Override
  public void setNewsCategoryList(final List<String> list) {
    // The caller's list is handed over directly, with no copy made here.
    mUserSettingModel.setNewsCategoryList(list);
  }

  @Override
  public void setCommConfirmReply(final boolean confirm) {
    mUserSettingModel.setCommConfirmReply(confirm);
  }

  @Override
  public void setCommAutoSetting(final boolean auto) {
    // The model takes an int, so true becomes 1 and false becomes 0; for example,
    // setCommAutoSetting(true) calls the model with 1.
    mUserSettingModel.setCommAutoSetting(auto ? 1 : 0);
  }

  @Override
  public void setMailFilter(final boolean filter) {
    mUserSettingModel.setMailFilter(filter);
  }

  @Override
  public void setMailFilterList(final List<CommunicationMailFilterData> filterList) {
    // The filter list is handed over as given, with no copy made here.
    mUserSettingModel.setMailFilterList(filterList);
  }

  @Override
  public void setMapApp(int mapApp) {
    // The map app choice is a raw int, with no range check here.
    mUserSettingModel.setMapApp(mapApp);
  }

  @Override
  public void setAppLaunchUtterancePackageList(String appLaunchUtterancePackageListString) {
    // The package list string goes through unparsed.
    mUserSettingModel.setAppLaunchUtterancePackageList(appLaunchUtterancePackageListString);
  }

  //*******************
  // for Privacy
  //*******************
  @Override
  public void setPrivacy(final boolean set) {
    mUserSettingModel.setPrivacy(set);
  }

  @Override
  public void setNotificationAppList(final Map<String, String> registeredList) {
    // The caller's map is handed over directly, with no copy made here.
    mUserSettingModel.setNotificationAppList(registeredList);
  }

  @Override
  public void setNotificationFunction(final boolean useNotification) {
    mUserSettingModel.setNotificationFunction(useNotification);
  }

  @Override
  public void setSpeechRecognitionStartingVoiceEnabled(
      boolean isSpeechRecognitionStartingVoiceEnabled) {
    // Passes the flag on unchanged.
    mUserSettingModel.setSpeechRecognitionStartingVoiceEnabled(isSpeechRecognitionStartingVoiceEnabled);
  }
}
