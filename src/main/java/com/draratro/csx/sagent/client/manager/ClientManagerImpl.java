/*
 * Client side of a bound Android service. attach stores the session, config id and listener, then
 * binds to a service in this app's own package, found by the IClientManagerService interface name.
 * When the binder arrives, onServiceConnected registers this object through attach3 and tells the
 * listener onAttached or onError. The request methods need that binder and turn a RemoteException
 * into SAgentException. All except initialize also do this for a null or non-NO_ERROR status.
 * Service callbacks unwrap JsonParcelable payloads by cast and relay them to the listener through
 * callbackDispatcher. The order is attach, onAttached, initialize, onInitializeCompleted, then the
 * other requests.
 */
package com.draratro.csx.sagent.client.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.csx.sagent.client.aidl.AvailableSpeechRecognizerEngineParcelable;
import com.draratro.csx.sagent.client.aidl.ClientAppInfoParcelable;
import com.draratro.csx.sagent.client.aidl.ComponentConfigParcelable;
import com.draratro.csx.sagent.client.aidl.IClientManagerService;
import com.draratro.csx.sagent.client.aidl.IClientManagerServiceCallback;
import com.draratro.csx.sagent.client.aidl.JsonParcelable;
import com.draratro.csx.sagent.client.aidl.SAgentErrorCodeParcelable;
import com.draratro.csx.sagent.client.aidl.ServiceInitParmParcelable;
import com.draratro.csx.sagent.common.util.DebugTraces;
import com.draratro.csx.sagent.common.util.SyncPostHandler;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extending the AIDL callback stub lets this same object be handed to the service in attach3. Its
 * on* methods are therefore invoked by the service, possibly on Binder threads rather than on the
 * caller's thread.
 */
