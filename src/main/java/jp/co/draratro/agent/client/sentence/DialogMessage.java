/*
 * Supplies fixed multilingual messages for voice-input failures, first-time setup and status
 * notices. Each enum constant holds two joined strings, one returned by getSentence and one by
 * getDispText. Every joined string packs eight translations separated by '|', always in the same
 * order: German, English, English, Spanish, French, Italian, Russian, Japanese. Neither accessor
 * chooses a translation itself: each passes the caller's Context, the locale's toString() form and
 * the whole joined string to LanguageUtils.pickVariant, and returns its result. The constants keep
 * no other state, so no call order is needed.
 */
package jp.co.draratro.agent.client.sentence;

import android.content.Context;

import java.util.Locale;

import jp.co.draratro.agent.client.util.LanguageUtils;

/**
 * Each constant is created once when the enum class is initialised, and its two strings never
 * change after that. A message's text can therefore only be changed here in source, by editing the
 * matching segment in both strings where they are meant to agree.
 */
public enum DialogMessage implements Sentence, LocalizedSentence {

    /**
     * PT1 and PT2 are two differently worded messages for the same case, where the user's speech
     * was not understood. In both constants the sentence string and the display string are
     * identical character for character, so getSentence and getDispText hand pickVariant the same
     * text.
     */
    DIALOG_NO_VOICE_DETECTED_PT1(
            "Ich konnte deinen Sprachbefehl nicht verstehe" +
                    "n.|I didn't hear you well.|I didn't hear you well.|No he oído bien lo q" +
                    "ue has dicho.|Je n'ai pas bien reconnu votre énoncé.|Non ho capito la " +
                    "tua frase.|К сожалению, я не смогла распознать вашу команду.|音声" +
                    "が聞き取れませんでした",
            "Ich konnte deinen Sprachbefehl nicht verstehe" +
                    "n.|I didn't hear you well.|I didn't hear you well.|No he oído bien lo q" +
                    "ue has dicho.|Je n'ai pas bien reconnu votre énoncé.|Non ho capito la " +
                    "tua frase.|К сожалению, я не смогла распознать вашу команду.|音声" +
                    "が聞き取れませんでした"
    ),

    /**
     * Same eight-segment layout as PT1. Adding or removing a translation here without doing the
     * same in every other constant would break the shared segment order that the constants keep.
     */
    DIALOG_NO_VOICE_DETECTED_PT2(
            "Ich habe es nicht verstanden." +
                    "|I didn't catch what you just said.|I didn't catch what you " +
                    "just said.|No he entendido lo que has dicho.|Je n'ai pas bien comp" +
                    "ris ce que vous avez dit.|Non ho sentito quello che hai detto.|Я " +
                    "не смогла услышать вашу команду.|声がよく聞こえませんでした",
            "Ich habe es nicht verstanden." +
                    "|I didn't catch what you just said.|I didn't catch what you " +
                    "just said.|No he entendido lo que has dicho.|Je n'ai pas bien comp" +
                    "ris ce que vous avez dit.|Non ho sentito quello che hai detto.|Я " +
                    "не смогла услышать вашу команду.|声がよく聞こえませんでした"
    ),

    /**
     * The OOBE constants read as first-time setup prompts: a greeting, an assistant introduction,
     * key-press instructions and a hello-after-beep instruction. No code in this enum reads
     * ordinal() or values(), so the order of declaration carries no meaning here.
     */
    DIALOG_OOBE_BEGINNING(
            "Schön, Sie kennenzulernen." +
                    "|Nice to meet you.|Nice to meet you.|Gusto en conoce" +
                    "rlo.|Ravi de vous rencontrer.|Piacere di conoscerti.|Приятно познак" +
                    "омиться.|はじめまして。",
            "Schön, Sie kennenzulernen." +
                    "|Nice to meet you.|Nice to meet you.|Gusto en conoce" +
                    "rlo.|Ravi de vous rencontrer.|Piacere di conoscerti.|Приятно познак" +
                    "омиться.|はじめまして。"
    ),

