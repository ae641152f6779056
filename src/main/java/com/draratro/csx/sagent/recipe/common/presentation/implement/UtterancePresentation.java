/*
 * Presentation built from a list of speech messages, which are appended to the inherited message
 * list at construction.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import java.util.List;

public class UtterancePresentation extends BasePresentation {
  public UtterancePresentation(List<SpeechPresentationMessage> messages) {
    this.getMessages().addAll(messages);
  }
}
