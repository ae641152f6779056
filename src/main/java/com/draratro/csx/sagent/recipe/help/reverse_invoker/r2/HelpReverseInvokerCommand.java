/*
 * Transportable command set for the r2 help reverse invoker: GET_DATA or NOP.
 */
package com.draratro.csx.sagent.recipe.help.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum HelpReverseInvokerCommand implements Transportable {

    GET_DATA, NOP
}
