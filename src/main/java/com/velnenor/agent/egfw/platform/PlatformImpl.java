/*
 * Holds registered services in a map keyed by interface class and guards it with the map's own
 * lock. Each public lookup first confirms that the class is registered, then fetches its entry.
 * findService returns the implementation at once, without any permission check. findServiceAsync
 * and requestPermissionOf instead run on a pool of ten threads, asking the checker to request the
 * entry's permissions before calling back. Entries are only added, never removed, so a class found
 * registered stays present for later reads.
 */
package com.velnenor.agent.egfw.platform;

import com.velnenor.agent.egfw.spi.platform.IncorrectThreadException;
import com.velnenor.agent.egfw.spi.platform.NotSupportedServiceException;
import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.agent.egfw.spi.platform.ServicePermission;
import com.velnenor.agent.egfw.spi.platform.ServicePermissionException;
import com.velnenor.agent.egfw.spi.platform.ServicePermissionResult;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class PlatformImpl
implements ExtendedPlatform {
    /**
     * The async calls queue their work here, so at most ten requests run at once and the rest wait
     * in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * Keys are raw Class objects. Every access locks this map, because the async tasks read it
     * from worker threads while callers may still be registering.
     */
    private final Map<Class, ServiceEntry> services = new HashMap<Class, ServiceEntry>();
    private final PermissionChecker permissionChecker;

    PlatformImpl(PermissionChecker checker) {
        this.permissionChecker = checker;
    }

    /**
     * Callers run this before submitting any async work, so an unregistered class throws on the
     * caller's own thread rather than inside a worker.
     */
    private <T> void ensureServiceRegistered(Class<T> serviceInterfaceClazz) throws NotSupportedServiceException {
        Map<Class, ServiceEntry> map = this.services;
        synchronized (map) {
            if (!this.services.containsKey(serviceInterfaceClazz)) {
                throw new NotSupportedServiceException(serviceInterfaceClazz);
            }
        }
    }

    /**
     * Turns enforcePermissions into a boolean: true when nothing was denied, false when at least
     * one permission was. The class must already be confirmed as registered, because the entry is
     * used without a null check.
     */
    private <T> boolean hasPermissionGranted(Class<T> serviceInterfaceClazz) {
        try {
            ServiceEntry entry;
            Map<Class, ServiceEntry> map = this.services;
            synchronized (map) {
                entry = this.services.get(serviceInterfaceClazz);
            }
            this.enforcePermissions(entry);
            return true;
        }
        catch (ServicePermissionException e) {
            return false;
        }
    }

    /**
     * Collects every denied permission instead of stopping at the first, so the exception names
     * all of them. For example, with permissions A, B and C where the checker denies A and C, it
     * throws with [A, C]; an entry with no permissions always passes.
     */
    private void enforcePermissions(ServiceEntry entry) throws ServicePermissionException {
        ArrayList<ServicePermission> deniedPermissions = new ArrayList<ServicePermission>();
        ServicePermission[] result = entry.mPermissions;
        int len$ = result.length;
        for (int i$ = 0; i$ < len$; ++i$) {
            ServicePermission permission;
            ServicePermission servicePermission = permission = result[i$];
            // Any result other than PERMISSION_DENIED counts as granted.
            if (ServicePermissionResult.PERMISSION_DENIED != this.permissionChecker.checkPermission(servicePermission)) continue;
            deniedPermissions.add(servicePermission);
        }
        if (deniedPermissions.size() > 0) {
            throw new ServicePermissionException(deniedPermissions.toArray(new ServicePermission[deniedPermissions.size()]));
        }
    }

    // Lets the checker request every permission the service needs.
    private void requestPermissions(ServiceEntry entry) throws IncorrectThreadException {
        // Hands the whole array over in one batch. The return value is dropped, so the outcome is
        // seen only through a later per-permission check.
        this.permissionChecker.checkPermissions(entry.mPermissions);
    }

    <T> void addService(Class<T> serviceInterfaceClazz, T serviceImpl, ServicePermission[] permissions) {
        // The duplicate test and the put share one lock, so the containsKey result still holds
        // when the entry is stored.
        Map<Class, ServiceEntry> map = this.services;
        synchronized (map) {
            Preconditions.checkArgumentWithMessage(!this.services.containsKey(serviceInterfaceClazz), "same service registered. " + serviceInterfaceClazz.getName());
            this.services.put(serviceInterfaceClazz, new ServiceEntry(serviceInterfaceClazz, serviceImpl, permissions));
        }
    }

    @Override
    public <T> T findService(final Class<T> serviceInterfaceClazz) throws NotSupportedServiceException {
        // Registration is checked under one lock and the entry is fetched under another; because
        // entries are never removed, the get below cannot come back empty.
        this.ensureServiceRegistered(serviceInterfaceClazz);
        Map<Class, ServiceEntry> map = this.services;
        synchronized (map) {
            ServiceEntry entry = this.services.get(serviceInterfaceClazz);
            // Guards the unchecked Casts.cast: the stored object must be an instance of the
            // requested interface.
            Preconditions.checkState(serviceInterfaceClazz.isInstance(entry.serviceImpl));
            return Casts.cast(entry.serviceImpl);
        }
    }

    @Override
    public <T> void findServiceAsync(final Class<T> serviceInterfaceClazz, final Platform.ServiceFoundCallback<T> callback) throws NotSupportedServiceException {
        this.ensureServiceRegistered(serviceInterfaceClazz);
        // The Future returned by submit is discarded, so anything thrown inside this task,
        // including the InternalError below, does not reach the caller, and the callback is then
        // not called.
        Runnable o = new Runnable(){

            public void run() {
                ServiceEntry entry;
                Map<Class, ServiceEntry> map = PlatformImpl.this.services;
                synchronized (map) {
                    entry = PlatformImpl.this.services.get(serviceInterfaceClazz);
                }
                try {
                    // Waits for the checker's batch request before delivering the service. The
                    // callback receives the service whatever that request returned.
                    PlatformImpl.this.requestPermissions(entry);
                }
                catch (IncorrectThreadException e) {
                    // The task always runs on a pool thread, so an IncorrectThreadException is
                    // treated as impossible and escalated to an Error.
                    throw new InternalError("Unexpectedly permission checker threw incorrect thread exception");
                }
                Preconditions.checkState(serviceInterfaceClazz.isInstance(entry.serviceImpl));
                callback.serviceFound(Casts.cast(entry.serviceImpl));
            }
        };
        this.executor.submit(o);
    }

    @Override
    public <T> boolean hasPermission(Class<T> serviceInterfaceClazz) throws NotSupportedServiceException {
        // Answers synchronously from the checker's current per-permission results, without making
        // any request.
        this.ensureServiceRegistered(serviceInterfaceClazz);
        return this.hasPermissionGranted(serviceInterfaceClazz);
    }

    @Override
    public <T> void requestPermissionOf(final Class<T> serviceInterfaceClazz, final Platform.PermissionRequestCallback callback) throws NotSupportedServiceException {
        this.ensureServiceRegistered(serviceInterfaceClazz);
        Runnable o = new Runnable(){

            public void run() {
                ServiceEntry entry;
                Map<Class, ServiceEntry> map = PlatformImpl.this.services;
                synchronized (map) {
                    entry = PlatformImpl.this.services.get(serviceInterfaceClazz);
                }
                try {
                    PlatformImpl.this.requestPermissions(entry);
                }
                catch (IncorrectThreadException e) {
                    throw new InternalError("Unexpectedly permission checker threw incorrect thread exception");
                }
                Preconditions.checkState(serviceInterfaceClazz.isInstance(entry.serviceImpl));
                // Reports the state after the request by running the per-permission check again,
                // not by using the batch call's own return value.
                callback.permissionRequestFinish(PlatformImpl.this.hasPermissionGranted(serviceInterfaceClazz));
            }
        };
        this.executor.submit(o);
    }

    public String toString() {
        return "PlatformImpl{mServices=" + this.services + ", mPermissionChecker=" + this.permissionChecker + "}";
    }

    /**
     * One registration. The constructor copies the permissions array, so later changes to the
     * caller's varargs array do not alter what is enforced.
     */
    private static final class ServiceEntry {
        private final Class serviceClass;
        private final Object serviceImpl;
        private final ServicePermission[] mPermissions;

        private ServiceEntry(Class serviceClazz, Object serviceImplClazz, ServicePermission[] permissions) {
            this.serviceClass = serviceClazz;
            this.serviceImpl = serviceImplClazz;
            this.mPermissions = Arrays.copyOf(permissions, permissions.length);
        }

        public String toString() {
            return "Service{mServiceClazz=" + this.serviceClass.toString() + ", mServiceImplClazz=" + this.serviceImpl.toString() + ", mPermissions=" + Arrays.toString(this.mPermissions) + "}";
        }
    }

}
