/*
 * Declares the debug-setting actions: debug widget visibility, confirm, read and dialog types, log
 * level, recognizer and device type, server and config endpoints, and canned-response pattern
 * numbers.
 */
package jp.co.draratro.agent.client.controller;

import com.draratro.csx.sagent.client.dialog.DialogType2;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;

/**
 * Interface for DebugSettingController.
 */
public interface DebugSettingController extends Controller {

  void setVisibleDebugWidget(final boolean isVisibleDebugWidget);

  void setConfirmType(ConfirmType type);

  void setReadType(ReadType type);

  void setDialogType(DialogType2 type);

  void setOutputLogLevel(int level);

  void setSpeechRecognizerType(int type);

  void setDeviceType(String deviceType);

  /**
   * The URL and port are both taken as strings, and this interface does no parsing.
   */
  void setCoreServerUrl(String url);

  void setCoreServerPort(String port);

  void setConfigUrl(String url);

  void setResponseNoVoiceDetectedPattern(int patternNum);

  void setResponseUnsupportedPattern(int patternNum);
}
