package com.velnenor.eg.xea20.client.service.nlu;

import com.velnenor.agent.asset.common.nlu.registry.NaturalLanguageRegistry;

/**
 * NaturalLanguageService for XEA20 SDK.
 *
 * Listener registration is a no-op.
 */
public class NaturalLanguageServiceImpl implements NaturalLanguageRegistry {

    /**
     * Register NLU module listener.
     *
     * @param listener The listener.
     */
    @Override
    public void registerNaturalLanguageListener(NaturalLanguageListener listener) {}

    /**
     * Unregister NLU module listener.
     *
     * @param listener The listener.
     */
    @Override
    public void unregisterNaturalLanguageListener(NaturalLanguageListener listener) {}
}
