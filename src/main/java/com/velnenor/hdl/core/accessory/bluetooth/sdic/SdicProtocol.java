/*
 * Routes an SdicCommand to its execute method by type, logging and dropping types it does not
 * list. request() checks the top-level Command.Type, and CUSTOM_COMMAND goes on to
 * handleCustomCommand, which checks the SDIC-specific subtype. No state is kept, so one instance
 * can route commands for any link passed in.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SdicCommand;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.utils.HostAppLog;

public class SdicProtocol {

    private static final Class<SdicProtocol> LOG_TAG = SdicProtocol.class;

    /**
     * Only the listed subtypes run; event subtypes such as ACTIVITY_DETECTED_EVENT or
     * GESTURE_DETECTED_EVENT fall to the default branch and are logged without executing.
     */
    private void handleCustomCommand(SdicCommand command, SdicLinkWrapper link) {
        HostAppLog.w(LOG_TAG, "handleCustomCommand: " + command.getCustomCommandType());
        switch (command.getCustomCommandType()) {
            // The empty-bodied cases fall through to the shared execute call, so adding a subtype
            // to this list is enough to let it run.
            case REGISTER_CONNECTION_LISTENER:
            case UNREGISTER_CONNECTION_LISTENER:

            case REGISTER_USER_ACTION_LISTENER:
            case UNREGISTER_USER_ACTION_LISTENER:
            case CREATE_FIRMWARE_UPDATE_SESSION:

            case SET_SOUND_MODE_REQUEST:
            case GET_LANGUAGE_REQUEST:
            case SET_LANGUAGE_REQUEST:

            case REGISTER_ACTIVITY_RECOGNITION_LISTENER:
            case UNREGISTER_ACTIVITY_RECOGNITION_LISTENER:
            case START_ACTIVITY_RECOGNITION_REQUEST:
            case STOP_ACTIVITY_RECOGNITION_REQUEST:

            case REGISTER_BATTERY_LEVEL_LISTENER:
            case UNREGISTER_BATTERY_LEVEL_LISTENER:

            case REGISTER_MOTION_DETECT_LISTENER:
            case UNREGISTER_MOTION_DETECT_LISTENER:

            case SET_ENABLE_CLEAR_PHASE_REQUEST:
            case SET_ENABLE_CALL_GESTURE_CONTROL_REQUEST:
            case SET_ENABLE_DYNAMIC_RANGE_CONTROL_REQUEST:
            case SET_ENABLE_MUSIC_GESTURE_CONTROL_REQUEST:
            case GET_LAST_CRASH_LOG_REQUEST:
            case ENABLE_VOLUME_SYNC_REQUEST:
            case GET_NFMI_CONNECTION_STATE_REQUEST:
            case SET_A2DP_CODEC_REQUEST:
            case SET_VR_SCO_AUDIO_PARAM_REQUEST:
            case SEND_CALLER_NAME_READOUT_FILE:

                command.execute(link);
                break;
            default:
                HostAppLog.w(LOG_TAG, "handleCustomCommand: handle unknown command.");
                break;
        }
    }

    /**
     * For example, a DisconnectRequest has type DISCONNECT_REQUEST and runs link.disconnect()
     * here. A ChargerConnectionChangedEvent has type CHARGER_CONNECTION_EVENT, which has no case,
     * so only a warning is logged.
     */
    public void request(SdicCommand command, SdicLinkWrapper link) {
        HostAppLog.d(LOG_TAG, "request: " + command);
        switch (command.getType()) {

            case DISCONNECT_REQUEST:
            case APPLICATION_VERSION_REQUEST:
            case BATTERY_LEVEL_REQUEST:
            case CONNECTION_STATUS_REQUEST:
            case GET_WEARING_STATUS_REQUEST:

            case START_MOTION_SENSING_REQUEST:
            case STOP_MOTION_SENSING_REQUEST:
                command.execute(link);
                break;

            case CUSTOM_COMMAND:
                handleCustomCommand(command, link);
                break;

            default:
                HostAppLog.w(LOG_TAG, "request: handle unknown command.");
                break;
        }
    }

}
