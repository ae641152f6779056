package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Output of the dialog engine.
 */
public interface DialogOutput extends Transportable, Cloneable {

    /**
     * Narrows Object.clone() so callers get a DialogOutput without casting.
     */
    DialogOutput clone();

}
