/*
 * Defines the call contract between a client and an engine that may run in another process, and
 * carries each call over Android Binder. A caller gets an IEgfwEngineService from
 * Stub.asInterface, which returns either the local object or an EngineServiceProxy. The proxy
 * flattens arguments into a Parcel, tags it with DESCRIPTOR and a TRANSACTION_ code, and blocks in
 * transact while the remote Stub.onTransact reads the same fields in the same order, runs the
 * method and writes the result. Every method answers with an ExceptionParcel that may be null,
 * sent as a presence flag followed by the object. activatePlugin also passes an
 * IEgfwPluginActivationService binder so the engine side can call back into the plugin.
 */
package com.velnenor.agent.egfw.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnenor.agent.egfw.plugin.data.ExceptionParcel;
import com.velnenor.agent.egfw.plugin.data.TextSourceParcel;

import java.util.Map;

/**
 * Through the proxy each method is a blocking cross-process call, so RemoteException can come from
 * the transport itself, and a null ExceptionParcel is a valid answer that crosses the boundary as
 * a single zero flag.
 */
public interface IEgfwEngineService extends IInterface {

  public abstract ExceptionParcel start() throws RemoteException;

  public abstract ExceptionParcel stop() throws RemoteException;

  public abstract ExceptionParcel activatePlugin(
      IEgfwPluginActivationService pluginService, String pluginName) throws RemoteException;

  /**
   * The array travels as a typed array: a null array arrives as null, and each element carries its
   * own null marker.
   */
  public abstract ExceptionParcel loadDsls(TextSourceParcel[] script) throws RemoteException;

  /**
   * config is a raw Map sent with Parcel.writeMap, so its keys and values must be types Parcel can
   * write; the receiving side rebuilds it as a HashMap.
   */
  public abstract ExceptionParcel fireEvent(String pluginName, String moduleName,
      String functionName, String eventName, Map config) throws RemoteException;

  public abstract ExceptionParcel onComplete(String pluginName, String moduleName,
      String functionName) throws RemoteException;

  public abstract ExceptionParcel onError(String pluginName, String moduleName,
      String functionName, String errorMessage) throws RemoteException;

  public abstract ExceptionParcel onCancel(String pluginName, String moduleName,
      String functionName) throws RemoteException;
  
  /**
   * Receiving base class: a subclass supplies the eight interface methods, and this class turns
   * incoming Binder transactions into calls on them.
   */
  public static abstract class Stub extends Binder implements IEgfwEngineService {

    /** Construct the stub and attach it to the interface. */
    public Stub() {
      // Registering the descriptor lets queryLocalInterface find this object, which is how
      // asInterface skips the proxy for callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IEgfwEngineService interface, generating a proxy if
     * needed.
     */
    public static IEgfwEngineService asInterface(IBinder obj) {
      // A null binder yields null rather than a proxy around nothing, so callers must check the
      // result.
      if ((obj == null)) {
        return null;
      }
      // queryLocalInterface returns the object attached in the constructor only when the binder
      // lives in this process under the same descriptor; otherwise it is null and a proxy wraps
      // the binder.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IEgfwEngineService))) {
        return (IEgfwEngineService) iin;
      }
      return new EngineServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
      // The stub is its own binder, so handing it to another process exposes this very object.
      return this;
    }

