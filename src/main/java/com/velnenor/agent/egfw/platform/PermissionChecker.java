/*
 * Strategy that decides whether service permissions are granted, either one at a time or as a
 * batch; only the batch form declares IncorrectThreadException. GRANT_ALL and DENY_ALL give fixed
 * answers and ignore their arguments, so every service is either open or closed.
 */
package com.velnenor.agent.egfw.platform;

import com.velnenor.agent.egfw.spi.platform.IncorrectThreadException;
import com.velnenor.agent.egfw.spi.platform.ServicePermission;
import com.velnenor.agent.egfw.spi.platform.ServicePermissionResult;

public interface PermissionChecker {
    public static final PermissionChecker GRANT_ALL = new PermissionChecker(){

        @Override
        public ServicePermissionResult checkPermission(ServicePermission permission) {
            return ServicePermissionResult.PERMISSION_GRANTED;
        }

        @Override
        public ServicePermissionResult checkPermissions(ServicePermission[] permissions) {
            return ServicePermissionResult.PERMISSION_GRANTED;
        }
    };
    public static final PermissionChecker DENY_ALL = new PermissionChecker(){

        @Override
        public ServicePermissionResult checkPermission(ServicePermission permission) {
            return ServicePermissionResult.PERMISSION_DENIED;
        }

        @Override
        public ServicePermissionResult checkPermissions(ServicePermission[] permissions) {
            return ServicePermissionResult.PERMISSION_DENIED;
        }
    };

    /**
     * PlatformImpl calls this once per permission and treats only PERMISSION_DENIED as a refusal.
     */
    public ServicePermissionResult checkPermission(ServicePermission permission);

    /**
     * PlatformImpl calls this from its worker threads, drops the result, and turns
     * IncorrectThreadException into an InternalError.
     */
    public ServicePermissionResult checkPermissions(ServicePermission[] permissions)
            throws IncorrectThreadException;

}