    /**
     * The \n escapes put a line break inside a single translation. Each break sits between two '|'
     * separators, so it stays within one language's segment and does not add a segment.
     */
    DIALOG_OOBE_ASSISTANT_STARTUP_MESSAGE_TUTORIAL(
            "Ich bin ab jetzt Ihr Assist" +
                    "ent.\nEine Zusammenfassung des Tages wird abgespielt, wenn Sie Xperi" +
                    "a Ear benutzen, wie z. B. Wetter, Kalender und Nachrichten des Tages." +
                    "|I will be your assistant from now on.\nA summary of the day will play" +
                    " when you wear Xperia Ear, such as today's weather, schedule, news, e" +
                    "tc.|I will be your assistant from now on.\nA summary of the day will " +
                    "play when you wear Xperia Ear, such as today's weather, schedule, new" +
                    "s, etc.|Seré su asistente de ahora en más.\nSe reproducirá un resumen " +
                    "del día cuando se coloque Xperia Ear, como el clima de hoy, el progra" +
                    "ma, las noticias, etc.|À partir de maintenant, je vais être votre ass" +
                    "istant.\nLorsque vous mettrez votre oreillette Xperia Ear, vous entend" +
                    "rez un résumé de la journée, comme la météo du jour, votre emploi du " +
                    "temps, les actualités, etc.|Da questo momento, sarò il tuo assistente." +
                    "\nQuando indossi Xperia Ear, verrà riprodotto un riepilogo della giorna" +
                    "ta, ad esempio, le informazioni sul meteo, i tuoi impegni, le notizie" +
                    " e così via.|Теперь я буду вашим помощником.\nКогда устройство Xperia" +
                    " Ear надето, будет воспроизведена сводка за день, например погода " +
                    "на текущий момент, расписание, новости и т. п.|これからあなたのアシスタント" +
                    "になります。\nXperia Earを耳に装着したとき、今日の天気やスケジュール、ニュ" +
                    "ースなどをお知らせします。",
            "Ich bin ab jetzt Ihr Assist" +
                    "ent.\nEine Zusammenfassung des Tages wird abgespielt, wenn Sie Xperi" +
                    "a Ear benutzen, wie z. B. Wetter, Kalender und Nachrichten des Tages." +
                    "|I will be your assistant from now on.\nA summary of the day will play" +
                    " when you wear Xperia Ear, such as today's weather, schedule, news, e" +
                    "tc.|I will be your assistant from now on.\nA summary of the day will " +
                    "play when you wear Xperia Ear, such as today's weather, schedule, new" +
                    "s, etc.|Seré su asistente de ahora en más.\nSe reproducirá un resumen " +
                    "del día cuando se coloque Xperia Ear, como el clima de hoy, el progra" +
                    "ma, las noticias, etc.|À partir de maintenant, je vais être votre ass" +
                    "istant.\nLorsque vous mettrez votre oreillette Xperia Ear, vous entend" +
                    "rez un résumé de la journée, comme la météo du jour, votre emploi du " +
                    "temps, les actualités, etc.|Da questo momento, sarò il tuo assistente." +
                    "\nQuando indossi Xperia Ear, verrà riprodotto un riepilogo della giorna" +
                    "ta, ad esempio, le informazioni sul meteo, i tuoi impegni, le notizie" +
                    " e così via.|Теперь я буду вашим помощником.\nКогда устройство Xperia" +
                    " Ear надето, будет воспроизведена сводка за день, например погода " +
                    "на текущий момент, расписание, новости и т. п.|これからあなたのアシスタント" +
                    "になります。\nXperia Earを耳に装着したとき、今日の天気やスケジュール、ニュ" +
                    "ースなどをお知らせします。"
    ),

