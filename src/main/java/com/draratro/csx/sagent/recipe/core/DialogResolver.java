/*
 * Declares lookups that choose a ScoredCandidate for a DialogMarker, plus a fallback variant. It
 * also maps a handler class name and a DialogType to a handler class.
 */
package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.recipe.core.dialog.DialogMarker;
import com.draratro.csx.sagent.util.common.DialogType;

public interface DialogResolver {

    ScoredCandidate resolveCandidate(DialogMarker dialogMarker);

    ScoredCandidate resolveFallbackCandidate(DialogMarker dialogMarker);

    Class<? extends DialogHandler> resolveHandlerClass(String handlerClassName, DialogType dialogType);

}
