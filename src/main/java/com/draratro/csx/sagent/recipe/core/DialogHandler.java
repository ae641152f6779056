/*
 * Declares the callbacks of a dialog handler. Each one takes a DialogMarker and returns a
 * DialogMarker, and onInvoke and onAnalyze also receive an ActionSpec frame. HandlerAnnotations
 * checks, through reflection, whether an implementation's onInvoke and onAnalyze are annotated
 * with DialogMethod.
 */
package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.recipe.action.ActionSpec;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMarker;

public interface DialogHandler {

    public DialogMarker onInvoke(DialogMarker dialogMarker, ActionSpec frame);

    public DialogMarker onAnalyze(DialogMarker dialogMarker, ActionSpec frame);

    public DialogMarker prepare(DialogMarker dialogMarker);

    public DialogMarker finish(DialogMarker dialogMarker);

    public DialogMarker cancel(DialogMarker dialogMarker);

    public DialogMarker resume(DialogMarker dialogMarker);

    public DialogMarker suspend(DialogMarker dialogMarker);

    public DialogMarker retry(DialogMarker dialogMarker);

    public DialogMarker reset(DialogMarker dialogMarker);

    public ComponentId getComponentId();
}
