/*
 * Answers help requests from the reverse invoker. For a GET_DATA command it serializes the history
 * returned by loadHistoryOrderByDateDesc(null, 1) into a JSON string and wraps it in the output;
 * any other command type, or an input that is not a HelpReverseInvokerInput, yields null.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.help.r2;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerInput;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerOutput;

import java.util.Locale;

public class HelpReverseInvokerTarget extends ReverseInvokerTarget {
  private HelpReverseInvokerOutput invokeHelpRequest(final HelpReverseInvokerInput helpInput,
      final Locale currentLocale) {

    switch (helpInput.getCommandType()) {
    case GET_DATA:
      final String json = HistoryObject.toJson(this.loadHistoryOrderByDateDesc(null, 1));
      return new HelpReverseInvokerOutput(json);
    default:
      break;
    }
    // Reached for every command other than GET_DATA; the locale argument plays no part in the
    // result.
    return null;
  }

  @Override
  public Object invoke(final Context context, final Object input, final Locale currentLocale) {

    if (input instanceof HelpReverseInvokerInput) {
      return this.invokeHelpRequest((HelpReverseInvokerInput) input, currentLocale);
    }
    return null;
  }
}
