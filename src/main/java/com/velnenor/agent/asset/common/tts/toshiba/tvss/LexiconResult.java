/*
 * Pairs the two int values written back by a user-lexicon add or remove call.
 */
package com.velnenor.agent.asset.common.tts.toshiba.tvss;

public class LexiconResult {

    private final int firstValue;
    private final int secondValue;

    public LexiconResult(int firstindex, int secondindex) {
        this.firstValue = firstindex;
        this.secondValue = secondindex;
    }
}
