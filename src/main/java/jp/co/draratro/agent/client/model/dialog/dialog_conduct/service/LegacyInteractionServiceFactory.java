/*
 * Keeps one process-wide factory holding the LegacyInteractionService passed to initializeFactory;
 * getFactory returns that factory and destroyFactory clears it, all under the class lock.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct.service;

import java.util.Objects;

/**
 * Factory for {@link LegacyInteractionService}.
 */
public final class LegacyInteractionServiceFactory {
    private final LegacyInteractionService mInteractionService;
    private static LegacyInteractionServiceFactory sLegacyInteractionServiceFactory;

    private LegacyInteractionServiceFactory(final LegacyInteractionService legacyInteractionService) {
        mInteractionService = legacyInteractionService;
    }

    public static synchronized void destroyFactory() {
        sLegacyInteractionServiceFactory = null;
    }

    public static synchronized LegacyInteractionServiceFactory getFactory() {
        // Throws NullPointerException with this message before initializeFactory has been called
        // or after destroyFactory.
        return Objects.requireNonNull(sLegacyInteractionServiceFactory, "must LegacyInteractionServiceFactory initialized");
    }

    public static synchronized void initializeFactory(final LegacyInteractionService legacyInteractionService) {
        // Calling this again replaces the factory, so later getFactory calls see the new service.
        sLegacyInteractionServiceFactory = new LegacyInteractionServiceFactory(legacyInteractionService);
    }

    public LegacyInteractionService getInteractionService() {
        return mInteractionService;
    }
}
