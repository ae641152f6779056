/*
 * Immutable holder of a single name, set once at construction.
 */
package com.velnenor.agent.asset.common.data_install.component;

public class NamedItem {

    private final String name;

    public NamedItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
