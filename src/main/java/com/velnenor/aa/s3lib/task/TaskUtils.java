/*
 * Helpers for calling a method on a client task with uniform logging. The client's interface is
 * looked up through the adapter, enter and leave lines are logged around the call, and any failure
 * is logged instead of propagated.
 */
package com.velnenor.aa.s3lib.task;

import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3JobService;
import com.velnenor.aa.s3lib.S3Task;

import org.json.JSONException;

class TaskUtils {

    /**
     * Uses Trace unless S3JobService supplies an override level. Even then, clients whose name
     * starts with this package's prefix stay at Trace, so only other clients are logged at the
     * override level.
     */
    static LogLevel infoIfClient(String client) {
        LogLevel level = S3JobService._overwriteClientTaskCallLog();
        return level == null
                ? LogLevel.Trace
                : client.startsWith("com.velnenor.aa.s3lib.task")
                ? LogLevel.Trace : level;
    }

    /**
     * Wraps the actual interface call. It receives the client's own adapter from getClientAdapter,
     * not the caller's adapter.
     */
    interface CallMethod <T> {
        void call(S3Task.Adapter adapter, T client) throws JSONException;
    }

    @SuppressWarnings("unchecked")
    static <T extends S3Task.Interface> void invokeClientMethod(S3Task.Adapter adapter, Class<T> clientInterface, String clientTask, String methodName, String message, CallMethod<T> callMethod) {
        // Any exception, including one from the interface lookup, is logged at Error and
        // swallowed, so callers go on to the next client. A failed call logs no leave line.
        try {
            T client = adapter.getClientInterface(clientInterface, clientTask);
            adapter.log(infoIfClient(clientTask), clientInterface, clientTask, methodName, "enter: " + message);
            callMethod.call(adapter.getClientAdapter(clientTask), client);
            adapter.log(infoIfClient(clientTask), clientInterface, clientTask, methodName, "leave");
        } catch (Exception e) {
            adapter.log(LogLevel.Error, "failed to invoke client method" +
                    "; clientTask = " + clientTask +
                    ", interfaceClass = " + clientInterface.getSimpleName() +
                    ", methodName = " + methodName +
                    (message == null ? "" : ", message = " + message), e);
        }
    }
}
