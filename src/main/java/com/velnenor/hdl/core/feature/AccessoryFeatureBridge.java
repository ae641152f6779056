package com.velnenor.hdl.core.feature;

/**
 * Interface used by the feature when a feature should be enabled or disabled.
 */
public interface AccessoryFeatureBridge {

    /**
     * Called when the feature should be turned on.
     */
    public void enable();

    public void disable();

}
