package com.draratro.csx.sagent.recipe.common.presentation.implement;

import java.util.Map;

/**
 * Text helpers for presentation messages: joining a sentence with its units and filling the
 * {@code {$name}} placeholders of a sentence template.
 */
public final class PresentationTextUtil {

    private static final String PLACEHOLDER_START = "{$";

    private static final String PLACEHOLDER_END = "}";

    private PresentationTextUtil() {
    }

    /**
     * Joins a sentence and the units that follow it into one text.
     *
     * @param text  the leading text, may be null
     * @param units the units appended in order, may be null or empty
     * @return the text when there are no units, otherwise the text followed by every unit
     */
    public static String join(String text, String[] units) {
        if (units == null || units.length == 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            sb.append(text);
        }
        for (String unit : units) {
            if (unit != null) {
                sb.append(unit);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces each {@code {$name}} placeholder of the text with the value of that variable.
     *
     * @param text      the template, may be null
     * @param variables variable names and their values
     * @return the filled text; placeholders without a variable stay as they are
     */
    public static String replaceVariables(String text, Map<String, String> variables) {
        if (text == null || variables == null) {
            return text;
        }
        String result = text;
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            String value = entry.getValue() != null ? entry.getValue() : "";
            result = result.replace(PLACEHOLDER_START + entry.getKey() + PLACEHOLDER_END, value);
        }
        return result;
    }

    /**
     * Replaces the numbered placeholders {@code {$1}}, {@code {$2}}, ... of the text with the
     * values in order.
     *
     * @param text   the template, may be null
     * @param values the values; the first fills {@code {$1}}
     * @return the filled text
     */
    public static String replacePlaceholders(String text, String[] values) {
        if (text == null || values == null) {
            return text;
        }
        String result = text;
        for (int i = 0; i < values.length; i++) {
            String value = values[i] != null ? values[i] : "";
            result = result.replace(PLACEHOLDER_START + (i + 1) + PLACEHOLDER_END, value);
        }
        return result;
    }
}
