package com.velnenor.eg.xea20.pfservice.assistantcharacter;

/**
 * Tracks which asset is used as the assistant character and tells listeners when a new one is
 * selected.
 */
public interface AssistantCharacterService {
    interface AssistantCharacterListener {
        /**
         * A character name was selected.
         *
         * @param characterName an asset to look for private data in.
         */
        void onCharacterNameSelected(String characterName);
    }

    /**
     * Get the asset currently selected to be the character.
     * @return character asset name.
     */
    String getCharacterName();

    /**
     * Select the asset to use as character.
     * @param characterName an asset to look for private data in.
     */
    void selectCharacterName(String characterName);

    /**
     * Listeners are told through onCharacterNameSelected when selectCharacterName is called.
     */
    void registerListener(AssistantCharacterListener listener);
    void unregisterListener(AssistantCharacterListener listener);
}