    /**
     * The English text appears twice, in the second and third segments, even when the wording is
     * the same. Both slots must stay filled so that Spanish remains fourth and Japanese eighth.
     */
    DIALOG_OOBE_PRESS_KEY(
            "Drücken Sie kurz die T" +
                    "aste auf Xperia Ear|Short press the key on Xperia Ear|Short pres" +
                    "s the key on Xperia Ear|Presione brevemente la tecla de Xperia Ear" +
                    "|Appuyez brièvement sur la touche de l'oreillette Xperia Ear|Prem" +
                    "i brevemente il tasto su Xperia Ear|Коротко нажмите кнопку на Xpe" +
                    "ria Ear|Xperia Earのキーを押してください。",
            "Drücken Sie kurz die T" +
                    "aste auf Xperia Ear|Short press the key on Xperia Ear|Short pres" +
                    "s the key on Xperia Ear|Presione brevemente la tecla de Xperia Ear" +
                    "|Appuyez brièvement sur la touche de l'oreillette Xperia Ear|Prem" +
                    "i brevemente il tasto su Xperia Ear|Коротко нажмите кнопку на Xpe" +
                    "ria Ear|Xperia Earのキーを押してください。"
    ),

    /**
     * Unlike the other segments, which give a general instruction, the Japanese segment refers to
     * pressing the key as the user just did. It is still one segment in the eighth position,
     * identical in both strings.
     */
    DIALOG_OOBE_PRESS_KEY_TO_SPEAK(
            "Wenn Sie mich brauchen, müssen Sie nur die Taste auf Xperia Ear kurz " +
                    "drücken.|You can reach me whenever you short press the key on Xperia Ear." +
                    "|You can reach me whenever you short press the key on Xperia Ear.|Puede o" +
                    "btener mi ayuda cada vez que presione brevemente la tecla de Xperia Ear." +
                    "|Vous pouvez me joindre dès que vous appuyez brièvement sur la touche de l" +
                    "'oreillette Xperia Ear.|Per attivarmi, ti basta premere brevemente il tast" +
                    "o su Xperia Ear.|Получить помощь можно в любой момент, коротко нажав кнопку " +
                    "Xperia Ear.|今のようにキーを押すことでXperia Earに話しかけることができます。",
            "Wenn Sie mich brauchen, müssen Sie nur die Taste auf Xperia Ear kurz " +
                    "drücken.|You can reach me whenever you short press the key on Xperia Ear." +
                    "|You can reach me whenever you short press the key on Xperia Ear.|Puede o" +
                    "btener mi ayuda cada vez que presione brevemente la tecla de Xperia Ear." +
                    "|Vous pouvez me joindre dès que vous appuyez brièvement sur la touche de l" +
                    "'oreillette Xperia Ear.|Per attivarmi, ti basta premere brevemente il tast" +
                    "o su Xperia Ear.|Получить помощь можно в любой момент, коротко нажав кнопку " +
                    "Xperia Ear.|今のようにキーを押すことでXperia Earに話しかけることができます。"
    ),

    /**
     * The escaped \" quotes in the French and Russian segments, and the „“ quotes in German, are
     * ordinary characters in the Java literal. They do not delimit anything; only '|' separates
     * segments.
     */
    DIALOG_OOBE_SAY_HELLO_AFTER_BEEP(
            "Sagen Sie „Hallo“, wenn Sie den Ton zur Eingabe von Sprachbefehlen hören" +
                    "|Say Hello after you hear the sound to let you start voice commands|Say " +
                    "Hello after you hear the sound to let you start voice commands|Diga Hola " +
                    "una vez que escuche el sonido que le permita iniciar los comandos de voz" +
                    "|Dites \"Bonjour\" après avoir entendu le son indiquant que vous pouvez co" +
                    "mmencer à utiliser les commandes vocales.|Di' Ciao dopo il segnale acustico" +
                    " per iniziare a usare i comandi vocali|Скажите \"Привет\" после сигнала дл" +
                    "я запуска голосовых команд.|このあと発話開始のお知らせ音が鳴るのでこんにちはと話しかけてください。",
            "Sagen Sie „Hallo“, wenn Sie den Ton zur Eingabe von Sprachbefehlen hören" +
                    "|Say Hello after you hear the sound to let you start voice commands|Say " +
                    "Hello after you hear the sound to let you start voice commands|Diga Hola " +
                    "una vez que escuche el sonido que le permita iniciar los comandos de voz" +
                    "|Dites \"Bonjour\" après avoir entendu le son indiquant que vous pouvez co" +
                    "mmencer à utiliser les commandes vocales.|Di' Ciao dopo il segnale acustico" +
                    " per iniziare a usare i comandi vocali|Скажите \"Привет\" после сигнала дл" +
                    "я запуска голосовых команд.|このあと発話開始のお知らせ音が鳴るのでこんにちはと話しかけてください。"
    ),

