/*
 * Turns a DialogMessage's marker key and arguments into a MessageKey on a speech presentation
 * message. The key string joins the component's full name with the marker, and the message's
 * arguments become the key's variables.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.core.BaseMarker;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;
import java.util.Map;

public final class DialogMessageKeys {

    /**
     * Fails with NullPointerException when the message has no component config item yet.
     * DialogSinkImpl sets that item when a message is added.
     */
    private static String buildKeyFor(BaseMarker m, DialogMessage message) {
        checkNotNull(message.getComponentConfigItem());
        return buildKey(message.getComponentConfigItem(), m);
    }

    public static String buildKey(ComponentConfigItem comp, BaseMarker m) {
        checkNotNull(comp);
        checkNotNull(m);
        // Upper-cases with a fixed English locale so the key does not depend on the default
        // locale. A full name "weather.main" with marker text "GREET" gives "WEATHER.MAIN-GREET".
        return comp.getFullName().toUpperCase(Locale.ENGLISH) + '-' + m.toString();
    }

    public static void applyMessageKey(SpeechPresentationMessage message, DialogMessage m) {
        checkNotNull(message);
        checkNotNull(m);
        if (m.getMessageKey() == null) {
            return;
        }

        // A message without a message key returned above and leaves the presentation message
        // unchanged.
        MessageKey.MessageKeyBuilder builder = MessageKey.builder(buildKeyFor(m.getMessageKey(), m));

        if (m.getArgs() != null) {
            // Positional args become variables numbered from one. With args {"Tokyo","3"} the
            // variables are "1"→Tokyo and "2"→3. Named args are added after them.
            for (int i = 0; i < m.getArgs().length; i++) {
                builder.addVariable(Integer.toString(i + 1), m.getArgs()[i]);
            }
        }

        if (m.getNamedArgs() != null) {
            for (Map.Entry<String, String> e : m.getNamedArgs().entrySet()) {
                builder.addVariable(e.getKey(), e.getValue());
            }
        }

        message.setMessageKey(builder.build());
    }
}
