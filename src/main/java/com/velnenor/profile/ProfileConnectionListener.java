/*
 * Listener that receives each profile together with its new ConnectionState as a Map entry.
 */
package com.velnenor.profile;

import com.velnenor.hdl.core.utils.ChangeListener;

import java.util.Map;

public interface ProfileConnectionListener extends ChangeListener<Map.Entry<ProfileConnectionManager.ProfileType, ProfileConnectionManager.ConnectionState>> {
}
