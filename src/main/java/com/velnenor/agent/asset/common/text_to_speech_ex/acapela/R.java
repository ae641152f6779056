package com.velnenor.agent.asset.common.text_to_speech_ex.acapela;

/**
 * Dummy Class
 */
public final class R {
}
