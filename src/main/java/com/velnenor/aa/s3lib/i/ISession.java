/*
 * A task interface for sessions. Its controller turns sessions on or off, and the callbacks report
 * a session's start, with its number and begin time, and its end.
 */
package com.velnenor.aa.s3lib.i;

import com.velnenor.aa.s3lib.S3Task;

import org.json.JSONException;

public interface ISession extends S3Task.Interface {
    abstract class Controller extends S3Task.Controller {
        public abstract void setEnabled(boolean enabled);
    }

    void onBeginSession(S3Task.Adapter adapter, long recNumberOfSession, long beginTime)
            throws JSONException;
    void onEndSession(S3Task.Adapter adapter) throws JSONException;
}
