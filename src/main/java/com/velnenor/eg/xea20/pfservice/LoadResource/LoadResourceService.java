package com.velnenor.eg.xea20.pfservice.LoadResource;

import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;

import java.io.InputStream;

/**
 * The service that opens a readable stream for a resource held in the asset resources, identified
 * by its location.
 */
public interface LoadResourceService {
    /**
     * Get Input stream from the asset resource
     * @param location Location within the assets resources of the resource to
     *                 read
     * @return InputStream for reading from the resource
     */
    InputStream getInputStream(ResourceLocation location);
}
