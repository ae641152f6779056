/*
 * Reaches the reverse invoker state kept on the dialog input.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

public interface DialogReverseInvoker {
    void clearReverseInvoker();

    Object getReverseInvokerOutput();
}
