package com.draratro.csx.sagent.recipe.core.dialog;

/**
 * Marker interface implemented by dialog contexts.
 */
public interface DialogMarker {
}
