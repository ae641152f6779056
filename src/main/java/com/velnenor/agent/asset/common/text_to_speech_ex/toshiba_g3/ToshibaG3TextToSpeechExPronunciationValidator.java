package com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3;

import com.velnenor.agent.asset.common.text_to_speech_ex.Validator;

import java.util.Arrays;
import java.util.List;

/**
 * To determine whether a pronunciation text is valid
 *
 */
public class ToshibaG3TextToSpeechExPronunciationValidator implements Validator {

    /**
     * The full-width circumflex, not the ASCII '^'.
     */
    private static final String ACCENT_SYMBOL = "＾";

    /**
     * Characters that an accent may not directly follow (rule c).
     */
    private static final List<Character> UNAVAILABLE_CHARACTERS =
            Arrays.asList(new Character[] { 'ー', 'っ', 'ん', 'ッ', 'ン' });

    /**
     * Small kana that an accent may not directly precede (rule d).
     */
    private static final List<Character> COUPLEABLE_CHARACTERS =
            Arrays.asList(new Character[] { 'ぁ', 'ぃ', 'ぅ', 'ぇ', 'ぉ', 'ゃ', 'ゅ',
                                            'ょ', 'ァ', 'ィ', 'ゥ', 'ェ', 'ォ', 'ャ',
                                            'ュ', 'ョ' });
    public ToshibaG3TextToSpeechExPronunciationValidator() {
    }

    private boolean containsAccent(String text) {
        return (null == text) ? false
                              : (text.contains(ACCENT_SYMBOL) ? true
                                                              : false);
    }

    // Rules:
    //   a. Check only when pronunciation contains accent
    //   b. Accent cannot occurs at the very beginning
    //   c. Accent cannot occurs after a long vowel mark, a small tsu or n
    //   d. Accent cannot occurs before small size characters
    public boolean isValid(String pron) {
        if (! containsAccent(pron)) {
            return true;
        }
        // Only the first accent is checked; later accents in the same string are not validated.
        int index = pron.indexOf(ACCENT_SYMBOL);
        if (0 == index) { //Rules b
            return false;
        }

        Character behindChar = pron.charAt(index-1);
        if (UNAVAILABLE_CHARACTERS.contains(behindChar)) { //Rules c
            return false;
        }

        // An accent at the very end is allowed, because there is no following character to check.
        if (index + 1 < pron.length()) {
            Character frontChar  = pron.charAt(index+1);
            if (COUPLEABLE_CHARACTERS.contains(frontChar)) { //Rules d
                return false;
            }
        }

        return true;
    }
}