public final class ClientManagerImpl extends IClientManagerServiceCallback.Stub implements
    ClientManager {

    // --- static constants --------------------------------------------------

    private static final Logger LOGGER = LoggerFactory
        .getLogger(ClientManagerImpl.class.getSimpleName());

    // --- member variables --------------------------------------------------

	private final Context mContext;
    /**
     * This is null until onServiceConnected assigns it, and ensureConnected and logging test it to
     * decide whether the service is bound. Nothing resets it, not even onServiceDisconnected.
     */
    private IClientManagerService clientManagerService;
    private ComponentConfigId mComponentConfigId;
    /**
     * Set in attach before binding, and sent as the first argument of every session-scoped service
     * call.
     */
    private String mSessionName;
    /**
     * Every service-to-listener relay goes through this. It is created in the constructor, so it
     * exists before any callback can arrive.
     */
    private final SyncPostHandler callbackDispatcher;
	/**
	 * This may be null, so each relay checks it when its runnable runs, not when it is posted.
	 */
	private ClientManagerListener listener;

    // --- constructors ------------------------------------------------------

	public ClientManagerImpl(Context aContext) {
        LOGGER.debug("<{}>ctor() enter", Thread.currentThread().getId());
        // This DebugTraces.start call is matched by the DebugTraces.stop call in
        // onInitializeCompleted's relay.
        DebugTraces.start("CLIENT_START", false);
		mContext = aContext;

        callbackDispatcher = new SyncPostHandler();
        LOGGER.debug("<{}>ctor() leave", Thread.currentThread().getId());
	}

    // --- overriding methods ------------------------------------------------

	@Override
    public void requestClientUpdateInfo() {
		LOGGER.debug("getClientUpdateInfo()");
		// Before the binder exists, for example when called before onAttached, this throws
		// SAgentException with SERVICE_CONNECTION_EXCEPTION.
		ensureConnected();

		try {
            final SAgentErrorCodeParcelable codeParcelable =
                    clientManagerService.requestClientUpdate(mSessionName);
            
            // A null status counts as a connection failure. For example, a null reply yields
            // SERVICE_CONNECTION_EXCEPTION and then the throw below; only NO_ERROR returns
            // normally. The update info itself arrives later through onClientUpdateInfo.
            final SAgentErrorCode errorCode = null != codeParcelable ? codeParcelable.getErrorCode() :
                            SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION;
            if (SAgentErrorCode.NO_ERROR != errorCode) {
                throw new SAgentException(errorCode);
            }
		} catch (final RemoteException e) {
			// Remote failures, a dead service included, come out as SAgentException with the
			// RemoteException kept as the cause.
			throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
		}
	}

	@Override
    public void requestServiceNotice() {
		LOGGER.debug("getServiceNotice()");
		ensureConnected();

		try {
            final SAgentErrorCodeParcelable codeParcelable =
                    clientManagerService.requestServiceNotice(mSessionName);
            
            // The same status rule as requestClientUpdateInfo applies here. The notice itself
            // arrives later through onServiceNotice.
            final SAgentErrorCode errorCode = null != codeParcelable ? codeParcelable.getErrorCode() :
                            SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION;
            if (SAgentErrorCode.NO_ERROR != errorCode) {
                throw new SAgentException(errorCode);
            }
		} catch (final RemoteException e) {
			throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
		}
	}

	@Override
    public void onClientUpdateInfo(JsonParcelable aUpdateInfo) {
        // The cast runs on the calling thread before posting. A payload of any other type throws
        // ClassCastException here, and the listener hears nothing.
        final SAgentClientUpdate clientUpdate = (SAgentClientUpdate) aUpdateInfo.getObject();
        // Delivery goes through callbackDispatcher with false as its first argument, and every
        // relay below does the same. The listener field is read only when the runnable runs.
        callbackDispatcher.postMaybeWait(false, new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onClientUpdateInfo(clientUpdate);
                }
            }
        });
	}

	@Override
    public void onError(SAgentErrorCodeParcelable aErrorCode) {
        // The code is unwrapped before posting, so a null parcelable from the service throws
        // NullPointerException here rather than on the dispatcher.
        final SAgentErrorCode errorCode = aErrorCode.getErrorCode();
        callbackDispatcher.postMaybeWait(false, new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onError(errorCode);
                }
            }
        });
	}

	@Override
    public void attach(final String aSessionId, ComponentConfigId aId,
        final ClientManagerListener aListener) {
        try {
            LOGGER.debug("<{}>attach() enter", Thread.currentThread().getId());
            // All three fields are stored before binding because onServiceConnected reads
            // mSessionName and listener when the connection arrives.
            mSessionName = aSessionId;
            mComponentConfigId = aId;
            listener = aListener;
            // サービスにバインド
            bindClientManagerService(aSessionId);
        } finally {
            // This runs even when binding throws after its retries are used up.
            LOGGER.debug("<{}>attach() leave", Thread.currentThread().getId());
        }
	}

	@Override
    public void onLanguageSupport(JsonParcelable aLanguageSupport) {
        final LanguageSupport languageSupport = (LanguageSupport) aLanguageSupport.getObject();
        callbackDispatcher.postMaybeWait(false, new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onLanguageSupport(languageSupport);
                }
            }
        });
	}

	@Override
    public void onServiceNotice(JsonParcelable aServiceNotice) {
        final ServiceNotice serviceNotice = (ServiceNotice) aServiceNotice.getObject();
        callbackDispatcher.postMaybeWait(false, new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onServiceNotice(serviceNotice);
                }
            }
        });
	}

	@Override
    public void onClientAppConfig(JsonParcelable aClientAppInfo) {
        final ClientAppConfig clientAppConfig = (ClientAppConfig) aClientAppInfo.getObject();
        callbackDispatcher.postMaybeWait(false, new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onClientAppConfig(clientAppConfig);
                }
            }
        });
	}

	@Override
    public void onServiceStatus(JsonParcelable aServiceStatus) {
        final ServiceStatus serviceStatus = (ServiceStatus) aServiceStatus.getObject();
        callbackDispatcher.postMaybeWait(false, new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onServiceStatus(serviceStatus);
                }
            }
        });
	}

	@Override
    public void onCurrentTime(JsonParcelable aCurrentTime) {
        final CurrentTime currentTime = (CurrentTime) aCurrentTime.getObject();
        callbackDispatcher.postMaybeWait(false, new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onCurrentTime(currentTime);
                }
            }
        });
	}

	@Override
	public void logging(final SAgentClientLoggingLog aLog) {
		LOGGER.debug("logging()");
        // Unlike the request methods, an unbound manager drops the log without throwing, so
        // logging may be called before onAttached without an exception.
        if (null == clientManagerService) {
            // 未接続時は何もしない
            return;
        }

		ensureConnected();

		// The log is wrapped in a JsonParcelable to pass through the AIDL call. A null or
		// non-NO_ERROR status still throws afterwards.
		final JsonParcelable logParcelable = new JsonParcelable(aLog);
		try {
            final SAgentErrorCodeParcelable codeParcelable =
                    clientManagerService.logMessage(mSessionName, logParcelable);
            
            final SAgentErrorCode errorCode = null != codeParcelable ? codeParcelable.getErrorCode() :
                            SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION;
            if (SAgentErrorCode.NO_ERROR != errorCode) {
                throw new SAgentException(errorCode);
            }
		} catch (final RemoteException e) {
			throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
		}
	}

	@Override
    public void onInitializeCompleted() {
        // Unlike the other relays, this one does work of its own: DebugTraces.stop with mContext
        // runs on the dispatcher before the listener is told.
        callbackDispatcher.postMaybeWait(false, new Runnable() {
            @Override
            public void run() {
                DebugTraces.stop(mContext);
                if (null != listener) {
                    listener.onInitializeCompleted();
                }
            }
        });
	}

    @Override
    public void initialize(ClientSettings aSettings) {
        try {
            LOGGER.debug("<{}>initialize() enter", Thread.currentThread().getId());

            // The binder is needed twice: for the config check inside buildClientAppInfo and for
            // initialize2.
            ensureConnected();
            // buildClientAppInfo makes its own remote call and may throw SAgentException with the
            // service's error code before initialize2 is reached.
            final ClientAppInfo clientAppInfo = buildClientAppInfo(aSettings);
            final ClientAppInfoParcelable clientAppInfoParcelable =
                    new ClientAppInfoParcelable(clientAppInfo);
            final AvailableSpeechRecognizerEngineParcelable availableSpeechRecognizerEngineParcelable =
                    new AvailableSpeechRecognizerEngineParcelable(
                        aSettings.getRecognizerEngines());
            final ServiceInitParmParcelable serviceInitParmParcelable =
                    new ServiceInitParmParcelable(clientAppInfoParcelable,
                        availableSpeechRecognizerEngineParcelable);

            // Completion is reported later through onInitializeCompleted; this call's return value
            // is not inspected.
            clientManagerService.initialize2(mSessionName, serviceInitParmParcelable);
        } catch (final RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        } finally {
            LOGGER.debug("<{}>initialize() leave", Thread.currentThread().getId());
        }
    }

	// --- private methods ---------------------------------------------------

    private void ensureConnected() {
		if (null == clientManagerService) {
			LOGGER.error("Service did not connected. You can call ClientMangaer APIs after service connected.");
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION);
		}
    }

    /**
     * Combines this app's package data, the values from aSettings and mComponentConfigId into the
     * ClientAppInfo that initialize sends. A null aSettings throws NullPointerException.
     */
    private ClientAppInfo buildClientAppInfo(ClientSettings aSettings) {
        try {
            final PackageManager packageManager = mContext.getPackageManager();
            // This reads the calling app's own package. NameNotFoundException is mapped to
            // CLIENT_PACKAGE_NAME_GET_EXCEPTION below.
            final PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(),
                PackageManager.GET_ACTIVITIES);

            // ComponentConfigを取得
            final ComponentConfigParcelable componentConfigParcel = new ComponentConfigParcelable();
            // A fresh parcelable goes to getComponentConfig, and only the returned status is
            // checked. A null reply counts as SERVICE_CONNECTION_EXCEPTION, and any code other
            // than NO_ERROR aborts initialize.
            final SAgentErrorCodeParcelable errorCodeParcelable =
                    clientManagerService.getComponentConfig(componentConfigParcel);
            
            final SAgentErrorCode errorCode = (null != errorCodeParcelable ? errorCodeParcelable.getErrorCode() :
                            SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION);
            if (SAgentErrorCode.NO_ERROR != errorCode) {
                throw new SAgentException(errorCode);
            }

            // The arguments are positional and must follow the order of the ClientAppInfo
            // constructor. The fourth argument is a fixed string literal, and the last is the
            // config id stored by attach.
            return new ClientAppInfo(packageInfo.versionCode, // アプリバージョン
                    packageInfo.versionName, packageInfo.packageName, "SerialId",
                    aSettings.getLocaleForUserSpeech(), // 発話ロケール
                    aSettings.getLocaleForAgentSpeech(), // 合成ロケール
                    aSettings.getLocaleForService(), aSettings.getDeviceType(),
                    aSettings.getBDAddress(), aSettings.isTimerAvailable(),
                    aSettings.isPhoneAvailable(), aSettings.getExtraParams(),
                    aSettings.getTemperatureUnit(), mComponentConfigId);
        } catch (final PackageManager.NameNotFoundException e) {
            throw new SAgentException(SAgentErrorCode.CLIENT_PACKAGE_NAME_GET_EXCEPTION, e);
        } catch (final RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        }
    }

	/**
	 * Binding blocks the caller: there are up to 20 tries, with a 200 ms sleep after each failure.
	 * For example, 20 failures take about 20 × 200 = 4000 ms before SERVICE_CONNECTION_EXCEPTION
	 * is thrown.
	 */
	private void bindClientManagerService(String aSessionId) {
        // AIDLインタフェースをintentに設定
        boolean bound = false;
        for (int i = 0; i < 20; i++) {
            // The action is the AIDL interface's fully qualified name, and setPackage limits
            // matching to this app's own package.
            Intent intent = new Intent(IClientManagerService.class.getName());
            // 対象パッケージを明示的に設定
            intent.setPackage(mContext.getPackageName());
            // サービスにバインド
            bound = mContext.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
            if (bound) {
                break;
            } else {
                LOGGER.trace("bindClientManagerService(): bindService() failed. retryCount={}, sessionName={}", i, aSessionId);
                // バインド成功するまで、200msおきに最大20回リトライ
                mContext.unbindService(serviceConnection);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt ends the retries early with bound still false, so the exception
                    // below is thrown.
                    break;
                }
            }
        }

        LOGGER.trace("bindClientManagerService(): sessionName={}, bound={}.", aSessionId, bound);
        if (!bound) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION);
        }
    }

	/**
	 * Instance field initializers run before the constructor body, so this connection exists
	 * before attach can bind with it.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				LOGGER.debug("<{}>onServiceConnected(component:{}) enter",
						Thread.currentThread().getId(),name);
                // This is assigned before attach3, so it stays set even if attach3 fails or
                // throws, and later requests then go to this binder.
                clientManagerService = IClientManagerService.Stub.asInterface(service);

                // This object is passed for both of attach3's callback parameters, which registers
                // it with the service under mSessionName.
                final SAgentErrorCodeParcelable errorCodeParcelable =
                        clientManagerService.attach3(mSessionName,
                                        ClientManagerImpl.this,
                                        ClientManagerImpl.this);

                final SAgentErrorCode errorCode = (null != errorCodeParcelable ? errorCodeParcelable.getErrorCode() :
                                    SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION);
                // A failure here goes straight to the listener on this callback's thread, not
                // through callbackDispatcher, and onAttached is then skipped.
                if (SAgentErrorCode.NO_ERROR != errorCode) {
                    if (null != listener) {
                        listener.onError(errorCode);
                    }
                    return;
                }
                if (null != listener) {
                    // onAttached is called directly, so it runs on the thread that delivers
                    // ServiceConnection callbacks, which on Android is the main thread.
                    listener.onAttached(ClientManagerImpl.this);
                }
			} catch (final RemoteException e) {
                        // The failure is reported to the listener instead of being thrown here,
                        // unlike the other methods.
                        if (null != listener) {
                            listener.onError(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION);
                        }
			} finally {
				LOGGER.debug("<{}>onServiceConnected() leave", Thread.currentThread().getId());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// This only logs. clientManagerService keeps the old binder, so later requests fail
			// with RemoteException, mapped to SERVICE_CONNECTION_EXCEPTION, instead of failing in
			// ensureConnected.
			LOGGER.error("<{}>onServiceDisconnected(component:{})", Thread.currentThread().getId(), name);
		}
	};
}