    /**
     * Here the two strings differ. In the sentence string, the Japanese segment writes the
     * long-press term in hiragana and the product name without ™. In the display string, it uses
     * kanji and adds ™. The first English variant also differs slightly between the two strings.
     * Inside each string, the second and third segments differ in hyphenation and in the spelling
     * of behaviour/behavior, which shows these two English slots are separate entries.
     */
    DIALOG_LONG_PRESS_INACTIVE(
            "Der Befehl „Lang drücken“ is" +
                    "t standardmäßig deaktiviert. Um ihn zu verwenden, müssen Sie ihn in d" +
                    "er Host-Anwendung unter der Karte „Tastenfunktionen“ einrichten.|Long" +
                    "-press command is turned off by default. To use it, set it up under t" +
                    "he key behaviour card in the host application.|Long press command is" +
                    " turned off by default. To use it, set it up under the key behavior " +
                    "card in the host application.|El comando de pulsación larga está desa" +
                    "ctivado de forma predeterminada. Para usarlo, configúrelo en la tarje" +
                    "ta de comportamiento de teclas en la aplicación anfitrión.|Par défa" +
                    "ut, la commande d'appui prolongé est désactivée. Pour pouvoir l'utili" +
                    "ser, configurez-la sous la carte de comportement des touches de l'app" +
                    "lication hôte.|Il comando Pressione prolungata è disattivato per impo" +
                    "stazione predefinita. Per utilizzarlo, configuralo nella scheda rela" +
                    "tiva al comportamento dei tasti nell'applicazione host.|Долгое наж" +
                    "атие по умолчанию отключено. Чтобы использовать эту функцию, настро" +
                    "йте ее в разделе поведения клавиш в основном приложении.|ながおし操作は標" +
                    "準でOFFに設定されています。使用するにはXperia Earアプリケーションの[キーの動作]カ" +
                    "ードでながおし操作を設定してください。",
            "Der Befehl „Lang drücken“ is" +
                    "t standardmäßig deaktiviert. Um ihn zu verwenden, müssen Sie ihn in d" +
                    "er Host-Anwendung unter der Karte „Tastenfunktionen“ einrichten.|Lon" +
                    "g-press command is turned off by default. To use it, set it up under " +
                    "the key behaviour card in the host application.|Long press command i" +
                    "s turned off by default. To use it, set it up under the key behavior" +
                    " card in the host application.|El comando de pulsación larga está de" +
                    "sactivado de forma predeterminada. Para usarlo, configúrelo en la tar" +
                    "jeta de comportamiento de teclas en la aplicación anfitrión.|Par dé" +
                    "faut, la commande d'appui prolongé est désactivée. Pour pouvoir l'uti" +
                    "liser, configurez-la sous la carte de comportement des touches de l'a" +
                    "pplication hôte.|Il comando Pressione prolungata è disattivato per i" +
                    "mpostazione predefinita. Per utilizzarlo, configuralo nella scheda r" +
                    "elativa al comportamento dei tasti nell'applicazione host.|Долгое на" +
                    "жатие по умолчанию отключено. Чтобы использовать эту функцию, наст" +
                    "ройте ее в разделе поведения клавиш в основном приложении.|長押し操作" +
                    "は標準でOFFに設定されています。使用するにはXperia™ Earアプリケーションの[キーの動" +
                    "作]カードで長押し操作を設定してください。"
    ),