    @Override
    public boolean onTransact(
        int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Each case must read the data Parcel in exactly the order the matching proxy method writes
      // it, and write the reply in the order the proxy reads it; a mismatch misparses every later
      // field without any error.
      switch (code) {
        // Answers the framework's descriptor query; no interface token is checked for this code.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_start:
          // enforceInterface checks the token written by writeInterfaceToken and throws
          // SecurityException when it names another interface, so a call meant for a different
          // service never reaches these methods.
          data.enforceInterface(DESCRIPTOR);
          ExceptionParcel result = this.start();
          // The no-exception header must come before the result because the proxy's readException
          // consumes it first.
          reply.writeNoException();
          // Result encoding shared by every case: int 1 and then the parcel written with flag 1 (a
          // return value), or int 0 alone for null, which the proxy turns back into null.
          if ((result != null)) {
            reply.writeInt(1);
            result.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        case TRANSACTION_stop:
          data.enforceInterface(DESCRIPTOR);
          ExceptionParcel result2 = this.stop();
          reply.writeNoException();
          if ((result2 != null)) {
            reply.writeInt(1);
            result2.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        case TRANSACTION_activatePlugin:
          data.enforceInterface(DESCRIPTOR);

          // The strong binder becomes a plugin service again: the plugin's own object if it lives
          // in this process, a proxy otherwise, or null when the caller sent no service.
          IEgfwPluginActivationService pluginService =
              IEgfwPluginActivationService.Stub
              .asInterface(data.readStrongBinder());
          String name = data.readString();

          ExceptionParcel result3 = this.activatePlugin(pluginService, name);
          reply.writeNoException();
          if ((result3 != null)) {
            reply.writeInt(1);
            result3.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        case TRANSACTION_loadDsls:
          data.enforceInterface(DESCRIPTOR);
          // createTypedArray rebuilds each element through CREATOR and returns null when the proxy
          // wrote a null array.
          TextSourceParcel[] script = data.createTypedArray(TextSourceParcel.CREATOR);
          ExceptionParcel result4 = this.loadDsls(script);
          reply.writeNoException();
          if ((result4 != null)) {
            reply.writeInt(1);
            result4.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        case TRANSACTION_fireEvent:
          data.enforceInterface(DESCRIPTOR);
          String pluginName = data.readString();
          String moduleName = data.readString();
          String functionName = data.readString();
          String eventName = data.readString();
          // The stub's class loader resolves any Parcelable or Serializable values stored in the
          // map.
          Map config = data.readHashMap(getClass().getClassLoader());
          ExceptionParcel result5 = this.fireEvent(pluginName, moduleName, functionName,
              eventName, config);
          reply.writeNoException();
          if ((result5 != null)) {
            reply.writeInt(1);
            result5.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;

        case TRANSACTION_onComplete:
          data.enforceInterface(DESCRIPTOR);
          String pluginName2 = data.readString();
          String moduleName2 = data.readString();
          String functionName2 = data.readString();
          ExceptionParcel result6 = this.onComplete(pluginName2, moduleName2, functionName2);
          reply.writeNoException();
          if ((result6 != null)) {
            reply.writeInt(1);
            result6.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;

        case TRANSACTION_onError:
          data.enforceInterface(DESCRIPTOR);
          String pluginName3 = data.readString();
          String moduleName3 = data.readString();
          String functionName3 = data.readString();
          String message = data.readString();
          ExceptionParcel result7 = this.onError(pluginName3, moduleName3, functionName3, message);
          reply.writeNoException();
          if ((result7 != null)) {
            reply.writeInt(1);
            result7.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;

        case TRANSACTION_onCancel:
          data.enforceInterface(DESCRIPTOR);
          String pluginName4 = data.readString();
          String moduleName4 = data.readString();
          String functionName4 = data.readString();
          ExceptionParcel result8 = this.onCancel(pluginName4, moduleName4, functionName4);
          reply.writeNoException();
          if ((result8 != null)) {
            reply.writeInt(1);
            result8.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        // Unknown codes fall through to Binder.onTransact, which handles the framework's standard
        // codes and returns false for the rest.
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Client-side forwarder that sends every call through mRemote and never runs engine code
     * itself.
     */
    private static class EngineServiceProxy implements IEgfwEngineService {
      /**
       * The remote binder, fixed at construction; asBinder returns it so the proxy can be passed
       * on to other processes.
       */
      private IBinder mRemote;

      EngineServiceProxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public ExceptionParcel start() throws RemoteException {
        // Parcels come from a shared pool and go back in the finally block even when transact or
        // readException throws; touching them after recycle would corrupt other calls.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Flag 0 makes the call synchronous, so this thread waits until the stub has written its
          // reply.
          mRemote.transact(Stub.TRANSACTION_start, data, reply, 0);
          // readException rethrows any exception the remote side recorded in the reply header
          // before the result is read.
          reply.readException();
          // Mirrors the stub's presence flag: nonzero means an ExceptionParcel follows, zero means
          // the remote method returned null.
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
      public ExceptionParcel stop() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_stop, data, reply, 0);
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
      public ExceptionParcel activatePlugin(IEgfwPluginActivationService pluginService,
          String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // A null pluginService is written as a null binder, so the stub hands null to
          // activatePlugin.
          data.writeStrongBinder((pluginService != null ?
              pluginService.asBinder() : null));
          data.writeString(name);
          mRemote.transact(Stub.TRANSACTION_activatePlugin, data, reply, 0);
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
      public ExceptionParcel loadDsls(TextSourceParcel[] script) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Flag 0 marks the elements as arguments rather than return values.
          data.writeTypedArray(script, 0);

          mRemote.transact(Stub.TRANSACTION_loadDsls, data, reply, 0);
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
      public ExceptionParcel fireEvent(String pluginName, String moduleName,
          String functionName, String eventName, Map config) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pluginName);
          data.writeString(moduleName);
          data.writeString(functionName);
          data.writeString(eventName);
          // writeMap must stay after the four strings because the stub reads the map last.
          data.writeMap(config);

          mRemote.transact(Stub.TRANSACTION_fireEvent, data, reply, 0);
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
      public ExceptionParcel onComplete(String pluginName,
          String moduleName, String functionName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pluginName);
          data.writeString(moduleName);
          data.writeString(functionName);
          mRemote.transact(Stub.TRANSACTION_onComplete, data, reply, 0);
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
      public ExceptionParcel onError(String pluginName,
          String moduleName, String functionName, String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pluginName);
          data.writeString(moduleName);
          data.writeString(functionName);
          data.writeString(message);
          mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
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
      public ExceptionParcel onCancel(String pluginName,
          String moduleName, String functionName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ExceptionParcel result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pluginName);
          data.writeString(moduleName);
          data.writeString(functionName);
          mRemote.transact(Stub.TRANSACTION_onCancel, data, reply, 0);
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
     * Interface token used by both sides; a peer built with a different value has every call
     * rejected by enforceInterface.
     */
    private static final String DESCRIPTOR =
        "com.velnenor.agent.egfw.plugin.IEgfwEngineService";
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION and must match in both processes; reordering
     * or inserting a method shifts the codes and routes calls to the wrong case.
     */
    static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_activatePlugin = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_loadDsls = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_fireEvent = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 7);
  }

}
