/*
 * Holds the currently selected assistant character name and notifies registered listeners each
 * time a name is selected.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterService;

import java.util.HashSet;
import java.util.Set;

public class AssistantCharacterServiceImpl implements AssistantCharacterService {

    private static final Class CLASS_TAG = AssistantCharacterServiceImpl.class;
    /**
     * A HashSet, so a listener registered twice is notified only once per selection.
     */
    private final Set<AssistantCharacterListener> mListeners = new HashSet<>();
    private String mCharacterName;

    @Override
    public String getCharacterName() {
        return mCharacterName;
    }

    @Override
    public void registerListener(AssistantCharacterListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void selectCharacterName(String name) {
        EgfwLog.d(CLASS_TAG, "selectCharacterName name=" + name);
        // The name is stored before listeners run, so getCharacterName inside a callback already
        // returns the new name. Every selection notifies, even when the name is unchanged.
        mCharacterName = name;
        for (AssistantCharacterListener listener : mListeners) {
            listener.onCharacterNameSelected(mCharacterName);
        }
    }

    @Override
    public void unregisterListener(AssistantCharacterListener listener) {
        mListeners.remove(listener);
    }
}
