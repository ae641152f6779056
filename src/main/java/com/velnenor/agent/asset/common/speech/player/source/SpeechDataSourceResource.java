/*
 * Immutable holder of one ResourceLocation to be played. MediaSpeechPlayer reads it through
 * getResource and opens it either as an asset or raw file descriptor or by its resolved path.
 */
package com.velnenor.agent.asset.common.speech.player.source;

import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;

/**
 * SpeechDataSourceResource is a {@link SpeechDataSource} implementation using a resource
 * as data source.
 */
public class SpeechDataSourceResource implements SpeechDataSource {
    final private ResourceLocation mResource;

    public SpeechDataSourceResource(ResourceLocation resource) {
        mResource = resource;
    }

    public ResourceLocation getResource() {
        return mResource;
    }

    @Override
    public String toString() {
        // MediaSpeechPlayer's per-clip trace log prints this text.
        return "SpeechDataSourceResource{" +
                "mResource=" + mResource +
                '}';
    }
}