    /**
     * The two strings differ in every segment: the sentence string spells the product name in a
     * different form for each language, while the display string always writes it as Xperia™ Ear.
     * For this constant, getSentence and getDispText give pickVariant different text for every
     * language.
     */
    DIALOG_FIRMWARE_UPDATE_IS_READY(
            "Neue Firmware ist verfüg" +
                    "bar. Rufen Sie bitte die Anwendung „Xpiria Ihr“ auf, um sie zu akt" +
                    "ualisieren.|New firmware is available. Please go to Experia Ear appl" +
                    "ication to update it.|New firmware is available. Please go to Experi" +
                    "a Ear application to update it.|Nuevo firmware disponible. Vaya a la" +
                    " aplicación ecsperia íar para actualizarlo.|Nouveau micrologiciel di" +
                    "sponible. Accédez à l'application X peria Ear pour la mettre à jour." +
                    "|Nuovo firmware disponibile. Accedi all'applicazione ecspiria ìar pe" +
                    "r aggiornarlo.|Доступно новое микропрограммное обеспечение. Для обно" +
                    "вления перейдите в приложение экспиирия ийяя.|新しいファームウェアが利用可能です。Xpe" +
                    "ria Earアプリケーションへ移動し、更新してください。",
            "Neue Firmware ist verfüg" +
                    "bar. Rufen Sie bitte die Anwendung „Xperia™ Ear“ auf, um sie zu akt" +
                    "ualisieren.|New firmware is available. Please go to Xperia™ Ear appl" +
                    "ication to update it.|New firmware is available. Please go to Xperia" +
                    "™ Ear application to update it.|Nuevo firmware disponible. Vaya a la " +
                    "aplicación Xperia™ Ear para actualizarlo.|Nouveau micrologiciel dis" +
                    "ponible. Accédez à l'application Xperia™ Ear pour la mettre à jour." +
                    "|Nuovo firmware disponibile. Accedi all'applicazione Xperia™ Ear per" +
                    " aggiornarlo.|Доступно новое микропрограммное обеспечение. Для обнов" +
                    "ления перейдите в приложение Xperia™ Ear.|新しいファームウェアが利用可能です" +
                    "。Xperia™ Earアプリケーションへ移動し、更新してください。"
    );

    /**
     * Joined '|'-separated text handed whole to pickVariant by getSentence; it is never split or
     * altered in this enum.
     */
    private final String mSentence;
    /**
     * Joined '|'-separated text handed whole to pickVariant by getDispText. Its segment order
     * matches mSentence, and it differs from mSentence only in the long-press and firmware
     * constants.
     */
    private final String mDispText;

    /**
     * Stores both arguments as given. It does not check the segment count or test for null, so
     * each constant's literals must keep the eight-segment layout themselves.
     */
    DialogMessage(String sentence, String dispText) {
        mSentence = sentence;
        mDispText = dispText;
    }

    /**
     * Builds the text by converting the locale with Locale.toString(), which for Locale.JAPAN
     * gives "ja_JP" and for Locale.GERMANY gives "de_DE". It then passes that tag together with
     * the whole mSentence string to LanguageUtils.pickVariant. A null locale throws
     * NullPointerException at the toString() call, before pickVariant is reached.
     */
    @Override
    public String getSentence(Context context, Locale locale) {
        return LanguageUtils.pickVariant(context, locale.toString(), mSentence);
    }

    /**
     * Mirrors getSentence but passes mDispText. For most constants the two strings are identical,
     * so both methods give pickVariant the same arguments. Only DIALOG_LONG_PRESS_INACTIVE and
     * DIALOG_FIRMWARE_UPDATE_IS_READY pass it different text.
     */
    @Override
    public String getDispText(Context context, Locale locale) {
        // Same locale conversion as getSentence: a locale with only a language, such as
        // Locale.ENGLISH, becomes "en" with no country part. Any matching against that tag is left
        // to pickVariant.
        return LanguageUtils.pickVariant(context, locale.toString(), mDispText);
    }
}
