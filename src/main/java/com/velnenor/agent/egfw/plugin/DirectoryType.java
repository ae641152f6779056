package com.velnenor.agent.egfw.plugin;

/**
 * Represents source directory types for DSL files.
 *
 */
public enum DirectoryType {
    /**
     * Files in assets directory.
     *
     */
    ASSETS,

    /**
     * Files in internal directory.
     *
     */
    INTERNAL,

    /**
     * Files in external directory.
     *
     */
    EXTERNAL
}
