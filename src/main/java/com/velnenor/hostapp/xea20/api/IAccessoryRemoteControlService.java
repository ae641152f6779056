package com.velnenor.hostapp.xea20.api;

/**
 * Binder API of the accessory remote control for a companion voice assistant app: the API version,
 * the wearing state, whether the caller is the assigned assistant, accessory control and head
 * gesture detection sessions, and the status and assistant-settings listeners. Each method is a
 * binder transaction whose code is its position in the list below.
 */
public interface IAccessoryRemoteControlService extends android.os.IInterface {
    /**
     * Default implementation for IAccessoryRemoteControlService.
     */
    class Default implements IAccessoryRemoteControlService {
        @Override
        public java.lang.String getApiVersion() throws android.os.RemoteException {
            return null;
        }

        @Override
        public boolean isAccessoryWearing() throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean isAssistantSettingActive() throws android.os.RemoteException {
            return false;
        }

        @Override
        public void registerAccessoryStatusListener(com.velnenor.hostapp.xea20.api.IAccessoryStatusListener listener) throws android.os.RemoteException {
        }

        @Override
        public void registerAssistantSettingsListener(com.velnenor.hostapp.xea20.api.IAssistantSettingsListener listener) throws android.os.RemoteException {
        }

        @Override
        public boolean startAccessoryControl(android.os.IBinder token) throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean startGestureDetection() throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean stopAccessoryControl() throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean stopGestureDetection() throws android.os.RemoteException {
            return false;
        }

        @Override
        public void unregisterAccessoryStatusListener(com.velnenor.hostapp.xea20.api.IAccessoryStatusListener listener) throws android.os.RemoteException {
        }

