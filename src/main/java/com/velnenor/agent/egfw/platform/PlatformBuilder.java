/*
 * Assembles a platform by registering service implementations under their interface classes, each
 * with the permissions a caller must hold. The platform is created in the constructor, and
 * getPlatform returns that same instance. Services registered after the platform has been handed
 * out therefore still become visible to its users.
 */
package com.velnenor.agent.egfw.platform;

import com.velnenor.agent.egfw.spi.platform.ServicePermission;
import com.velnenor.agent.egfw.util.Preconditions;

public class PlatformBuilder {
    /**
     * Shared empty array for services that need no permission; it is safe to share because
     * ServiceEntry stores its own copy.
     */
    private static final ServicePermission[] NO_PERMISSIONS = new ServicePermission[0];
    private final PlatformImpl platform;

    public PlatformBuilder(PermissionChecker checker) {
        Preconditions.checkNotNull(checker);
        this.platform = new PlatformImpl(checker);
    }

    public ExtendedPlatform getPlatform() {
        return this.platform;
    }

    public <T> PlatformBuilder registerService(Class<T> serviceInterfaceClazz, T service, ServicePermission ... permissions) {
        Preconditions.checkNotNull(serviceInterfaceClazz);
        Preconditions.checkNotNull(service);
        // Every permission element is checked before anything is stored; a null varargs array
        // itself fails when its length is read.
        ServicePermission[] arr$ = permissions;
        int len$ = arr$.length;
        for (int i$ = 0; i$ < len$; ++i$) {
            ServicePermission permission = arr$[i$];
            Preconditions.checkNotNull(permission);
        }
        this.platform.addService(serviceInterfaceClazz, service, permissions);
        return this;
    }

    public <T> PlatformBuilder registerUnrestrictedService(Class<T> serviceInterfaceClazz, T service) {
        return this.registerService(serviceInterfaceClazz, service, NO_PERMISSIONS);
    }
}
