package com.velnenor.agent.egfw.spi.platform;

import java.io.Serializable;

/**
 * Base interface for permissions to protect the platform.
 *
 */
public interface ServicePermission extends Serializable {
}
