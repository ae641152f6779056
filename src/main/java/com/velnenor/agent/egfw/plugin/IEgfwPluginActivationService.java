/*
 * Defines the callback contract an engine uses to drive a plugin's modules and functions, carried
 * over Android Binder in the same way as IEgfwEngineService. Stub.asInterface returns the local
 * object or a PluginActivationServiceProxy. The proxy writes DESCRIPTOR, the module or function
 * name and, for the three function calls, an optional ExecutionContextParcel, then blocks in
 * transact while Stub.onTransact reads them back in that order and calls the subclass.
 * notifyEngineStopped returns nothing; the other five methods return an ExceptionParcel that may
 * be null, encoded as a presence flag plus the object.
 */
package com.velnenor.agent.egfw.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnenor.agent.egfw.plugin.data.ExceptionParcel;
import com.velnenor.agent.egfw.plugin.data.ExecutionContextParcel;

/**
 * The plugin side implements this through Stub, and IEgfwEngineService.Stub turns the binder
 * passed to activatePlugin back into this interface.
 */
public interface IEgfwPluginActivationService extends IInterface {

  /**
   * The only call with no result; its reply holds just the exception header.
   */
  public abstract void notifyEngineStopped() throws RemoteException;

  public abstract ExceptionParcel initializeModule(String string) throws RemoteException;

  public abstract ExceptionParcel terminateModule(String string) throws RemoteException;

  /**
   * The three function calls share one wire shape: a name, then an int flag, then the
   * ExecutionContextParcel when the flag is nonzero.
   */
  public abstract ExceptionParcel prepareFunction(String string,
      ExecutionContextParcel executionContext) throws RemoteException;
  
  public abstract ExceptionParcel executeFunction(String string,
      ExecutionContextParcel executionContext) throws RemoteException;
  
  public abstract ExceptionParcel cancelFunction(String string,
      ExecutionContextParcel executionContext) throws RemoteException;

  /**
   * Receiving base class; IEgfwPluginActivationServiceStubImpl is a subclass that supplies the six
   * methods.
   */
  public static abstract class Stub extends Binder implements IEgfwPluginActivationService {

