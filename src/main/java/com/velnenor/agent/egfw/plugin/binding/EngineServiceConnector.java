/*
 * Binds to the engine service found by a package-manager query, preferring an implementation in
 * the caller's own package, and reports the resulting IEgfwEngineService through a
 * ConnectionCallback. A private state field moves to CONNECTING in connect, then to CONNECTED or
 * DISCONNECTED from the ServiceConnection callbacks or binder death, and back to NOT_CONNECTED in
 * disconnect. connect is ignored while CONNECTING or CONNECTED. While connected, the service
 * binder is linked to a death recipient.
 */
package com.velnenor.agent.egfw.plugin.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.velnenor.agent.egfw.plugin.IEgfwEngineService;
import com.velnenor.agent.egfw.plugin.PluginRuntimeException;

import java.util.List;

/**
 * Supports to connect and disconnect to EGFW Engine Service.
 */
public class EngineServiceConnector {

    /**
     * The callback when the EGFW Engine Service connects or disconnects.
     *
     */
    public interface ConnectionCallback {

        /**
         * Called when the engine service is connected.
         *
         * @param engine The engine service interface.
         */
        void onConnected(IEgfwEngineService engine);

        /**
         * Called when the engine service is disconnected.
         */
        void onDisconnected();
    }

    /**
     * DISCONNECTED is reached when the service goes away after a connection. Unlike CONNECTING and
     * CONNECTED, it lets connect bind again.
     */
    private enum ConnectionState {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
    }

    private Context mContext;

    private ConnectionState state;

    private IBinder mBinder;

    private ConnectionCallback callback;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is linked to death before the state changes, and onConnected then
            // receives it converted through Stub.asInterface.
            linkBinder(service);
            setState(ConnectionState.CONNECTED);
            dispatchState(state, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setState(ConnectionState.DISCONNECTED);
            dispatchState(state, null);
            // Unlinking happens only after onDisconnected has been dispatched.
            unbindBinder();
        }
    };

    /**
     * On binder death the link is dropped and the state becomes DISCONNECTED. Unlike
     * onServiceDisconnected, no callback is dispatched here.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            unbindBinder();
            setState(ConnectionState.DISCONNECTED);
        }
    };

    /**
     * The constructor of EngineServiceConnector.
     *
     * @param context Caller context.
     */
    public EngineServiceConnector(Context context) {
        this.mContext = context;
        this.state = ConnectionState.NOT_CONNECTED;
    }

    private boolean isBusy() {
        return state == ConnectionState.CONNECTED || state == ConnectionState.CONNECTING;
    }

    /**
     * Clears mBinder after unlinking, so calls from disconnect, onServiceDisconnected or binder
     * death after the first do nothing.
     */
    private void unbindBinder() {
        if (mBinder != null) {
            mBinder.unlinkToDeath(deathRecipient, 0);
            mBinder = null;
        }
    }

    private void setState(ConnectionState newState) {
        if (state == newState) {
            return;
        }
        state = newState;
    }

    /**
     * Only CONNECTED and DISCONNECTED reach the callback, and a null callback drops every event.
     */
    private void dispatchState(ConnectionState state, IBinder service) {
        if (callback == null) {
            return;
        }
        switch (state) {
            case CONNECTED:
                callback.onConnected(toEngineService(service));
                break;
            case DISCONNECTED:
                callback.onDisconnected();
                break;
            default:
                break;
        }
    }

    /**
     * Queries services answering the action named after IEgfwEngineService. The loop stops at the
     * first match from the caller's package; otherwise the last non-null entry wins. For example,
     * with matches from packages a, self and b it picks self, and with only a and b it picks b. No
     * PackageManager or no match throws PluginRuntimeException.
     */
    private Intent buildServiceIntent(Context context) {
        Intent serviceIntent = new Intent(IEgfwEngineService.class.getName());

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            throw new PluginRuntimeException(
                    "Couldn't find the IEgfwEngineService on this device");
        }
        List<ResolveInfo> infos = pm.queryIntentServices(serviceIntent, 0);
        ServiceInfo serviceInfo = null;
        if (infos != null) {
            for (ResolveInfo info : infos) {
                if (info != null && info.serviceInfo != null) {
                    serviceInfo = info.serviceInfo;
                    if (serviceInfo.packageName.equals(mContext.getPackageName())) {
                        break;
                    }
                }
            }
        }
        if (serviceInfo == null) {
            throw new PluginRuntimeException(
                    "Couldn't find the IEgfwEngineService on this device");
        }
        // The chosen service is set on a copy of the intent, making it explicit by package and
        // class name.
        serviceIntent = new Intent(serviceIntent);
        serviceIntent.setClassName(serviceInfo.packageName, serviceInfo.name);

        return serviceIntent;
    }

    private boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    private IEgfwEngineService toEngineService(IBinder binder) {
        if (binder == null) {
            throw new PluginRuntimeException(
                    "Couldn't get the binder for the IEgfwEngineService");
        }
        return IEgfwEngineService.Stub.asInterface(binder);
    }

    /**
     * The binder is kept even if linkToDeath throws RemoteException, so disconnect can still clear
     * it. In that case deathRecipient never fires.
     */
    private void linkBinder(IBinder iBinder) {
        mBinder = iBinder;
        try {
            mBinder.linkToDeath(deathRecipient, 0);
        } catch (RemoteException ignored) {
            // ignored
        }
    }

    /**
     * Connects to EngineService asynchronously.
     * If connected, the callback would be notified.
     *
     * @param connectionCallback The callback.
     */
    public void connect(ConnectionCallback connectionCallback) {
        // Returns silently while CONNECTING or CONNECTED, keeping the earlier callback. A failure
        // in buildServiceIntent throws before the state changes.
        if (isBusy()) {
            return;
        }
        callback = connectionCallback;
        Intent intent = buildServiceIntent(mContext);
        setState(ConnectionState.CONNECTING);
        if (!mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // The state is put back before throwing so a later connect can retry.
            setState(ConnectionState.NOT_CONNECTED);
            throw new PluginRuntimeException("Couldn't bind the IEgfwEngineService");
        }
    }

    /**
     * Disconnects from EngineService.
     */
    public void disconnect() {
        // A connector that is CONNECTING, CONNECTED or DISCONNECTED is unbound. When NOT_CONNECTED
        // this returns at once.
        if (state == ConnectionState.NOT_CONNECTED) {
            return;
        }
        unbindBinder();
        try {
            // IllegalArgumentException from unbindService is swallowed so disconnect still reaches
            // NOT_CONNECTED.
            mContext.unbindService(serviceConnection);
        } catch (IllegalArgumentException ignore) {
            // ignored
        }
        setState(ConnectionState.NOT_CONNECTED);
    }

}
