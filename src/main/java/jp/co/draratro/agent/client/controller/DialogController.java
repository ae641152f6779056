/*
 * Declares the dialog actions: speaking, feeding typed sentences and UI documents, adding external
 * history items, continuing a session by id, starting events, and cancelling or starting dialogs.
 */
package jp.co.draratro.agent.client.controller;

import com.draratro.csx.sagent.client.settings.SentenceListener;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

import java.util.UUID;

import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;

/**
 * Interface for DialogController.
 */
public interface DialogController extends Controller {

  void startSpeak(SpeakParam speakParam, boolean isNeedToMoveCard);

  void putSentence(String sentence, SentenceListener sentenceListener);

  void putUiDoc(UiDoc uiDoc);

  void addExternalDialogItem(DialogItem item, boolean isNeedToMoveCard);

  void continueInteraction(UUID sessionId);

  void startEvent(Event event);

  void cancelDialog(boolean isToExitDialog);

  /**
   * Same as cancelDialog, plus a flag saying whether the cancel comes from the initial display.
   */
  void cancelDialogWithFlag(boolean isToExitDialog, boolean fromInitDisplay);

  void startDialog(boolean isForOobe, boolean isInterruptRequired);
}
