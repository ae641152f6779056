/*
 * Public holder of join parameters, added to the fields that ConfigBase provides.
 */
package com.velnenor.anytimetalk.core;

import android.net.Uri;

public class JoinRoomRequest extends ConfigBase {
    public String displayName;
    public String userId;
    public Uri uri;
}
