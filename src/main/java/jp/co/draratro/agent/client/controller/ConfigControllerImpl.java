/*
 * Passes config-install start and abort requests straight to the config model it is given.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import jp.co.draratro.agent.client.model.config.ConfigModel;

/**
 * Implementation of ConfigController.
 */
public class ConfigControllerImpl implements ConfigController {

  private ConfigModel mConfigModel;

  public ConfigControllerImpl(final ConfigModel configModel) {
    // Throws NullPointerException here, so a missing model shows up at construction rather than on
    // the first call.
    checkNotNull(configModel);

    this.mConfigModel = configModel;
  }

  @Override
  public void downloadConfigInstall() {
    mConfigModel.downloadConfigInstall();
  }

  @Override
  public void abortConfigInstall() {
    mConfigModel.abortConfigInstall();
  }
}
