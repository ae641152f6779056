/*
 * Defines a binder callback contract through which one process pushes JSON-wrapped results,
 * errors, notices and an initialization signal to a client, together with the Stub and Proxy that
 * carry those calls across processes. A caller holding a remote IBinder goes through
 * Stub.asInterface to get a Proxy, and each Proxy method writes the interface token, a presence
 * flag and the parcelable into a Parcel, then transacts with a fixed code. On the receiving side
 * Stub.onTransact matches that code, checks the token, rebuilds the argument through the matching
 * CREATOR and calls the method the implementer supplies. Both sides must share the transaction
 * constants and the argument layout.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Each method may be invoked over binder, so every call can throw RemoteException when the
 * transaction to the other process fails.
 */
public interface IClientManagerServiceCallback extends IInterface {
	/**
	 * Like every parcelable argument below, this can arrive as null: Proxy writes a 0 flag for a
	 * null argument and Stub then passes null to the implementation.
	 */
	public void onClientUpdateInfo(final JsonParcelable responseInfo) throws RemoteException;
	
	public void onError(final SAgentErrorCodeParcelable errorResponseInfo) throws RemoteException;

	public void onServiceNotice(final JsonParcelable notifyInfo) throws RemoteException;

	public void onLanguageSupport(final JsonParcelable updateInfo) throws RemoteException;

    public void onClientAppConfig(final JsonParcelable commandInfo) throws RemoteException;

    public void onServiceStatus(final JsonParcelable eventInfo) throws RemoteException;

    public void onCurrentTime(final JsonParcelable actionInfo) throws RemoteException;

    /**
     * Client initialization is completed.
     */
    public void onInitializeCompleted() throws RemoteException;
	
