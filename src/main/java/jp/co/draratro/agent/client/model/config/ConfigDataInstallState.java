/*
 * The shared base for the config data install states. It supplies abort and failure handling that
 * every subclass inherits unchanged. Both paths put the model back into a new idle state. A
 * failure also posts one error event, chosen by mapping the install error code onto a
 * ConfigEventType.
 */
package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;

public abstract class ConfigDataInstallState implements OnConfigStateChangeListener {
    public void onAborted(ConfigModel model) {
        model.changeState(new ConfigDataInstallIdleState());
    }

    public void onFailed(ConfigModel model, DataInstallErrorCode errorCode) {
        // This default also covers error codes the switch does not list. For example, any code
        // outside the three groups below ends as NETWORK_ERROR_OCCURRED.
        ConfigEvent.ConfigEventType eventType = ConfigEvent.ConfigEventType.NETWORK_ERROR_OCCURRED;
        switch (errorCode) {
            case NETWORK_DISCONNECTED:
            case NETWORK_ACCESS_TIMEOUT:
                eventType = ConfigEvent.ConfigEventType.NETWORK_ERROR_OCCURRED;
                break;
            // For example, FILE_SPACE_FULL becomes SPACE_FULL_ERROR_OCCURRED, and the six
            // download, extract or save codes below all become TTS_DOWNLOAD_ERROR_OCCURRED.
            case FILE_SPACE_FULL:
                eventType = ConfigEvent.ConfigEventType.SPACE_FULL_ERROR_OCCURRED;
                break;
            case CONFIG_NOT_DOWNLOADED:
            case ARCHIVE_NOT_DOWNLOADED:
            case DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED:
            case DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED:
            case OLD_DOWNLOADED_CONFIG_FILE_NOT_DELETED:
            case NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED:
                eventType = ConfigEvent.ConfigEventType.TTS_DOWNLOAD_ERROR_OCCURRED;
                break;
        }
        // The model goes idle before the error event is posted, as in the checking state.
        model.changeState(new ConfigDataInstallIdleState());
        model.postEvent(new ConfigEvent(eventType));
    }

    public String toString() {
        return getClass().getSimpleName();
    }
}
