package com.velnenor.agent.asset.common.nlu.registry;

import com.velnenor.agent.asset.common.nlu.Sentence;
import com.velnenor.agent.asset.common.nlu.interaction.handling.ExternalInteractionHandling;
import com.velnenor.agent.asset.common.nlu.result.CandidateResult;

import java.util.List;

/**
 * Register / Unregister Nlu Listener
 */
public interface NaturalLanguageRegistry {

  /**
   * Register Nlu Listener
   * @param listener target listener
   */
  void registerNaturalLanguageListener(NaturalLanguageListener listener);

  /**
   * UnRegister Nlu Listener
   * @param listener target listener
   */
  void unregisterNaturalLanguageListener(NaturalLanguageListener listener);

  /**
   * Listener registered with this registry.
   */
  public interface NaturalLanguageListener {
    /**
     * Called with a new recognized sentence, its frame candidates and its external handling.
     */
    void onNewSentence(Sentence sentence, List<CandidateResult> semanticsList,
        ExternalInteractionHandling handling);
  }
}
