package com.velnenor.agent.asset.common.resource.provider;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides access to resources.
 */
public interface ResourceProvider {
    /**
     * Get the {@link ResourceLocation} of a resource with a provided resource name.
     *
     * @param resourceName The name of the resource.
     * @return The resource location.
     */
    ResourceLocation locate(String resourceName);

    /**
     * Open an {@link InputStream} to read the contents of the resource.
     *
     * @param resourceLocation The location of the resource, previously retrieved by using {@link
     * #locate(String)}.
     * @return An input stream for the resource.
     * @throws IOException Thrown if the resource could not be opened.
     */
    InputStream openStream(ResourceLocation resourceLocation) throws IOException;
}
