package com.velnenor.agent.asset.common.text_to_speech_ex.rensavio;

/**
 * Placeholder for this module's resource ids.
 */
public final class R {
}
