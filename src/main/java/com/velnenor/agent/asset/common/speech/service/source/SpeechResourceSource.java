package com.velnenor.agent.asset.common.speech.service.source;

import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;

/**
 * SpeechSource to specify resource file as speech source
 */
public interface SpeechResourceSource extends SpeechSource {

    /**
     * Resource holding the audio to play.
     */
    ResourceLocation getResource();
}
