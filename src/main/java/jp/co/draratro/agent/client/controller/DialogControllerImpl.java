/*
 * Passes most dialog requests to the DialogConductorManager. The exceptions are external history
 * items, which go to the DialogModel, and the OOBE flag, which goes to the OobeModel. Both models
 * are fetched once from the ModelProvider in the constructor. startDialog sets the OOBE flag
 * before starting the conductor, so the conductor's start finds that flag already in the model.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.client.settings.SentenceListener;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

import java.util.UUID;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;
import jp.co.draratro.agent.client.model.oobe.OobeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of DialogController.
 */
public class DialogControllerImpl implements DialogController {

  private final Logger mLogger = LoggerFactory.getLogger(DialogControllerImpl.class);
  private DialogConductorManager mDialogConductorManager;
  private DialogModel mDialogModel;
  private OobeModel mOobeModel;

  public DialogControllerImpl(final DialogConductorManager dialogConductorManager,
      ModelProvider modelProvider) {
    // Both collaborators must be non-null; a null throws NullPointerException here rather than on
    // a later call.
    checkNotNull(dialogConductorManager);
    checkNotNull(modelProvider);

    mDialogConductorManager = dialogConductorManager;
    mDialogModel = modelProvider.getModel(ModelType.DIALOG);
    mOobeModel = modelProvider.getModel(ModelType.OOBE);
  }

  @Override
  public void startSpeak(SpeakParam speakParam, boolean isNeedToMoveCard) {
    checkNotNull(speakParam);
    mDialogConductorManager.startSpeak(speakParam, isNeedToMoveCard);
  }

  @Override
  public void putSentence(String sentence, SentenceListener sentenceListener) {
    checkNotNull(sentence);
    checkNotNull(sentenceListener);

    mDialogConductorManager.putSentence(sentence);
  }

  @Override
  public void putUiDoc(UiDoc uiDoc) {
    checkNotNull(uiDoc);

    mDialogConductorManager.putUiDoc(uiDoc);
  }

  @Override
  public void addExternalDialogItem(DialogItem item, boolean isNeedToMoveCard) {
    // Unlike the other calls, this goes to the dialog model, not the conductor manager, and the
    // item gets no null check.
    mDialogModel.addExternalDialogItem(item, isNeedToMoveCard);
  }

  @Override
  public void continueInteraction(UUID sessionId) {
    mDialogConductorManager.continueInteraction(sessionId);
  }

  @Override
  public void startEvent(final Event event) {
    mDialogConductorManager.startEvent(event);
  }

  @Override
  public void cancelDialog(final boolean isHideAgent) {
    // fromInitDisplay is fixed to false here; use cancelDialogWithFlag to pass it. The parameter
    // is named isHideAgent here but isToExitDialog in the interface.
    mDialogConductorManager.cancel(isHideAgent, false);
  }

  @Override
  public void cancelDialogWithFlag(final boolean isHideAgent, boolean fromInitDisplay) {
    mDialogConductorManager.cancel(isHideAgent, fromInitDisplay);
  }

  @Override
  public void startDialog(boolean isForOobe, boolean isInterruptRequired) {
    mLogger.debug("startDialog() {}", isForOobe);

    // Must come before start, so that the OOBE mode is already recorded when the conductor begins.
    mOobeModel.setOobe(isForOobe);

    mDialogConductorManager.start(isInterruptRequired);
  }
}
