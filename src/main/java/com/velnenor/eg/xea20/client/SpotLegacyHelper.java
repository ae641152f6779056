/*
 * Keeps one process-wide helper that binds to a remote agent service and relays events in both
 * directions. bindService builds a ServiceConnection that, on connect, wraps the binder, registers
 * mAgentListener and the SCO controller, and then notifies the BindListener. Events from the
 * service reach mAgentListener, which passes them to the ClientListeners in mServiceListeners.
 * Those listeners are added through the EventRelay from getService, whose outgoing calls go to
 * mRemoteService. unbindService clears the connection so bindService can run again.
 */
package com.velnenor.eg.xea20.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.extension.spotlegacy.SpotLegacyUtils;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay.ClientListener;
import com.velnenor.eg.xea20.client.service.sco.ScoControllerImpl;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.draratro.agent.client.SAgentListener;
import jp.co.draratro.agent.client.ISAgentService;
import jp.co.draratro.agent.client.ScoController;
import jp.co.draratro.agent.service.SmartEarUris;

public class SpotLegacyHelper {
    /**
     * Created on the first getInstance call; any context passed to later calls is ignored.
     */
    private static SpotLegacyHelper sSpotLegacyHelper;
    private final EventRelay mMySpotLegacyService;
    private final ScoController mScoController;
    /**
     * A copy-on-write list lets binder callbacks iterate while listeners are added or removed.
     * Adding the same listener twice makes it receive events twice.
     */
    private final List<ClientListener> mServiceListeners = new CopyOnWriteArrayList<>();
    private ServiceConnection mConnection;
    private ISAgentService mRemoteService;
    // Delegates to clients
    private final SAgentListener mAgentListener = new SAgentListener.Stub() {
        // Listeners are asked in registration order, and the first non-null Bundle wins. The
        // result is null when no listener is registered or every listener returns null.
        public Bundle getClientEvent(final int key) throws RemoteException {
            Bundle result = null;
            for (final ClientListener listener : mServiceListeners) {
                result = listener.getClientEvent(key);
                if (result != null) {
                    break;
                }
            }
            return result;
        }

        @Override
        public void onSAgentEvent(final Bundle args) throws RemoteException {
            // Every registered listener receives the same Bundle instance.
            for (final ClientListener listener : mServiceListeners) {
                listener.onSAgentEvent(args);
            }
        }
    };

    private SpotLegacyHelper(final Context context) {
        mMySpotLegacyService = new MySpotLegacyService(context);
        SpotLegacyUtils.setApplicationContext(context);
        mScoController = new ScoControllerImpl(context);
    }

    public static SpotLegacyHelper getInstance(final Context context) {
        if (sSpotLegacyHelper == null) {
            sSpotLegacyHelper = new SpotLegacyHelper(context);
        }
        return sSpotLegacyHelper;
    }

    public void bindService(final Context context, final BindListener bindListener) {
        // Throws IllegalStateException while a connection is still held, so unbindService must
        // come before binding again.
        Preconditions.checkState(mConnection == null);
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                mRemoteService = ISAgentService.Stub.asInterface(service);
                try {
                    // Registration happens before onConnected, so a caller notified of the
                    // connection is already receiving events.
                    mRemoteService.registerSAgentListener(mAgentListener,
                            "00:00:00:00:00:00",
                            mScoController);
                } catch (RemoteException e) {
                    // A failed registration is rethrown unchecked, and onConnected is then never
                    // called.
                    throw new RuntimeException(e);
                }
                bindListener.onConnected();
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                // mConnection stays set after a disconnect, so a new bindService still needs
                // unbindService first.
                mRemoteService = null;
                bindListener.onDisconnected();
            }
        };

        // The action is the interface's class name, and setPackage limits the match to a service
        // in this app's own package.
        Intent intent = new Intent(ISAgentService.class.getName());
        intent.setPackage(context.getPackageName());
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    EventRelay getService() {
        return mMySpotLegacyService;
    }

    void unbindService(final Context context) {
        if (mConnection == null) {
            return;
        }

        context.unbindService(mConnection);
        // Clearing the connection lets the state check in bindService pass again.
        mConnection = null;
    }

    public interface BindListener {
        void onConnected();

        void onDisconnected();
    }

    private final class MySpotLegacyService implements EventRelay {
        /**
         * The weak reference does not keep the context alive. If the context is collected,
         * getContentUri fails its state check.
         */
        private WeakReference<Context> mContextWeakReference;

        private MySpotLegacyService(final Context context) {
            mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        public Bundle getSAgentEvent(final int key) {
            try {
                // Passes straight through to the bound service, and any RemoteException is
                // rethrown unchecked.
                return mRemoteService.getSAgentEvent(key);
            } catch (final RemoteException e) {
                throw new RuntimeException(e);
            }
        }

        public Uri getContentUri() {
            Context context = mContextWeakReference.get();
            Preconditions.checkState(context != null);
            return SmartEarUris.PreferencesUriFactory.getPreferencesUri(context);
        }

        @Override
        public void onClientEvent(final Bundle args) {
            try {
                mRemoteService.onClientEvent(args);
            } catch (final RemoteException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void registerListener(final ClientListener listener) {
            mServiceListeners.add(listener);
        }

        @Override
        public void unregisterListener(final ClientListener listener) {
            // Removes only the first matching entry when a listener was added more than once.
            mServiceListeners.remove(listener);
        }
    }
}
