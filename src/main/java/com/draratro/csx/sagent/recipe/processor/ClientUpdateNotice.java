/*
 * Detects client apps whose package name and version code are at or below fixed limits, and gives
 * them a localized "please update" message instead of a normal reply. isInvalidClient reads the
 * client service info from the context, and applyNotice adds one display message to the dialog
 * sink and ends the dialog. The two static methods share only the locale-to-text table, which is
 * filled once when the class loads and only read afterwards.
 */
package com.draratro.csx.sagent.recipe.processor;

import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.dialog.impl.DialogContextBase;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessageBuilder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * クライアント更新お知らせメッセージを提供する処理。
 *
 */
final class ClientUpdateNotice {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientUpdateNotice.class);

    /**
     * Keys carry both language and country, and lookups must match exactly. For example, German
     * for Austria is not a key, so it gets the US English text.
     */
    private static final Map<Locale, String> updateMessagesByLocale = new HashMap<Locale, String>() {

        {
            put(new Locale("de", "DE"), "Es wird eine Aktualisierung der App benötigt.\nBitte führe die Aktualisierung auf der Download Seite aus.");
            put(Locale.US, "This application needs to be updated.\nPlease download the latest version from the download page.");
            put(Locale.UK, "This application needs to be updated.\nPlease download the latest version from the download page.");
            put(new Locale("es", "ES"), "Hay que actualizar la aplicación.\nAccede a la página de descargas.");
            put(new Locale("fr", "FR"), "L'application doit être mise à jour.\nVeuillez télécharger la dernière version depuis la page de téléchargement.");
            put(new Locale("it", "IT"), "È necessario eseguire l'aggiornamento dell'applicazione.\nScarica la versione più recente dalla pagina dei download.");
            put(new Locale("ru", "RU"), "Приложение необходимо обновить.\nПожалуйста, установите последнее обновление.");
            put(Locale.JAPAN, "アプリの更新が必要です。\nダウンロードページから更新を行ってください。");
        }
    };

    private ClientUpdateNotice() {}

    static DialogContextBase applyNotice(RecipeProcessorContext context, DialogContextBase dc) {
        // The spoken sentence is a single space, and the localized notice goes only into the
        // display text, picked by the locale the client uses for agent speech.
        dc.getSink().addMessage(new DialogMessageBuilder().withSentenceOnly(" ").withDispTextOnly(getUpdateMessage(context.getClientAppInfo().getLocaleForAgentSpeech())).getMessage());
        
        // Marking the dialog DONE ends it at the notice; the same dc object that was passed in is
        // returned.
        dc.setState(DialogState.DONE);
        return dc;
    }

    /**
     * Returns false for a null context and for a context without client service info, so missing
     * information never triggers the notice.
     */
    static boolean isInvalidClient(RecipeProcessorContext context) {
        boolean invalidClient = false;
        if (context != null) {
            if (context.getClientServiceInfo() == null) {
                return false;
            }

            // The limit is inclusive: version code 16093001 counts as invalid, while 16093002 does
            // not. The two package checks are independent, and a match on either sets the flag.
            if ("jp.co.draratro.agent.voicecontrol3".equals(context.getClientServiceInfo().getPackageName())
                    && context.getClientServiceInfo().getVersionCode() <= 16093001) {
                invalidClient = true;
            }

            // Xea10の場合
            if ("com.velnenor.hostapp.xea10".equals(context.getClientServiceInfo().getPackageName())
                    && context.getClientServiceInfo().getVersionCode() <= 2237442) {
                invalidClient = true;
            }

            LOGGER.debug("InvalidClientFilter#isInvalidClient() : invalidClient={}", invalidClient);
        }

        return invalidClient;
    }

    private static String getUpdateMessage(Locale locale) {
        // A locale missing from the table, including null (HashMap accepts a null key here and
        // finds none), falls back to the US English message.
        return updateMessagesByLocale.containsKey(locale) ? updateMessagesByLocale.get(locale) : updateMessagesByLocale.get(Locale.US);
    }
}