    /**
     * Receiving side: an implementation extends Stub, fills in the callback methods and hands the
     * Stub itself, which is a Binder, to the other process, where incoming transactions are
     * dispatched through onTransact.
     */
    public abstract static class Stub extends android.os.Binder implements IClientManagerServiceCallback {
        /**
         * Interface token written first into every request and checked by enforceInterface; Proxy
         * and Stub must use the identical string or the call is refused.
         */
        private static final java.lang.String DESCRIPTOR = "com.draratro.csx.sagent.client.aidl.IClientManagerServiceCallback";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on this binder returns
            // it and asInterface skips the proxy for same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IClientManagerServiceCallback interface, generating a proxy if needed.
         */
        public static IClientManagerServiceCallback asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a proxy, so callers must check the
            // result.
            if ((obj == null)) {
                return null;
            }
            // If the binder lives in this process and was attached under DESCRIPTOR, the Stub
            // itself is returned and calls run as plain method calls with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IClientManagerServiceCallback))) {
                return ((IClientManagerServiceCallback)iin);
            }
            // Any other binder is wrapped in a Proxy that marshals each call into a transaction.
            return new IClientManagerServiceCallback.Stub.Proxy(obj);
        }
        
        @Override
        public android.os.IBinder asBinder() {
            // The Stub is its own binder, which is what gets sent across so the remote side can
            // call back into it.
            return this;
        }
        
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code)
            {
            // Answers the framework's descriptor query with the interface name; no token check is
            // made for this code.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onInitializeCompleted:
            {
                data.enforceInterface(DESCRIPTOR);
                // No argument is read for this code, because Proxy writes only the interface
                // token.
                this.onInitializeCompleted();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onError:
            {
                data.enforceInterface(DESCRIPTOR);
                SAgentErrorCodeParcelable errorResponseInfo;
                // The leading int is the presence flag from Proxy: nonzero means the parcelable
                // follows and is rebuilt by its CREATOR, while 0 means the caller passed null and
                // nothing more was written.
                if ((0 != data.readInt())) {
                    errorResponseInfo = com.draratro.csx.sagent.client.aidl.SAgentErrorCodeParcelable.CREATOR.createFromParcel(data);
                }
                else {
                    errorResponseInfo = null;
                }
                this.onError(errorResponseInfo);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onClientUpdateInfo:
            {
                data.enforceInterface(DESCRIPTOR);
                JsonParcelable responseInfo;
                if ((0 != data.readInt())) {
                    // Even if the sender passed a subclass such as EventParcelable, it is rebuilt
                    // through JsonParcelable.CREATOR, so the implementation receives a plain
                    // JsonParcelable carrying the same class name and JSON text.
                    responseInfo = com.draratro.csx.sagent.client.aidl.JsonParcelable.CREATOR.createFromParcel(data);
                }
                else {
                    responseInfo = null;
                }
                this.onClientUpdateInfo(responseInfo);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onServiceNotice:
            {
                data.enforceInterface(DESCRIPTOR);
                JsonParcelable notifyInfo;
                if ((0 != data.readInt())) {
                    notifyInfo = com.draratro.csx.sagent.client.aidl.JsonParcelable.CREATOR.createFromParcel(data);
                }
                else {
                    notifyInfo = null;
                }
                this.onServiceNotice(notifyInfo);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onLanguageSupport:
            {
                data.enforceInterface(DESCRIPTOR);
                JsonParcelable updateInfo;
                if ((0 != data.readInt())) {
                    updateInfo = com.draratro.csx.sagent.client.aidl.JsonParcelable.CREATOR.createFromParcel(data);
                }
                else {
                    updateInfo = null;
                }
                this.onLanguageSupport(updateInfo);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onClientAppConfig:
            {
                data.enforceInterface(DESCRIPTOR);
                JsonParcelable commandInfo;
                if ((0 != data.readInt())) {
                    commandInfo = com.draratro.csx.sagent.client.aidl.JsonParcelable.CREATOR.createFromParcel(data);
                }
                else {
                    commandInfo = null;
                }
                this.onClientAppConfig(commandInfo);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onServiceStatus:
            {
                data.enforceInterface(DESCRIPTOR);
                JsonParcelable eventInfo;
                if ((0 != data.readInt())) {
                    eventInfo = com.draratro.csx.sagent.client.aidl.JsonParcelable.CREATOR.createFromParcel(data);
                }
                else {
                    eventInfo = null;
                }
                this.onServiceStatus(eventInfo);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCurrentTime:
            {
                data.enforceInterface(DESCRIPTOR);
                JsonParcelable actionInfo;
                if ((0 != data.readInt())) {
                    actionInfo = com.draratro.csx.sagent.client.aidl.JsonParcelable.CREATOR.createFromParcel(data);
                }
                else {
                    actionInfo = null;
                }
                this.onCurrentTime(actionInfo);
                reply.writeNoException();
                return true;
            }
            }
            // Codes not listed above are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IClientManagerServiceCallback {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so passing the proxy on hands
                // over the original remote object.
                return mRemote;
            }
            @Override
            public void onClientUpdateInfo(final JsonParcelable responseInfo) throws android.os.RemoteException {
                // Both parcels come from the framework pool and are recycled in the finally block
                // even when transact or readException throws; neither may be touched after that.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((responseInfo != null)) {
                        // Flag 1 tells Stub that the parcelable follows, so it must be written
                        // before the parcelable itself.
                        _data.writeInt(1);
                        // A JsonParcelable writes its class name and JSON text as two strings
                        // here, ignoring the flags value.
                        responseInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call that returns only after the remote
                    // onTransact has finished and filled _reply.
                    mRemote.transact(Stub.TRANSACTION_onClientUpdateInfo, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side recorded in the reply;
                    // on success it only consumes the header written by writeNoException.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }			
            
            @Override
            public void onError(final SAgentErrorCodeParcelable errorResponseInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((errorResponseInfo != null)) {
                        _data.writeInt(1);
                        errorResponseInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceNotice(final JsonParcelable notifyInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((notifyInfo != null)) {
                        _data.writeInt(1);
                        notifyInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onServiceNotice, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLanguageSupport(final JsonParcelable updateInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((updateInfo != null)) {
                        _data.writeInt(1);
                        updateInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onLanguageSupport, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onClientAppConfig(final JsonParcelable commandInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((commandInfo != null)) {
                        _data.writeInt(1);
                        commandInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onClientAppConfig, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceStatus(final JsonParcelable eventInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((eventInfo != null)) {
                        _data.writeInt(1);
                        eventInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onServiceStatus, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCurrentTime(final JsonParcelable actionInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((actionInfo != null)) {
                        _data.writeInt(1);
                        actionInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onCurrentTime, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Client initialization is completed.
             */
            @Override
            public void onInitializeCompleted() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, matching the case in onTransact that reads
                    // no argument.
                    mRemote.transact(Stub.TRANSACTION_onInitializeCompleted, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, numbered independently of the order in
         * which the methods are declared; every process using this interface must be built with
         * the same values, or a call lands on the wrong method.
         */
        static final int TRANSACTION_onInitializeCompleted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        
        static final int TRANSACTION_onClientUpdateInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        
        static final int TRANSACTION_onServiceNotice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        
        static final int TRANSACTION_onLanguageSupport = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        
        static final int TRANSACTION_onClientAppConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        
        static final int TRANSACTION_onServiceStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        
        /**
         * The highest offset in use is 7, so a new method needs a fresh offset to keep the
         * existing codes unchanged.
         */
        static final int TRANSACTION_onCurrentTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    }
}
