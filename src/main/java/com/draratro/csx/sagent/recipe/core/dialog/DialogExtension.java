package com.draratro.csx.sagent.recipe.core.dialog;

/**
 * Extension of a dialog context.
 */
public interface DialogExtension {

    // marker interface
}
