/*
 * Defines a cross-process callback with five argument-less notifications: onWear, onUnWear,
 * onSwing, onNodding and onShortPress. On the receiving side, Stub decodes each incoming Binder
 * transaction by its code and calls the matching abstract method. On the sending side, Proxy
 * writes the interface token into a parcel, sends it to the remote binder and reads back any
 * exception. If the remote side does not handle a code, the call goes to one process-wide fallback
 * implementation, when one has been registered. Default is a do-nothing implementation.
 */
package com.velnenor.hostapp.xea20.api;

public interface IAccessoryStatusListener extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.velnenor.hostapp.xea20.api.IAccessoryStatusListener {
        /**
         * The proxy writes this token at the head of every call, and enforceInterface checks it
         * before dispatch, so both processes must use exactly the same string or the call is
         * rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.velnenor.hostapp.xea20.api.IAccessoryStatusListener";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly to callers in the same process, so they skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.velnenor.hostapp.xea20.api.IAccessoryStatusListener interface,
         * generating a proxy if needed.
         */
        public static com.velnenor.hostapp.xea20.api.IAccessoryStatusListener asInterface(android.os.IBinder obj) {
            // A null binder gives null. A binder whose local interface is this type is returned
            // unchanged. Any other binder, such as one from another process, is wrapped in a new
            // Proxy on each call.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.velnenor.hostapp.xea20.api.IAccessoryStatusListener))) {
                return ((com.velnenor.hostapp.xea20.api.IAccessoryStatusListener) iin);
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
            // Each known code checks the token, calls the listener method and writes a
            // no-exception header, which is what lets the proxy's readException return normally.
            // Other codes go to Binder's own handling, whose false result makes the proxy try the
            // fallback.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // This only answers which interface the binder implements, so it needs no
                    // token check and no reply header.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onWear: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onWear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUnWear: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onUnWear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwing: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSwing();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNodding: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNodding();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onShortPress: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onShortPress();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.velnenor.hostapp.xea20.api.IAccessoryStatusListener {
            /**
             * Every call from this proxy is sent through this binder, and asBinder hands the same
             * binder back out.
             */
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
            public void onWear() throws android.os.RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call that waits for the remote onTransact. A
                    // false result means the code was not handled there; then a registered
                    // fallback runs locally and reply is never read.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onWear, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onWear();
                        return;
                    }

                    // This rethrows an exception written by the remote side and returns normally
                    // after writeNoException. It is also reached when transact was false and no
                    // fallback is set.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUnWear() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onUnWear, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onUnWear();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSwing() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSwing, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSwing();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNodding() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onNodding, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onNodding();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void onShortPress() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onShortPress, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onShortPress();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by every Proxy of this interface in the process, and only written through
             * setDefaultImpl.
             */
            public static com.velnenor.hostapp.xea20.api.IAccessoryStatusListener sDefaultImpl;
        }
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's index, so onNodding is
         * FIRST_CALL_TRANSACTION + 3. Proxy and Stub must agree on these numbers, so reordering
         * them changes what the other process sees.
         */
        static final int TRANSACTION_onWear = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onUnWear = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSwing = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onNodding = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onShortPress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * Sets the default implementation, only if none is set yet.
         */
        public static boolean setDefaultImpl(com.velnenor.hostapp.xea20.api.IAccessoryStatusListener impl) {
            // The first non-null implementation wins. A null argument, or any call made after one
            // is set, returns false and leaves the stored value unchanged.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Gets the default implementation.
         */
        public static com.velnenor.hostapp.xea20.api.IAccessoryStatusListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Each method throws RemoteException because, when called through a Proxy, the Binder call
     * itself can fail.
     */
    void onWear() throws android.os.RemoteException;

    void onUnWear() throws android.os.RemoteException;

    void onSwing() throws android.os.RemoteException;

    void onNodding() throws android.os.RemoteException;

    void onShortPress() throws android.os.RemoteException;

    /**
     * Every method is empty and asBinder returns null, so this can serve as a do-nothing listener,
     * for example as the fallback passed to setDefaultImpl.
     */
    class Default implements com.velnenor.hostapp.xea20.api.IAccessoryStatusListener {
        @Override
        public void onWear() throws android.os.RemoteException {
        }

        @Override
        public void onUnWear() throws android.os.RemoteException {
        }

        @Override
        public void onSwing() throws android.os.RemoteException {
        }

        @Override
        public void onNodding() throws android.os.RemoteException {
        }

        @Override
        public void onShortPress() throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
