/*
 * Defines a one-method cross-process callback that reports a single boolean, enabled. The Stub and
 * Proxy pair carries it over Binder as an int. Stub unpacks the int and calls onAssistantChanged.
 * Proxy packs the boolean and sends it. If the remote side does not handle the transaction, the
 * call goes to a static fallback instead.
 */
package com.velnenor.hostapp.xea20.api;

public interface IAssistantSettingsListener extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IAssistantSettingsListener {
        /**
         * This token is written by the proxy and checked by enforceInterface on the stub side, so
         * it must match exactly in both processes.
         */
        private static final java.lang.String DESCRIPTOR = "com.velnenor.hostapp.xea20.api.IAssistantSettingsListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.velnenor.hostapp.xea20.api.IAssistantSettingsListener interface,
         * generating a proxy if needed.
         */
        public static IAssistantSettingsListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process and implements the interface, it is returned
            // directly. Otherwise a new Proxy wraps it.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAssistantSettingsListener))) {
                return ((IAssistantSettingsListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAssistantChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _tmp_enabled = false;
                    // The boolean is read as an int in the same position the proxy wrote it. Any
                    // non-zero value counts as true, so 1 becomes true and 0 becomes false.
                    _tmp_enabled = (0 != data.readInt());
                    this.onAssistantChanged(_tmp_enabled);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAssistantSettingsListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAssistantChanged(boolean enabled) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag must be written after the interface token, because the stub reads
                    // the token first and the int second.
                    data.writeInt(((enabled) ? (1) : (0)));
                    // This is a two-way call. If transact reports the code was not handled and a
                    // fallback is set, the fallback gets the same enabled value and reply is
                    // skipped.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onAssistantChanged, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onAssistantChanged(enabled);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One fallback is shared by every Proxy of this interface in the process, and it is
             * set at most once.
             */
            public static IAssistantSettingsListener sDefaultImpl;
        }

        /**
         * This is the first call code, and both processes must agree on it.
         */
        static final int TRANSACTION_onAssistantChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Sets the default implementation, only if none is set yet.
         */
        public static boolean setDefaultImpl(IAssistantSettingsListener impl) {
            // Only the first non-null implementation is stored. Null, or any later call, returns
            // false and leaves the stored value as it is.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Gets the default implementation.
         */
        public static IAssistantSettingsListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    void onAssistantChanged(boolean enabled) throws android.os.RemoteException;

    /**
     * Default implementation for IAssistantSettingsListener.
     */
    class Default implements IAssistantSettingsListener {
        @Override
        public void onAssistantChanged(boolean enabled) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
