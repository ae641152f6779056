/*
 * Holds the version read from an assistant character's manifest file; the resource utility uses it
 * to pick which storage has newer resources.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter.resource.manifest;

/**
 * Class to wrap a data of "assistant_manifest.json".
 */
public class AssistantCharacterManifest {

    /**
     * A version of zero or below never wins, because that comparison starts at zero and needs a
     * strictly larger value.
     */
    private long mVersion;

    public AssistantCharacterManifest(long version) {
        mVersion = version;
    }

    public long getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return "AssistantCharacterManifest{" +
                "mVersion=" + mVersion +
                '}';
    }
}
