/*
 * Fills one DialogMessage through chained calls. getMessage returns that same instance, so any
 * later with-call still changes a message already handed out.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

public class DialogMessageBuilder {

    private DialogMessage message = new DialogMessage();

    public DialogMessage getMessage() {
        return message;
    }

    public DialogMessageBuilder withDispText(String dispText, String... sentences) {
        message.setDispText(dispText);
        message.setSentences(sentences);
        return this;
    }

    public DialogMessageBuilder withSentence(String sentence, String... args) {
        message.setSentence(sentence);
        message.setArgs(args);
        return this;
    }

    /**
     * Passing no varargs stores an empty sentences array, not null. withSentenceOnly likewise
     * leaves args empty, so no numbered variables follow from it.
     */
    public DialogMessageBuilder withDispTextOnly(String disp) {
        return withDispText(disp);
    }

    public DialogMessageBuilder withSentenceOnly(String sentence) {
        return withSentence(sentence);
    }
}
