package com.draratro.csx.sagent.recipe.core;

/**
 * Empty type for the identifiers that handlers and candidates return.
 */
public interface ComponentId {

}
