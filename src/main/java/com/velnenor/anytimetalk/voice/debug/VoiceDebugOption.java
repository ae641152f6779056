/*
 * Debug switches that forward each setter straight to the shared FeatureFlags singleton. The class
 * keeps no state of its own, and getInstance always returns the one eagerly created instance, so
 * every caller changes the same flags.
 */
package com.velnenor.anytimetalk.voice.debug;

import com.velnenor.anytimetalk.core.settings.FeatureFlags;

public class VoiceDebugOption {
    private static final VoiceDebugOption sInstance = new VoiceDebugOption();

    public static VoiceDebugOption getInstance() {
        return sInstance;
    }

    public void setAlwaysRefreshNwTokenEnabled(boolean enabled) {
        FeatureFlags.getInstance().setAlwaysRefreshNwTokenEnabled(enabled);
    }

    public void setShowToastForCandidateTypeEnabled(boolean enabled) {
        FeatureFlags.getInstance().setShowToastForCandidateTypeEnabled(enabled);
    }

    public void setTurnAllCountryEnabled(boolean enabled) {
        FeatureFlags.getInstance().setTurnAllCountryEnabled(enabled);
    }
}
