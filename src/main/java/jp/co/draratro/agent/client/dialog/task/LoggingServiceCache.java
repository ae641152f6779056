package jp.co.draratro.agent.client.dialog.task;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.exception.ExceptionHandlerSetup;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.LocalClientLoggingService;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * Class wrapping {@link LocalClientLoggingService}.<br>
 * Stores logging service by key.
 *
 */
public final class LoggingServiceCache {

    /**
     * One service per user ID and package name pair, kept for the life of the process; entries are
     * never removed.
     */
    private static final Map<ServiceKey, LocalClientLoggingService> serviceCache = new HashMap<ServiceKey, LocalClientLoggingService>();

    /**
     * Gets the instance of logging service.
     * @param logLevel Log level
     * @param userId User ID
     * @param developer Whether developer or not
     * @param packageName Package name
     * @param exception ExceptionHandlerSetup
     * @param cc Connectivity checker
     * @param serverUrlProvider Server URL provider
     * @return LocalClientLoggingService
     */
    public static synchronized LocalClientLoggingService getService(final int logLevel,
            final String userId, final boolean developer, final String packageName,
            final ExceptionHandlerSetup exception, final ConnectivityChecker cc,
            final ServerUrlProvider serverUrlProvider) {
        // Only userId and packageName form the key, so a later call with a different log level,
        // developer flag or URL provider gets the service built by the first call.
        final ServiceKey key = new ServiceKey(userId, packageName);
        LocalClientLoggingService service = serviceCache.get(key);
        if (service == null) {
            service = new LocalClientLoggingService(logLevel, userId, developer, packageName, exception, cc, serverUrlProvider);
            // The service is cached before init() runs, so if init() throws, the uninitialized
            // instance stays cached and is returned by later calls.
            serviceCache.put(key, service);
            service.init();
        }
        return service;
    }

    /**
     * Key class for {@link LoggingServiceCache}.
     *
     */
    static final class ServiceKey {

        private final String mUserId;
        private final String mSessionName;

        /**
         * Both parts must be non-null; a null user ID or package name throws here, before the
         * cache is read.
         */
        ServiceKey(final String userId, final String sessionName) {
            mUserId = Preconditions.checkNotNull(userId);
            mSessionName = Preconditions.checkNotNull(sessionName);
        }

        @Override
        public boolean equals(final Object another) {
            if (!(another instanceof ServiceKey)) {
                return false;
            }
            final ServiceKey key = (ServiceKey) another;

            // Both fields are non-null after construction, so this is plain value equality on the
            // two strings.
            return Objects.equal(mUserId, key.mUserId)
                    && Objects.equal(mSessionName, key.mSessionName);
        }

        @Override
        public int hashCode() {
            // Must stay consistent with equals, since the key is used in a HashMap.
            return Objects.hashCode(mUserId, mSessionName);
        }
    }
}
