/*
 * Enumerates the dialog states, including the continue states, the wait states, DONE and ERROR.
 */
package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum DialogState implements Transportable {
    CONTINUE,

    CONTINUE_CLIENT,

    DONE,

    WAIT_USER,

    WAIT_CLIENT,

    WAIT_TRAVERSE,

    WAIT_INTERRUPT,

    WAIT_EVENT,

    ERROR
}
