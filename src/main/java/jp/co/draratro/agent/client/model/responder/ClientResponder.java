package jp.co.draratro.agent.client.model.responder;

import com.draratro.csx.sagent.client.manager.ClientManager;
import com.draratro.csx.sagent.client.manager.ClientManagerListener;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards client manager callbacks to the registered listeners.
 */
public class ClientResponder implements ClientManagerListener {

    private final Logger mLogger = LoggerFactory.getLogger(ClientResponder.class);

    /** Listeners notified when the client manager is attached. */
    private List<AttachListener> mAttachListener = new ArrayList<AttachListener>();

    /** Listeners notified when initialization completes. */
    private List<InitializeCompletedListener> mInitListener = new ArrayList<InitializeCompletedListener>();

    /** Listeners notified of errors. */
    private List<ErrorListener> mErrorListeners = new ArrayList<ErrorListener>();

    /** Listeners notified of service information. */
    private List<ServiceInfoListener> mServiceInfoListeners = new ArrayList<ServiceInfoListener>();

    /**
     * Adds the error listener.
     *
     * @param errorListener the error listener
     */
    public void addErrorListener(ErrorListener errorListener) {
        // The same listener added twice is notified twice per error, and a null entry throws on
        // the next dispatch.
        mErrorListeners.add(errorListener);
    }

    /**
     * Adds the service info listener.
     *
     * @param serviceInfoListener the service info listener
     */

    public void addServiceInfoListener(ServiceInfoListener serviceInfoListener) {
        // Every service info callback goes to all listeners in this list, in insertion order.
        mServiceInfoListeners.add(serviceInfoListener);
    }

    @Override
    public void onAttached(final ClientManager clientManager) {
        mLogger.debug("onAttached");
        // Listeners run in the order they were added, synchronously on the calling thread; an
        // exception from one stops the rest from being notified.
        for (AttachListener attachListener : mAttachListener) {
            attachListener.onAttached();
        }
    }

    @Override
    public void onClientAppConfig(final ClientAppConfig clientAppConfig) {
        mLogger.debug("onClientAppConfig");
        // The config object is handed on as is, so each listener sees the same instance.
        for (ServiceInfoListener serviceInfoListener : mServiceInfoListeners) {
            serviceInfoListener.onClientAppConfig(clientAppConfig);
        }
    }

    @Override
    public void onClientUpdateInfo(final SAgentClientUpdate sAgentClientUpdate) {
        mLogger.debug("onClientUpdateInfo");
        for (ServiceInfoListener serviceInfoListener : mServiceInfoListeners) {
            serviceInfoListener.onClientUpdateInfo(sAgentClientUpdate);
        }
    }

    @Override
    public void onCurrentTime(final CurrentTime currentTime) {
        mLogger.debug("onCurrentTime");
        for (ServiceInfoListener serviceInfoListener : mServiceInfoListeners) {
            serviceInfoListener.onCurrentTime(currentTime);
        }
    }

    @Override
    public void onError(final SAgentErrorCode errorCode) {
        // Errors are logged through a different logger method than the other callbacks, with the
        // error code included in the message.
        mLogger.debug("onError {}", errorCode);
        for (ErrorListener errorListener : mErrorListeners) {
            errorListener.onError(errorCode);
        }
    }

    @Override
    public void onInitializeCompleted() {
        mLogger.debug("onInitializeCompleted");
        // With no listener registered the notification is only logged and then dropped; nothing is
        // queued for listeners added later.
        for (InitializeCompletedListener attachListener : mInitListener) {
            attachListener.onInitializeCompleted();
        }
    }

    @Override
    public void onLanguageSupport(final LanguageSupport languageSupport) {
        mLogger.debug("onLanguageSupport");
        for (ServiceInfoListener serviceInfoListener : mServiceInfoListeners) {
            serviceInfoListener.onLanguageSupport(languageSupport);
        }
    }

    @Override
    public void onServiceNotice(final ServiceNotice serviceNotice) {
        mLogger.debug("onServiceNotice");
        for (ServiceInfoListener serviceInfoListener : mServiceInfoListeners) {
            serviceInfoListener.onServiceNotice(serviceNotice);
        }
    }

    @Override
    public void onServiceStatus(final ServiceStatus serviceStatus) {
        mLogger.debug("onServiceStatus");
        for (ServiceInfoListener serviceInfoListener : mServiceInfoListeners) {
            serviceInfoListener.onServiceStatus(serviceStatus);
        }

    }

    /**
     * Adds an attach listener.
     *
     * @param attachListener the attach listener
     */
    public void setOnAttachListener(AttachListener attachListener) {
        // Despite the "set" name this appends, so calling it twice registers both listeners and
        // each is notified; nothing checks for duplicates or null.
        mAttachListener.add(attachListener);
    }

    /**
     * Appends like the other add methods; a listener added after initialization has completed
     * never receives the earlier notification.
     */
    public void setOnInitializeCompletedListener(InitializeCompletedListener initListener) {
        mInitListener.add(initListener);
    }

    /**
     * The listener interface for receiving attach events.
     */
    public interface AttachListener {

        /**
         * On attached.
         */
        void onAttached();
    }

    /**
     * The listener interface for receiving error events.
     */
    public interface ErrorListener {

        /**
         * Notification of an error.
         *
         * @param errorCode the error code
         **/
        void onError(SAgentErrorCode errorCode);
    }

    /** Listener of initialization completion. */
    public interface InitializeCompletedListener {

        /**
         * Notification that initialization has completed.
         */
        void onInitializeCompleted();

    }

    /**
     * The listener interface for receiving service info events.
     */
    public interface ServiceInfoListener {

        /**
         * On client app config.
         *
         * @param clientAppConfig the client app config
         */
        void onClientAppConfig(ClientAppConfig clientAppConfig);

        /**
         * On client update info.
         *
         * @param sAgentClientUpdate the client update info
         */
        void onClientUpdateInfo(SAgentClientUpdate sAgentClientUpdate);

        /**
         * On current time.
         *
         * @param currentTime the current time
         */
        void onCurrentTime(CurrentTime currentTime);

        /**
         * On language support.
         *
         * @param languageSupport the language support
         */
        void onLanguageSupport(LanguageSupport languageSupport);

        /**
         * On service notice.
         *
         * @param serviceNotice the service notice
         */
        void onServiceNotice(ServiceNotice serviceNotice);

        /**
         * On service status.
         *
         * @param serviceStatus the service status
         */
        void onServiceStatus(ServiceStatus serviceStatus);

    }
}
