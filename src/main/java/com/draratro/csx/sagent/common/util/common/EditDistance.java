/*
 * Computes the Levenshtein distance between two character sequences with a full
 * dynamic-programming table. Each insertion, deletion or substitution of one character costs 1.
 */
package com.draratro.csx.sagent.common.util.common;

/**
 * EditDistance
 * <br>
 *
 * <p>文字列の編集距離を計算します。</p>
 *
 */
public final class EditDistance {

    public static int distance(CharSequence s1, CharSequence s2) {
        // Cell [i][j] holds the distance between the first i characters of s1 and the first j of
        // s2. Row 0 and column 0 are the costs of building a prefix from an empty string.
        int[][] matrix = new int[s1.length() + 1][s2.length() + 1];

        for (int i = 0; i <= s1.length(); i++) {
            matrix[i][0] = i;
        }

        for (int i = 1; i <= s2.length(); i++) {
            matrix[0][i] = i;
        }

        for (int i = 1; i <= s1.length(); i++) {
            for (int j = 1; j <= s2.length(); j++) {
                // The three candidates are deletion, insertion and substitution (or a free match).
                // For example, "cat" against "cut" ends at 1, from one substitution on the
                // diagonal.
                matrix[i][j] = minOf3(
                        matrix[i - 1][j] + 1,
                        matrix[i][j - 1] + 1,
                        matrix[i - 1][j - 1] + (s1.charAt(i - 1) == s2.charAt(j - 1) ? 0 : 1));
            }
        }

        // An empty input gives the other sequence's length; a null input throws
        // NullPointerException at length().
        return matrix[s1.length()][s2.length()];
    }

    private static int minOf3(int i, int j, int k) {
        return Math.min(Math.min(i, j), k);
    }
}
