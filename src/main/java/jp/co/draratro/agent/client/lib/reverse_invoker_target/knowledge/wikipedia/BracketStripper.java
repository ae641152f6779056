/*
 * Deletes every character inside square brackets or parentheses, ASCII or full-width, by keeping
 * one nesting depth per bracket kind; the bracket characters themselves are always dropped, so
 * "a(b[c])d" gives "ad".
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.wikipedia;

public class BracketStripper {
    String stripBrackets(String str) {
        String stripped = "";
        int squareBracketDepth = 0;
        int parenthesisDepth = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ('[' == c || '［' == c) {
                squareBracketDepth++;
            } else if (']' == c || '］' == c) {
                // An unmatched closer is dropped but cannot push the depth below zero, so "a)b"
                // gives "ab" and later text is still kept.
                if (squareBracketDepth > 0) squareBracketDepth--;
            } else if ('(' == c || '（' == c) {
                parenthesisDepth++;
            } else if (')' == c || '）' == c) {
                if (parenthesisDepth > 0) parenthesisDepth--;
            } else if (squareBracketDepth == 0 && parenthesisDepth == 0) {
                stripped += c;
            }
        }
        return stripped;
    }
}
