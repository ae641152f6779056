package jp.co.draratro.agent.client;

/**
 * Binder interface of the agent service (SAgentExternalService): listener registration, events and client events.
 * In the form aapt's AIDL compiler generates.
 */
public interface ISAgentService extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements ISAgentService {
        private static final java.lang.String DESCRIPTOR = "jp.co.draratro.agent.client.ISAgentService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a ISAgentService, generating a proxy if needed.
         */
        public static ISAgentService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISAgentService))) {
                return ((ISAgentService) iin);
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
                case TRANSACTION_registerSAgentListener: {
                    data.enforceInterface(DESCRIPTOR);
                    SAgentListener _arg_callback = SAgentListener.Stub.asInterface(data.readStrongBinder());
                    String _arg_deviceID = data.readString();
                    ScoController _arg_scoController = ScoController.Stub.asInterface(data.readStrongBinder());
                    this.registerSAgentListener(_arg_callback, _arg_deviceID, _arg_scoController);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterSAgentListener: {
                    data.enforceInterface(DESCRIPTOR);
                    SAgentListener _arg_callback = SAgentListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterSAgentListener(_arg_callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSAgentEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_type = data.readInt();
                    android.os.Bundle _result = this.getSAgentEvent(_arg_type);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onClientEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg_args = ((0 != data.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(data) : null);
                    this.onClientEvent(_arg_args);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISAgentService {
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
            public void registerSAgentListener(SAgentListener callback, String deviceID, ScoController scoController) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    data.writeString(deviceID);
                    data.writeStrongBinder((((scoController != null)) ? (scoController.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerSAgentListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterSAgentListener(SAgentListener callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterSAgentListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public android.os.Bundle getSAgentEvent(int type) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_getSAgentEvent, data, reply, 0);
                    reply.readException();
                    _result = ((0 != reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void onClientEvent(android.os.Bundle args) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((args != null)) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onClientEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        static final int TRANSACTION_registerSAgentListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterSAgentListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSAgentEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onClientEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    void registerSAgentListener(SAgentListener callback, String deviceID, ScoController scoController) throws android.os.RemoteException;

    void unregisterSAgentListener(SAgentListener callback) throws android.os.RemoteException;

    android.os.Bundle getSAgentEvent(int type) throws android.os.RemoteException;

    void onClientEvent(android.os.Bundle args) throws android.os.RemoteException;
}
