/*
 * Orders voices by Type declaration order, DEFAULT before ADDED. Two ADDED voices are then ordered
 * by archive base name, while two DEFAULT voices compare equal.
 */
package jp.co.draratro.agent.client.model.voice;

import java.util.Comparator;

/**
 * Comparator for other voice.
 */
public class OtherVoiceComparator implements Comparator<Voice> {

    @Override
    public int compare(Voice mine, Voice other) {
        int comparison = mine.getType().compareTo(other.getType());

        // if equals, use archive base name
        if (comparison != 0) {
            return comparison;
        } else if (mine.getType().equals(Voice.Type.ADDED)) {
            return mine.getArchiveBaseName().compareTo(other.getArchiveBaseName());
        }
        return 0;
    }
}
