package com.velnenor.agent.egfw.engine.lang;

/**
 * Collects the loaded, not yet linked components of one language and turns them into engine
 * components once all sources have been presented.
 */
public interface LanguageResolver {

    /**
     * A component read from a source, waiting to be resolved.
     */
    interface LoadedComponent {

        String getName();
    }

    /**
     * Adds a loaded component; parts with the same name are merged.
     *
     * @throws ParsingException if merging with an earlier part fails
     */
    void addComponent(LoadedComponent component) throws ParsingException;

    /**
     * True when no component waits to be resolved.
     */
    boolean isDone();

    /**
     * Resolves every waiting component.
     */
    void resolve();
}
