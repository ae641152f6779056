/*
 * Sends client logs through a remote ClientLoggingService obtained from ClientServiceFactory, off
 * the caller's thread. logging stamps each log with user, application, device, locale and version
 * data on the calling thread, then posts the send to a background HandlerThread started in the
 * constructor. Expected send failures are dropped, while any other exception leads to one attempt
 * to send a CLIENT_LOG_SEND_EXCEPTION log. destory stops that thread.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.exception.ExceptionHandlerSetup;
import com.draratro.csx.sagent.fw.messaging.service.SAgentServiceRemoteException;
import com.draratro.csx.sagent.logging.log.SAgentClientLog;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.logging.service.ClientLoggingService;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.TracePoint;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;
import com.draratro.csx.sagent.util.timing.PerformanceLog;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messaging経由で{@link ClientLoggingService}を呼び出すサービス
 */
public class LocalClientLoggingService implements ClientLoggingService {

    private final Logger mLogger = LoggerFactory
            .getLogger(LocalClientLoggingService.class);

    private final ClientServiceFactory mRemoteServiceFactory;

    private final boolean mIsDeveloper;

    private final String mUserId;

    private final String mSessionName;

    private final ExceptionHandlerSetup mExUtil;

    private final HandlerThread mHandlerThread;

    private final Handler mHandler;

    private ClientAppInfo mAppInfo;

    private ClientServiceInfo mServiceInfo;

    public LocalClientLoggingService(int type, String userId, boolean isDeveloper,
            String sessionName, ExceptionHandlerSetup exUtil,
            ConnectivityChecker connectivityChecker, ServerUrlProvider urlProvider) {
        mRemoteServiceFactory = new ClientServiceFactory(type, connectivityChecker,
                urlProvider);

        mIsDeveloper = isDeveloper;
        mUserId = userId;
        mSessionName = sessionName;
        mExUtil = exUtil;

        // The thread is named after the session, runs at background priority and is started here,
        // so logs can be posted as soon as the constructor returns.
        mHandlerThread = mExUtil.createHandlerThread("loggingService-"
                + mSessionName, Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public void init() {

    }

    public void abort() {
        mRemoteServiceFactory.abortAccess();
    }

    /**
     * On API 18 and later quitSafely lets messages already due run before the looper stops; on
     * older versions quit is posted as a message, so sends queued before it still run first.
     */
    public void destory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            quitSafely();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandlerThread.quit();
                }
            });
        }
    }

    /**
     * Only reached behind the API level check in destory.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void quitSafely() {
        // 18 API level以上で可能
        mHandlerThread.quitSafely();
    }

    /**
     * Once set, logs take the user id from serviceInfo and the application name, device type,
     * locale and version data from appInfo instead of the constructor values.
     */
    public void setClientInfo(ClientAppInfo appInfo, ClientServiceInfo serviceInfo) {
        mAppInfo = appInfo;
        mServiceInfo = serviceInfo;
    }

    @Override
    public void logging(final SAgentClientLog log) {
        // The fields are filled on the calling thread, so a log carries the info current at call
        // time, not at send time.
        log.setIsDeveloper(mIsDeveloper);
        // Before setClientInfo, e.g., the user id is the constructor's userId and the application
        // name is the session name.
        log.setUserId(mServiceInfo != null ? mServiceInfo.getUserId() : mUserId);
        log.setApplicationName(mAppInfo != null ? mAppInfo.getPackageName() : mSessionName);
        // setClientInfo()でmAppInfoがセットされるまで、deviceType, locale, versionCode,
        // versionNameは既定値
        log.setDeviceType(mAppInfo != null ? mAppInfo.getDeviceType() : "Unknown");
        log.setLocale(mAppInfo != null ? mAppInfo.getLocaleForService() : Locale.US);
        log.setVersionCode(mAppInfo != null ? mAppInfo.getVersionCode() : 0);
        log.setVersionName(mAppInfo != null ? mAppInfo.getVersionName() : "Unknown");

        // 送信はハンドラスレッドで行う
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions other than the two types swallowed in loggingInternal are reported as
                // a separate log; Errors are not caught.
                try {
                    loggingInternal(log);
                } catch (Exception e) {
                    sendLoggingUnexpectedError(log, e);
                }
            }
        });
    }

    /**
     * The remote service is looked up for every log, and timing points bracket both the lookup and
     * the call.
     */
    private void loggingInternal(SAgentClientLog log) {
        try {
            PerformanceLog.recordTime(TracePoint.C_CLIENT_LOGGING_START);
            ClientLoggingService service = mRemoteServiceFactory
                    .getService(ClientLoggingService.class);
            PerformanceLog
                    .recordTime(TracePoint.C_LocalClientLoggingService_loggingInternal_before_logging);
            service.logging(log);
            PerformanceLog
                    .recordTime(TracePoint.C_LocalClientLoggingService_loggingInternal_after_logging);
        } catch (SAgentException | SAgentServiceRemoteException e) {
            // 送信の失敗は無視する
        } finally {
            // Runs on success and failure alike, so every attempt records its end time and writes
            // out the time list.
            PerformanceLog.recordTime(TracePoint.C_CLIENT_LOGGING_END);
            outputTimeListLog();
        }
    }

    private void outputTimeListLog() {
        PerformanceLog.outputTimeListLog();
    }

    /**
     * 予期しない例外が発生したことをログとして送信する
     *
     * @param log 送信しようとしたログ
     * @param e 発生した例外
     */
    private void sendLoggingUnexpectedError(SAgentClientLog log, Exception e) {
        try {
            String exceptionClassName = e.getClass()
                    .getName();
            String clientLogClassName = log.getClass()
                    .getName();
            // Only the class names of the exception and of the failed log go into the message, not
            // the exception's text.
            String msg = "ExceptionClass:" + exceptionClassName + ", SAgentClientLogClass:"
                    + clientLogClassName;
            SAgentClientLog errorLog = new SAgentClientLoggingLog("CLIENT_LOG_SEND_EXCEPTION",
                    msg);
            // Metadata is copied from the failed log so the error report carries the same user,
            // application and device data.
            errorLog.setApplicationName(log
                    .getApplicationName());
            errorLog.setDeviceType(log
                    .getDeviceType());
            errorLog.setIsDeveloper(log
                    .isDeveloper());
            errorLog.setLocale(log
                    .getLocale());
            errorLog.setUserId(log
                    .getUserId());
            errorLog.setVersionCode(log
                    .getVersionCode());
            errorLog.setVersionName(log
                    .getVersionName());
            // Sent directly on this thread rather than posted again; if this attempt also throws,
            // it is swallowed below, so no further report follows.
            loggingInternal(errorLog);
        } catch (Exception ex) {
            // 送信の失敗は飲み込む
        }
    }
}
