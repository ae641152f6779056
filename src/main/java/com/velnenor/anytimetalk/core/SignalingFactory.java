/*
 * Single method that builds a SignalingClient reporting to the given Listener.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;

public interface SignalingFactory {
    SignalingClient create(Context context, SignalingClient.Listener listener);
}
