/*
 * Fans out data-install lifecycle notifications to every registered ConfigDataInstallListener. A
 * caller invokes a notify method, which logs at trace level and then calls the matching callback
 * on each listener in registration order. The isAsync flag and any result, error code or progress
 * are passed through unchanged. The listener list is the only shared state; it grows through
 * addConfigDataInstallListener, and nothing here removes from it. Each of the four phases (check,
 * download, update and remove) has started, aborted, completed and failed events, and download
 * also reports progress.
 */
package jp.co.draratro.agent.client.model.responder;

import com.velnenor.agent.asset.common.data_install.component.InstallCheckResult;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUpdateResponder {

    /**
     * The logger is named by the simple class name rather than the fully qualified one, so log
     * configuration has to match that short name.
     */
    private final Logger mLogger = LoggerFactory.getLogger(ConfigUpdateResponder.class.getSimpleName());

    /**
     * Callbacks for the four install phases. An implementation must provide all seventeen methods,
     * because the interface declares no defaults.
     */
    public interface ConfigDataInstallListener {

        public void onCheckStarted(boolean isAsync);

        public void onCheckAborted(boolean isAsync);

        public void onCheckCompleted(boolean isAsync, InstallCheckResult result);

        public void onCheckFailed(boolean isAsync, DataInstallErrorCode errorCode);

        public void onDownloadStarted(boolean isAsync);

        public void onDownloadAborted(boolean isAsync);

        public void onDownloadCompleted(boolean isAsync);

        public void onDownloadFailed(boolean isAsync, DataInstallErrorCode errorCode);

        public void onDownloadProgress(boolean isAsync, int progress);

        public void onUpdateStarted(boolean isAsync);

        public void onUpdateAborted(boolean isAsync);

        public void onUpdateCompleted(boolean isAsync);

        public void onUpdateFailed(boolean isAsync, DataInstallErrorCode errorCode);

        public void onRemoveStarted(boolean isAsync);

        public void onRemoveAborted(boolean isAsync);

        public void onRemoveCompleted(boolean isAsync);

        public void onRemoveFailed(boolean isAsync, DataInstallErrorCode errorCode);
    }

    /**
     * Listeners kept in the order they were added. Because this is an ArrayList, adding the same
     * listener twice makes it receive every event twice. Adding a listener from inside a callback
     * while a notify loop is running makes the for-each iterator throw
     * ConcurrentModificationException.
     */
    private List<ConfigDataInstallListener> mConfigDataInstallListenerList;

    public ConfigUpdateResponder() {
        mLogger.trace("ctor()");
        mConfigDataInstallListenerList = new ArrayList<ConfigUpdateResponder.ConfigDataInstallListener>();
    }

    /**
     * There is no null check. A null listener is stored, and the next notify call throws
     * NullPointerException when it reaches that entry, after the listeners before it have already
     * been called.
     */
    public void addConfigDataInstallListener(ConfigDataInstallListener listener) {
        mLogger.trace("addConfigDataInstallListener()");
        mConfigDataInstallListenerList.add(listener);
    }

    public void notifyCheckAborted(boolean isAsync) {
        mLogger.trace("notifyCheckAborted({})", isAsync);
        // If a listener throws, the exception leaves this method and later listeners in the list
        // are not called for this event. The same holds for every notify method here.
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onCheckAborted(isAsync);
        }
    }

    public void notifyCheckCompleted(boolean isAsync, InstallCheckResult result) {
        // The result must be non-null, because getState() is called for the log message before any
        // listener is notified.
        mLogger.trace("notifyCheckCompleted({}, {})", isAsync, result.getState());
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onCheckCompleted(isAsync, result);
        }
    }

    public void notifyCheckFailed(boolean isAsync, DataInstallErrorCode errorCode) {
        mLogger.trace("notifyCheckFailed({}, {})", isAsync, errorCode);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onCheckFailed(isAsync, errorCode);
        }
    }

    public void notifyCheckStarted(boolean isAsync) {
        mLogger.trace("notifyCheckStarted({})", isAsync);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onCheckStarted(isAsync);
        }
    }

    public void notifyDownloadAborted(boolean isAsync) {
        mLogger.trace("notifyDownloadAborted({})", isAsync);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onDownloadAborted(isAsync);
        }
    }

    public void notifyDownloadCompleted(boolean isAsync) {
        mLogger.trace("notifyDownloadCompleted({})", isAsync);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onDownloadCompleted(isAsync);
        }
    }

    public void notifyDownloadFailed(boolean isAsync, DataInstallErrorCode errorCode) {
        mLogger.trace("notifyDownloadFailed({}, {})", isAsync, errorCode);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onDownloadFailed(isAsync, errorCode);
        }
    }

    /**
     * The progress value is logged with a percent sign but is neither checked nor clamped, so
     * listeners receive the raw int.
     */
    public void notifyDownloadProgress(boolean isAsync, int progress) {
        mLogger.trace("notifyDownloadProgress({}, {}%)", isAsync, progress);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onDownloadProgress(isAsync, progress);
        }
    }

    public void notifyDownloadStarted(boolean isAsync) {
        mLogger.trace("notifyDownloadStarted({})", isAsync);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onDownloadStarted(isAsync);
        }
    }

    public void notifyRemoveAborted(boolean isAsync) {
        mLogger.trace("notifyRemoveAborted({})", isAsync);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onRemoveAborted(isAsync);
        }
    }

    public void notifyRemoveCompleted(boolean isAsync) {
        mLogger.trace("notifyRemoveCompleted({})", isAsync);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onRemoveCompleted(isAsync);
        }
    }

    public void notifyRemoveFailed(boolean isAsync, DataInstallErrorCode errorCode) {
        mLogger.trace("notifyRemoveFailed({}, {})", isAsync, errorCode);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onRemoveFailed(isAsync, errorCode);
        }
    }

    public void notifyRemoveStarted(boolean isAsync) {
        mLogger.trace("notifyRemoveStarted({})", isAsync);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onRemoveStarted(isAsync);
        }
    }

    public void notifyUpdateAborted(boolean isAsync) {
        mLogger.trace("notifyUpdateAborted({})", isAsync);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onUpdateAborted(isAsync);
        }
    }

    public void notifyUpdateCompleted(boolean isAsync) {
        mLogger.trace("notifyUpdateCompleted({})", isAsync);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onUpdateCompleted(isAsync);
        }
    }

    public void notifyUpdateFailed(boolean isAsync, DataInstallErrorCode errorCode) {
        mLogger.trace("notifyUpdateFailed({}, {})", isAsync, errorCode);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onUpdateFailed(isAsync, errorCode);
        }
    }

    public void notifyUpdateStarted(boolean isAsync) {
        mLogger.trace("notifyUpdateStarted({})", isAsync);
        for (ConfigDataInstallListener onCheckListener : mConfigDataInstallListenerList) {
            onCheckListener.onUpdateStarted(isAsync);
        }
    }
}
