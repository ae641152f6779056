package com.draratro.csx.sagent.recipe.core.dialog;

/**
 * Marker interface.
 *
 */
public interface DialogFlag {
}
