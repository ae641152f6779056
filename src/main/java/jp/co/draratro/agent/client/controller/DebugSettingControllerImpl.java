/*
 * Passes every debug-setting call unchanged to the one DebugSettingModel given at construction. No
 * method checks or converts its argument. The allowed range for log level, recognizer type and
 * pattern numbers, and the format of URLs and ports, is therefore whatever the model accepts.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.client.dialog.DialogType2;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;

import jp.co.draratro.agent.client.model.debug.DebugSettingModel;

/**
 * Implementation of DebugSettingController.
 */
public class DebugSettingControllerImpl implements DebugSettingController {

  /**
   * The only target of every setter; set once in the constructor.
   */
  private DebugSettingModel mDebugSettingModel;

  public DebugSettingControllerImpl(final DebugSettingModel debugSettingModel) {
    // Rejects a null model at construction, so the setters below never dereference null.
    checkNotNull(debugSettingModel);

    this.mDebugSettingModel = debugSettingModel;
  }

  @Override
  public void setVisibleDebugWidget(boolean isVisibleDebugWidget) {
    mDebugSettingModel.setVisibleDebugWidget(isVisibleDebugWidget);
  }

  @Override
  public void setConfirmType(ConfirmType type) {
    mDebugSettingModel.setConfirmType(type);
  }

  @Override
  public void setReadType(ReadType type) {
    mDebugSettingModel.setReadType(type);
  }

  @Override
  public void setDialogType(DialogType2 type) {
    mDebugSettingModel.setDialogType(type);
  }

  @Override
  public void setOutputLogLevel(int level) {
    // The level goes through as a raw int, with no range check here.
    mDebugSettingModel.setOutputLogLevel(level);
  }

  @Override
  public void setSpeechRecognizerType(final int type) {
    mDebugSettingModel.setSpeechRecognizerType(type);
  }

  @Override
  public void setDeviceType(final String deviceType) {
    mDebugSettingModel.setDeviceType(deviceType);
  }

  @Override
  public void setCoreServerUrl(final String url) {
    mDebugSettingModel.setCoreServerUrl(url);
  }

  @Override
  public void setCoreServerPort(final String port) {
    // The port stays a String; any conversion to a number is left to the model.
    mDebugSettingModel.setCoreServerPort(port);
  }

  @Override
  public void setConfigUrl(final String url) {
    mDebugSettingModel.setConfigUrl(url);
  }

  @Override
  public void setResponseNoVoiceDetectedPattern(final int patternNum) {
    // The pattern number goes through unchecked; setResponseUnsupportedPattern below works the
    // same way.
    mDebugSettingModel.setResponseNoVoiceDetectedPattern(patternNum);
  }

  @Override
  public void setResponseUnsupportedPattern(final int patternNum) {
    mDebugSettingModel.setResponseUnsupportedPattern(patternNum);
  }
}
