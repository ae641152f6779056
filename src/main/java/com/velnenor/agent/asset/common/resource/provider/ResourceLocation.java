package com.velnenor.agent.asset.common.resource.provider;

/**
 * The location of an actual resource.
 */
public interface ResourceLocation {
    /**
     * Get the path of the resource.
     *
     * @return The resource's path.
     */
    String getPath();
}
