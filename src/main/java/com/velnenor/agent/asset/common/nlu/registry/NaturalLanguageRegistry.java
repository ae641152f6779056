package com.velnenor.agent.asset.common.nlu.registry;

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
  }
}
