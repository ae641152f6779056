package com.draratro.csx.sagent.client.aidl;

/**
 * Binder interface of the client manager service (SAgentClientService), in the form the AIDL
 * tool generates. Clients bind it with the action {@code com.draratro.csx.sagent.client.aidl.IClientManagerService}.
 * Every call answers with an {@link SAgentErrorCodeParcelable}; out parameters are filled by the service.
 */
public interface IClientManagerService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.draratro.csx.sagent.client.aidl.IClientManagerService {
        private static final java.lang.String DESCRIPTOR = "com.draratro.csx.sagent.client.aidl.IClientManagerService";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IClientManagerService interface, generating a proxy if needed.
         */
        public static com.draratro.csx.sagent.client.aidl.IClientManagerService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.draratro.csx.sagent.client.aidl.IClientManagerService))) {
                return ((com.draratro.csx.sagent.client.aidl.IClientManagerService) iin);
            }
            return new com.draratro.csx.sagent.client.aidl.IClientManagerService.Stub.Proxy(obj);
        }
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getComponentConfig: {
                data.enforceInterface(DESCRIPTOR);
                ComponentConfigParcelable _arg0 = new ComponentConfigParcelable();
                SAgentErrorCodeParcelable _result = this.getComponentConfig(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                if ((_arg0 != null)) {
                    reply.writeInt(1);
                    _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_attach3: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                android.os.IBinder _arg1 = data.readStrongBinder();
                IClientManagerServiceCallback _arg2 = IClientManagerServiceCallback.Stub.asInterface(data.readStrongBinder());
                SAgentErrorCodeParcelable _result = this.attach3(_arg0, _arg1, _arg2);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_isInitialized2: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                BooleanParcelable _arg1 = new BooleanParcelable();
                SAgentErrorCodeParcelable _result = this.isInitialized2(_arg0, _arg1);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                if ((_arg1 != null)) {
                    reply.writeInt(1);
                    _arg1.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_logMessage: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                JsonParcelable _arg1;
                if ((0 != data.readInt())) {
                    _arg1 = JsonParcelable.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                SAgentErrorCodeParcelable _result = this.logMessage(_arg0, _arg1);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_initialize2: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                ServiceInitParmParcelable _arg1;
                if ((0 != data.readInt())) {
                    _arg1 = ServiceInitParmParcelable.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                SAgentErrorCodeParcelable _result = this.initialize2(_arg0, _arg1);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getUserId: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                StringParcelable _arg1 = new StringParcelable();
                SAgentErrorCodeParcelable _result = this.getUserId(_arg0, _arg1);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                if ((_arg1 != null)) {
                    reply.writeInt(1);
                    _arg1.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setPrefIntValue2: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                java.lang.String _arg1 = data.readString();
                java.lang.String _arg2 = data.readString();
                int _arg3 = data.readInt();
                SAgentErrorCodeParcelable _result = this.setPrefIntValue2(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getPrefBooleanValue: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                java.lang.String _arg1 = data.readString();
                java.lang.String _arg2 = data.readString();
                BooleanParcelable _arg3 = new BooleanParcelable();
                SAgentErrorCodeParcelable _result = this.getPrefBooleanValue(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                if ((_arg3 != null)) {
                    reply.writeInt(1);
                    _arg3.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getPrefIntValue: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                java.lang.String _arg1 = data.readString();
                java.lang.String _arg2 = data.readString();
                IntParcelable _arg3 = new IntParcelable();
                SAgentErrorCodeParcelable _result = this.getPrefIntValue(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                if ((_arg3 != null)) {
                    reply.writeInt(1);
                    _arg3.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getPrefStringValue: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                java.lang.String _arg1 = data.readString();
                java.lang.String _arg2 = data.readString();
                StringParcelable _arg3 = new StringParcelable();
                SAgentErrorCodeParcelable _result = this.getPrefStringValue(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                if ((_arg3 != null)) {
                    reply.writeInt(1);
                    _arg3.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setPrefStringValue2: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                java.lang.String _arg1 = data.readString();
                java.lang.String _arg2 = data.readString();
                java.lang.String _arg3 = data.readString();
                SAgentErrorCodeParcelable _result = this.setPrefStringValue2(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setPrefBooleanValue2: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                java.lang.String _arg1 = data.readString();
                java.lang.String _arg2 = data.readString();
                boolean _arg3 = (0 != data.readInt());
                SAgentErrorCodeParcelable _result = this.setPrefBooleanValue2(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_detach2: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                SAgentErrorCodeParcelable _result = this.detach2(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_terminate2: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                SAgentErrorCodeParcelable _result = this.terminate2(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_requestClientUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                SAgentErrorCodeParcelable _result = this.requestClientUpdate(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_requestServiceNotice: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                SAgentErrorCodeParcelable _result = this.requestServiceNotice(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_requestClientAppConfig: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                SAgentErrorCodeParcelable _result = this.requestClientAppConfig(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_requestCurrentTime: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                SAgentErrorCodeParcelable _result = this.requestCurrentTime(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.draratro.csx.sagent.client.aidl.IClientManagerService {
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
            public SAgentErrorCodeParcelable getComponentConfig(ComponentConfigParcelable componentConfig) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getComponentConfig, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    if ((0 != _reply.readInt())) {
                        componentConfig.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable attach3(String sessionName, android.os.IBinder token, IClientManagerServiceCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    _data.writeStrongBinder(token);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_attach3, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable isInitialized2(String sessionName, BooleanParcelable isInitialized) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    mRemote.transact(Stub.TRANSACTION_isInitialized2, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    if ((0 != _reply.readInt())) {
                        isInitialized.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable logMessage(String sessionName, JsonParcelable clientLoggingLog) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    if ((clientLoggingLog != null)) {
                        _data.writeInt(1);
                        clientLoggingLog.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_logMessage, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable initialize2(String sessionName, ServiceInitParmParcelable parm) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    if ((parm != null)) {
                        _data.writeInt(1);
                        parm.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_initialize2, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getUserId(String sessionName, StringParcelable userIdParcelable) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    mRemote.transact(Stub.TRANSACTION_getUserId, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    if ((0 != _reply.readInt())) {
                        userIdParcelable.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable setPrefIntValue2(String sessionName, String preferenceName, String key, int value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_setPrefIntValue2, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getPrefBooleanValue(String sessionName, String preferenceName, String key, BooleanParcelable result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getPrefBooleanValue, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    if ((0 != _reply.readInt())) {
                        result.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getPrefIntValue(String sessionName, String preferenceName, String key, IntParcelable result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getPrefIntValue, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    if ((0 != _reply.readInt())) {
                        result.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getPrefStringValue(String sessionName, String preferenceName, String key, StringParcelable result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getPrefStringValue, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    if ((0 != _reply.readInt())) {
                        result.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable setPrefStringValue2(String sessionName, String preferenceName, String key, String value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_setPrefStringValue2, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable setPrefBooleanValue2(String sessionName, String preferenceName, String key, boolean value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    _data.writeInt(((value) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setPrefBooleanValue2, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable detach2(String sessionName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    mRemote.transact(Stub.TRANSACTION_detach2, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable terminate2(String sessionName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    mRemote.transact(Stub.TRANSACTION_terminate2, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable requestClientUpdate(String sessionName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    mRemote.transact(Stub.TRANSACTION_requestClientUpdate, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable requestServiceNotice(String sessionName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    mRemote.transact(Stub.TRANSACTION_requestServiceNotice, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable requestClientAppConfig(String sessionName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    mRemote.transact(Stub.TRANSACTION_requestClientAppConfig, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable requestCurrentTime(String sessionName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionName);
                    mRemote.transact(Stub.TRANSACTION_requestCurrentTime, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        static final int TRANSACTION_getComponentConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_attach3 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isInitialized2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_logMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_initialize2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getUserId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setPrefIntValue2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getPrefBooleanValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getPrefIntValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getPrefStringValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setPrefStringValue2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setPrefBooleanValue2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_detach2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_terminate2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_requestClientUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_requestServiceNotice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_requestClientAppConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_requestCurrentTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    }

    public SAgentErrorCodeParcelable getComponentConfig(ComponentConfigParcelable componentConfig) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable attach3(String sessionName, android.os.IBinder token, IClientManagerServiceCallback callback) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable isInitialized2(String sessionName, BooleanParcelable isInitialized) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable logMessage(String sessionName, JsonParcelable clientLoggingLog) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable initialize2(String sessionName, ServiceInitParmParcelable parm) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable getUserId(String sessionName, StringParcelable userIdParcelable) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable setPrefIntValue2(String sessionName, String preferenceName, String key, int value) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable getPrefBooleanValue(String sessionName, String preferenceName, String key, BooleanParcelable result) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable getPrefIntValue(String sessionName, String preferenceName, String key, IntParcelable result) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable getPrefStringValue(String sessionName, String preferenceName, String key, StringParcelable result) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable setPrefStringValue2(String sessionName, String preferenceName, String key, String value) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable setPrefBooleanValue2(String sessionName, String preferenceName, String key, boolean value) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable detach2(String sessionName) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable terminate2(String sessionName) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable requestClientUpdate(String sessionName) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable requestServiceNotice(String sessionName) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable requestClientAppConfig(String sessionName) throws android.os.RemoteException;

    public SAgentErrorCodeParcelable requestCurrentTime(String sessionName) throws android.os.RemoteException;
}
