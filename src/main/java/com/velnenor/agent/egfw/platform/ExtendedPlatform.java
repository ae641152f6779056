/*
 * Platform subtype that declares nothing new; PlatformBuilder hands out its platform as this type.
 */
package com.velnenor.agent.egfw.platform;

import com.velnenor.agent.egfw.spi.platform.Platform;

public interface ExtendedPlatform
extends Platform {
}
