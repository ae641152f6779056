/*
 * Supplies the single default client key; its name is the constant's own name, DEFAULT.
 */
package com.draratro.csx.sagent.recipe.service;

public enum ExtraResourceKeyDefault implements ExtraResourceKeyForClient {

    DEFAULT;

    @Override
    public String getName() {
        return name();
    }
}
