/*
 * Converts link SocketError values into generic ConnectionFailedType values before delegating
 * failure notification to the base notifier, and logs both values.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import com.velnenor.device.SocketError;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateNotifier;
import com.velnenor.hdl.core.utils.HostAppLog;

public class SdicAccessoryConnectionStateNotifier extends AccessoryConnectionStateNotifier implements
        AccessoryConnectionStateNotifier.ConnectionFailedNotifier<SocketError> {

    private static final Class<SdicAccessoryConnectionStateNotifier> LOG_TAG = SdicAccessoryConnectionStateNotifier.class;

    @Override
    public void notifyConnectionFailed(SocketError param) {
        // A null SocketError is accepted and reported as UNKNOWN rather than reaching the switch.
        AccessoryConnectionStateListener.ConnectionFailedType type = null;
        if (param != null) {
            // SocketCreationError and SocketOpenError map to their matching types; every other
            // value maps to UNKNOWN.
            switch (param) {
                case SocketCreationError:
                    type = AccessoryConnectionStateListener.ConnectionFailedType.SOCKET_CREATION_ERROR;
                    break;
                case SocketOpenError:
                    type = AccessoryConnectionStateListener.ConnectionFailedType.SOCKET_OPEN_ERROR;
                    break;
                default:
                    type = AccessoryConnectionStateListener.ConnectionFailedType.UNKNOWN;
                    break;
            }
        } else {
            type = AccessoryConnectionStateListener.ConnectionFailedType.UNKNOWN;
        }
        HostAppLog.d(LOG_TAG, "notifyConnectionFailed: original=" + param + ", converted=" + type);
        super.notifyConnectionFailed(type);
    }
}
