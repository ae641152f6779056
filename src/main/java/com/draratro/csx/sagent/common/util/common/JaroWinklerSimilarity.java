package com.draratro.csx.sagent.common.util.common;

import java.util.Arrays;

/**
 * <p>
 * Jaro-Winkler Similarity (similarity between two strings). The strings are
 * matching, if their similarity is greater or equal to a threshold. The
 * suggested threshold by Winkler is 0.7.
 * </p>
 */
public class JaroWinklerSimilarity {
    private float threshold = 0.7f;

    /**
     * It returns an array of integers indicating the number of matching,
     * tranposition, prefix and longest string for Jaro-Winkler similarity
     * measurement, from the longest string, it returns as an array: <br>
     * 1. Matching characters between the two strings. <br>
     * 2. Transpositions number between matching characters. <br>
     * 3. The longest matching prefix between the two strings. <br>
     * 4. The longer string of the two.
     *
     * @param s1
     * @param s2
     * @return Array for matching, transposisions, longest prefix and length of
     *         longest string in the two strings.
     */
    private int[] matchingCharacters(String s1, String s2) {

        String longer, shorter;
        if (s1.length() > s2.length()) {
            longer = s1;
            shorter = s2;
        } else {
            shorter = s1;
            longer = s2;
        }

        // Characters match only within this window. For example, a longer length of 10 gives a
        // window of 4 on each side. Lengths of 3 or less give 0, meaning the same position only.
        int halfLen = Math.max(longer.length() / 2 - 1, 0);

        int shorterMatch[] = new int[shorter.length()];
        Arrays.fill(shorterMatch, -1);

        boolean matched[] = new boolean[longer.length()];

        int matchNum = 0;

        for (int i = 0; i < shorter.length(); i++) {
            char c1 = shorter.charAt(i);

            int mbeg = Math.max(i - halfLen, 0);
            int mend = Math.min(i + halfLen + 1, longer.length());

            // Each longer-string position can be claimed once, and the first free match in the
            // window wins.
            for (int j = mbeg; j < mend; j++) {
                if (matched[j]) {
                    continue;
                }
                char c2 = longer.charAt(j);

                if (c1 == c2) {
                    shorterMatch[i] = j;
                    matched[j] = true;
                    matchNum++;
                    break;
                }
            }
        }

        char s[] = new char[matchNum];
        char l[] = new char[matchNum];
        int k = 0;
        for (int i = 0; i < shorter.length(); i++) {
            if (shorterMatch[i] != -1) {
                s[k] = shorter.charAt(i);
                k++;
            }
        }

        k = 0;
        for (int i = 0; i < longer.length(); i++) {
            if (matched[i]) {
                l[k] = longer.charAt(i);
                k++;
            }
        }

        // Both arrays list matches in string order, so each mismatched pair counts half of one
        // transposition. Hence trans / 2.
        int trans = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] != l[i]) {
                trans++;
            }
        }

        int pfLen = 0;
        // Bounded by the shorter length, so charAt never runs past either string.
        for (int i = 0; i < shorter.length(); i++) {
            if (s1.charAt(i) == s2.charAt(i)) {
                pfLen++;
            } else {
                break;
            }
        }
        int[] result = { matchNum, trans / 2, pfLen, longer.length() };
        return result;
    }

    /**
     * Similarity score for the pair of the given strings are calculated using
     * Jaro-Winkler method.
     *
     * @param string1
     * @param string2
     * @return The similarity score between two strings according to the J-W
     *         method.
     */
    public float similarity(String string1, String string2) {
        int[] mtp = matchingCharacters(string1, string2);
        float m = mtp[0];
        if (m == 0) {
            // If there are no common features then they are not similar.
            return 0;
        }

        // The Jaro score averages m/|s1|, m/|s2| and (m - t)/m. For example, m=4, t=0 with lengths
        // 4 and 5 gives (1 + 0.8 + 1) / 3 ≈ 0.933.
        float j = ((m / string1.length() + m / string2.length() + (m - mtp[1]) / m) / 3);
        float jw = 0;

        if (j < getThreshold()) {
            // The match score checked with the threshold for similarity
            // measurement.
            jw = j;
        } else {
            int l = mtp[2];
            // The weightage for strings that match at the beginning.
            jw = j + Math.min(0.1f, 1f / mtp[3]) * l * (1 - j);
        }
        return jw;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        JaroWinklerSimilarity other = (JaroWinklerSimilarity) obj;
        return (Float.floatToIntBits(other.threshold) == Float.floatToIntBits(threshold));

    }

    public float getThreshold() {
        return threshold;
    }

    @Override
    public int hashCode() {
        // Uses the same threshold bits that equals compares, so equal objects hash alike.
        return 113 * Float.floatToIntBits(threshold) * (getClass().hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("jarowinkler(");
        sb.append(threshold);
        sb.append(")");
        return sb.toString();
    }
}