    /** Construct the stub and attach it to the interface. */
    public Stub() {
      // Attaching the descriptor lets a caller of asInterface in the same process get this object
      // back instead of a proxy.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IEgfwPluginActivationService interface, generating a proxy if
     * needed.
     */
    public static IEgfwPluginActivationService asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // Returns the local object only for a same-process binder registered under this descriptor;
      // otherwise a proxy wraps the binder.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IEgfwPluginActivationService))) {
        return (IEgfwPluginActivationService) iin;
      }
      return new PluginActivationServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(
        int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // As in the engine stub, each case reads data in the proxy's write order and writes reply in
      // the proxy's read order.
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_notifyEngineStopped:
          // Rejects a transaction whose token does not match DESCRIPTOR before any argument is
          // read.
          data.enforceInterface(DESCRIPTOR);
          this.notifyEngineStopped();
          // Only the exception header is written, so the proxy reads nothing after readException.
          reply.writeNoException();
          return true;
        case TRANSACTION_initializeModule:
          data.enforceInterface(DESCRIPTOR);
          String moduleName = data.readString();
          ExceptionParcel result5 = this.initializeModule(moduleName);
          reply.writeNoException();
          if ((result5 != null)) {
            reply.writeInt(1);
            result5.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        case TRANSACTION_terminateModule:
          data.enforceInterface(DESCRIPTOR);
          String moduleName1 = data.readString();
          ExceptionParcel result6 = this.terminateModule(moduleName1);
          reply.writeNoException();
          if ((result6 != null)) {
            reply.writeInt(1);
            result6.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;

        case TRANSACTION_prepareFunction:
          data.enforceInterface(DESCRIPTOR);
          String functionName5 = data.readString();
          // Reads the presence flag the proxy wrote: nonzero means an ExecutionContextParcel
          // follows and is rebuilt with CREATOR; zero leaves the context null, and the
          // implementation receives that null as is.
          ExecutionContextParcel executionContext5 = data.readInt() != 0 ?
              ExecutionContextParcel.CREATOR.createFromParcel(data) :
              null;
          ExceptionParcel result5_ =
              this.prepareFunction(functionName5, executionContext5);
          reply.writeNoException();
          // Same result encoding as the engine stub: 1 and the parcel with the return-value flag,
          // or 0 alone for null.
          if ((result5_ != null)) {
            reply.writeInt(1);
            result5_.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
          
        case TRANSACTION_executeFunction:
          data.enforceInterface(DESCRIPTOR);
          String functionName8 = data.readString();
          ExecutionContextParcel executionContext8 = data.readInt() != 0 ?
              ExecutionContextParcel.CREATOR.createFromParcel(data) :
              null;
          ExceptionParcel result8_ =
              this.executeFunction(functionName8, executionContext8);
          reply.writeNoException();
          if ((result8_ != null)) {
            reply.writeInt(1);
            result8_.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;

        case TRANSACTION_cancelFunction:
          data.enforceInterface(DESCRIPTOR);
          String functionName9 = data.readString();
          ExecutionContextParcel executionContext9 = data.readInt() != 0 ?
              ExecutionContextParcel.CREATOR.createFromParcel(data) :
              null;
          ExceptionParcel result9 =
              this.cancelFunction(functionName9, executionContext9);
          reply.writeNoException();
          if ((result9 != null)) {
            reply.writeInt(1);
            result9.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
          
        default:
          // Unknown codes go to Binder.onTransact, which handles standard framework codes and
          // returns false otherwise.
          return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Client-side forwarder used when the plugin service lives in another process; each method
     * packs its arguments, waits for the reply and unpacks the optional ExceptionParcel.
     */
    private static class PluginActivationServiceProxy implements
        IEgfwPluginActivationService {
      private IBinder mRemote;

      PluginActivationServiceProxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public void notifyEngineStopped() throws RemoteException {
        // Pooled parcels are recycled in finally even when transact throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Synchronous despite the void result: flag 0 makes the caller wait until the plugin has
          // handled the stop notice, and readException surfaces any failure it reported.
          mRemote.transact(Stub.TRANSACTION_notifyEngineStopped, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public ExceptionParcel initializeModule(String moduleName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(moduleName);
          mRemote.transact(Stub.TRANSACTION_initializeModule, data, reply, 0);
          reply.readException();
          if ((0 != reply.readInt())) {
            result =
                ExceptionParcel.CREATOR
                .createFromParcel(
                    reply);
          } else {
            result = null;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public ExceptionParcel terminateModule(String moduleName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(moduleName);
          mRemote.transact(Stub.TRANSACTION_terminateModule, data, reply, 0);
          reply.readException();
          if ((0 != reply.readInt())) {
            result =
                ExceptionParcel.CREATOR
                .createFromParcel(
                    reply);
          } else {
            result = null;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public ExceptionParcel prepareFunction(String functionName,
          ExecutionContextParcel executionContext)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result7_;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(functionName);
          // Presence flag for the optional context: 1 followed by the flattened context, or 0
          // alone, matching the stub's readInt check.
          if (executionContext != null) {
            data.writeInt(1);
            // Flag 0 marks this as an argument; results are written with flag 1.
            executionContext.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_prepareFunction, data, reply, 0);
          reply.readException();
          if ((0 != reply.readInt())) {
            result7_ =
                ExceptionParcel.CREATOR
                .createFromParcel(
                    reply);
          } else {
            result7_ = null;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result7_;
      }
      
      @Override
      public ExceptionParcel executeFunction(String functionName,
          ExecutionContextParcel executionContext)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result8_;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(functionName);
          if (executionContext != null) {
            data.writeInt(1);
            executionContext.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_executeFunction, data, reply, 0);
          reply.readException();
          if ((0 != reply.readInt())) {
            result8_ =
                ExceptionParcel.CREATOR
                .createFromParcel(
                    reply);
          } else {
            result8_ = null;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result8_;
      }

      @Override
      public ExceptionParcel cancelFunction(String functionName,
          ExecutionContextParcel executionContext) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(functionName);
          if (executionContext != null) {
            data.writeInt(1);
            executionContext.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_cancelFunction, data, reply, 0);
          reply.readException();
          if ((0 != reply.readInt())) {
            result =
                ExceptionParcel.CREATOR
                .createFromParcel(
                    reply);
          } else {
            result = null;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

    }

    /**
     * Interface token checked by enforceInterface on every call except the descriptor query; both
     * processes must use the same string.
     */
    private static final String DESCRIPTOR =
        "com.velnenor.agent.egfw.plugin.IEgfwPluginActivationService";
    /**
     * Codes run from FIRST_CALL_TRANSACTION + 0 to + 5 in declaration order and must agree with
     * the peer process; inserting a method in the middle shifts every later code.
     */
    static final int TRANSACTION_notifyEngineStopped = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_initializeModule = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_terminateModule = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_prepareFunction = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_executeFunction = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_cancelFunction = (IBinder.FIRST_CALL_TRANSACTION + 5);
  }

}
