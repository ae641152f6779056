/*
 * Supplies the signaling client, building a room controller from the given context and listener.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;

public class SessionFactory implements SignalingFactory {
    @Override
    public SignalingClient create(Context context, SignalingClient.Listener listener) {
        return new FirebaseRoomController(context, listener);
    }
}
