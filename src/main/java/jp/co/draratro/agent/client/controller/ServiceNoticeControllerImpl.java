/*
 * Runs service-notice and client-update checks through a ServiceConditionChecker, but only once
 * the VoiceModel reports that a voice is selected. Otherwise each check logs a warning and returns
 * without doing anything.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.service_info.ServiceConditionChecker;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.util.LocationUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceNoticeControllerImpl implements ServiceNoticeController {
  private final Logger mLogger = LoggerFactory.getLogger(ServiceNoticeControllerImpl.class);
  private final ServiceConditionChecker serviceConditionChecker;
  private final VoiceModel mVoiceModel;

  public ServiceNoticeControllerImpl(final ServiceConditionChecker checker,
      final ModelFactory modelFactory) {
    checkNotNull(checker);
    checkNotNull(modelFactory);

    // The voice model drives the selection check and supplies the context used for location
    // updates.
    this.mVoiceModel = modelFactory.getModel(ModelType.VOICE);
    this.serviceConditionChecker = checker;
  }

  @Override
  public void checkServiceNotice() {
    // The check runs first, so the checker is never called while no voice is selected.
    if (!mVoiceModel.isVoiceSelected()) {
      mLogger.warn("Must select locale before checkServiceNotice.");
      return;
    }
    serviceConditionChecker.checkServiceNotice();
  }

  @Override
  public void checkClientUpdateInfo() {
    if (!mVoiceModel.isVoiceSelected()) {
      mLogger.warn("Must select locale before checkClientUpdateInfo.");
      return;
    }
    serviceConditionChecker.checkClientUpdateInfo();
    // Only the update check also refreshes the location, using the voice model's context, and it
    // does so after the checker call.
    LocationUpdater.updateLocation(mVoiceModel.getContext());
  }
}
