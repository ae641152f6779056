/*
 * The commands a news reverse-invocation request can carry, with a single constant, exchanged as a
 * Transportable value.
 */
package com.draratro.csx.sagent.recipe.news.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum NewsReverseInvokerCommand implements Transportable {

    /** newsフローを逆呼び出しする場合*/
	NEWS,
}
