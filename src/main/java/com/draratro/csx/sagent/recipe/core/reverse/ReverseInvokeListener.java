/*
 * Callback that performs a reverse invocation for a component and locale, and may be interrupted.
 */
package com.draratro.csx.sagent.recipe.core.reverse;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;

public interface ReverseInvokeListener {

    Object onReverseInvoke(ComponentConfigItem compItem, Object input, Locale locale) throws InterruptedException;
}
