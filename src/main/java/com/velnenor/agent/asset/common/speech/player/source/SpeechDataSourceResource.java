package com.velnenor.agent.asset.common.speech.player.source;

import com.velnenor.agent.asset.common.resource.model.Resource;

/**
 * SpeechDataSourceResource is a {@link SpeechDataSource} implementation using a resource
 * as data source.
 */
public class SpeechDataSourceResource implements SpeechDataSource {
    /**
     * Resource resolved when playing, either through a file descriptor or as a path.
     */
    final private Resource mResource;

    public SpeechDataSourceResource(Resource resource) {
        mResource = resource;
    }

    public Resource getResource() {
        return mResource;
    }

    @Override
    public String toString() {
        return "SpeechDataSourceResource{" +
                "mResource=" + mResource +
                '}';
    }
}