        @Override
        public void unregisterAssistantSettingsListener(com.velnenor.hostapp.xea20.api.IAssistantSettingsListener listener) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IAccessoryRemoteControlService {
        private static final java.lang.String DESCRIPTOR = "com.velnenor.hostapp.xea20.api.IAccessoryRemoteControlService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.velnenor.hostapp.xea20.api.IAccessoryRemoteControlService interface,
         * generating a proxy if needed.
         */
        public static IAccessoryRemoteControlService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAccessoryRemoteControlService))) {
                return ((IAccessoryRemoteControlService) iin);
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
                case TRANSACTION_getApiVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getApiVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isAccessoryWearing: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAccessoryWearing();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isAssistantSettingActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAssistantSettingActive();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerAccessoryStatusListener: {
                    data.enforceInterface(DESCRIPTOR);
                    com.velnenor.hostapp.xea20.api.IAccessoryStatusListener _arg0;
                    _arg0 = com.velnenor.hostapp.xea20.api.IAccessoryStatusListener.Stub.asInterface(data.readStrongBinder());
                    this.registerAccessoryStatusListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerAssistantSettingsListener: {
                    data.enforceInterface(DESCRIPTOR);
                    com.velnenor.hostapp.xea20.api.IAssistantSettingsListener _arg0;
                    _arg0 = com.velnenor.hostapp.xea20.api.IAssistantSettingsListener.Stub.asInterface(data.readStrongBinder());
                    this.registerAssistantSettingsListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startAccessoryControl: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.IBinder _arg0;
                    _arg0 = data.readStrongBinder();
                    boolean _result = this.startAccessoryControl(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_startGestureDetection: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.startGestureDetection();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_stopAccessoryControl: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.stopAccessoryControl();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_stopGestureDetection: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.stopGestureDetection();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterAccessoryStatusListener: {
                    data.enforceInterface(DESCRIPTOR);
                    com.velnenor.hostapp.xea20.api.IAccessoryStatusListener _arg0;
                    _arg0 = com.velnenor.hostapp.xea20.api.IAccessoryStatusListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterAccessoryStatusListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterAssistantSettingsListener: {
                    data.enforceInterface(DESCRIPTOR);
                    com.velnenor.hostapp.xea20.api.IAssistantSettingsListener _arg0;
                    _arg0 = com.velnenor.hostapp.xea20.api.IAssistantSettingsListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterAssistantSettingsListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAccessoryRemoteControlService {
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
            public java.lang.String getApiVersion() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getApiVersion, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getApiVersion();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isAccessoryWearing() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isAccessoryWearing, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isAccessoryWearing();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isAssistantSettingActive() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isAssistantSettingActive, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isAssistantSettingActive();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void registerAccessoryStatusListener(com.velnenor.hostapp.xea20.api.IAccessoryStatusListener listener) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(((((listener != null)) ? (listener.asBinder()) : (null))));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerAccessoryStatusListener, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerAccessoryStatusListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerAssistantSettingsListener(com.velnenor.hostapp.xea20.api.IAssistantSettingsListener listener) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(((((listener != null)) ? (listener.asBinder()) : (null))));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerAssistantSettingsListener, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerAssistantSettingsListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean startAccessoryControl(android.os.IBinder token) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startAccessoryControl, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().startAccessoryControl(token);
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean startGestureDetection() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startGestureDetection, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().startGestureDetection();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean stopAccessoryControl() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stopAccessoryControl, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().stopAccessoryControl();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean stopGestureDetection() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stopGestureDetection, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().stopGestureDetection();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void unregisterAccessoryStatusListener(com.velnenor.hostapp.xea20.api.IAccessoryStatusListener listener) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(((((listener != null)) ? (listener.asBinder()) : (null))));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterAccessoryStatusListener, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterAccessoryStatusListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterAssistantSettingsListener(com.velnenor.hostapp.xea20.api.IAssistantSettingsListener listener) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(((((listener != null)) ? (listener.asBinder()) : (null))));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterAssistantSettingsListener, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterAssistantSettingsListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static IAccessoryRemoteControlService sDefaultImpl;
        }

        static final int TRANSACTION_getApiVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isAccessoryWearing = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isAssistantSettingActive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerAccessoryStatusListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerAssistantSettingsListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_startAccessoryControl = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_startGestureDetection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_stopAccessoryControl = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_stopGestureDetection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_unregisterAccessoryStatusListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_unregisterAssistantSettingsListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);

        /**
         * Sets the default implementation, only if none is set yet.
         */
        public static boolean setDefaultImpl(IAccessoryRemoteControlService impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Gets the default implementation.
         */
        public static IAccessoryRemoteControlService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Returns the version of this API.
     */
    java.lang.String getApiVersion() throws android.os.RemoteException;

    /**
     * Returns whether the accessory is worn.
     */
    boolean isAccessoryWearing() throws android.os.RemoteException;

    /**
     * Returns whether the calling app is the assistant assigned to the accessory key.
     */
    boolean isAssistantSettingActive() throws android.os.RemoteException;

    /**
     * Registers a listener of wearing, gesture and key events.
     */
    void registerAccessoryStatusListener(com.velnenor.hostapp.xea20.api.IAccessoryStatusListener listener) throws android.os.RemoteException;

    /**
     * Registers a listener of changes of the assigned assistant.
     */
    void registerAssistantSettingsListener(com.velnenor.hostapp.xea20.api.IAssistantSettingsListener listener) throws android.os.RemoteException;

    /**
     * Starts controlling the accessory; control ends when the token's process dies.
     */
    boolean startAccessoryControl(android.os.IBinder token) throws android.os.RemoteException;

    /**
     * Starts head gesture detection inside a control session.
     */
    boolean startGestureDetection() throws android.os.RemoteException;

    /**
     * Stops controlling the accessory.
     */
    boolean stopAccessoryControl() throws android.os.RemoteException;

    /**
     * Stops head gesture detection.
     */
    boolean stopGestureDetection() throws android.os.RemoteException;

    /**
     * Unregisters a listener of wearing, gesture and key events.
     */
    void unregisterAccessoryStatusListener(com.velnenor.hostapp.xea20.api.IAccessoryStatusListener listener) throws android.os.RemoteException;

    /**
     * Unregisters a listener of changes of the assigned assistant.
     */
    void unregisterAssistantSettingsListener(com.velnenor.hostapp.xea20.api.IAssistantSettingsListener listener) throws android.os.RemoteException;
}
