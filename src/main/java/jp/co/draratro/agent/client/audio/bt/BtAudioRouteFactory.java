/*
 * Maps a device type to its route: null gives NopBtAudioRoute, KIZI gives BluetoothAudioAcquirer,
 * and AMURO and GENERIC get their own routes.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;

public final class BtAudioRouteFactory {
    public static BtAudioRoute create(final Context context, final BtAudioContext BtAudioContext, final HeadsetStateListener headsetStateListener, final DeviceType deviceType) {
        AbstractBtAudioRoute createdRoute = null;
        if (null == deviceType) {
            createdRoute = new NopBtAudioRoute(context, BtAudioContext, headsetStateListener);
        } else if (deviceType == DeviceType.KIZI) {
            createdRoute = new BluetoothAudioAcquirer(context, BtAudioContext, headsetStateListener);
        } else if (deviceType == DeviceType.AMURO) {
            createdRoute = new AmuroBtAudioRoute(context, BtAudioContext, headsetStateListener);
        } else if (deviceType == DeviceType.GENERIC) {
            createdRoute = new GenericBtAudioRoute(context, BtAudioContext, headsetStateListener);
        }
        // Any other DeviceType value leaves the route null, and checkState throws
        // IllegalStateException.
        com.google.common.base.Preconditions.checkState(null != createdRoute);
        return createdRoute;
    }
}
