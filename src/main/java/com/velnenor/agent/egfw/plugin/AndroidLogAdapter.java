/*
 * Forwards engine log events to Android's Log. The tag is the event's category, or the caller's
 * name when no category is set. A message that is a Throwable is also passed as the throwable
 * argument.
 */
package com.velnenor.agent.egfw.plugin;

import android.util.Log;

import com.velnenor.agent.egfw.engine.log.LogEvent;
import com.velnenor.agent.egfw.engine.log.LogListener;

class AndroidLogAdapter implements LogListener {

    @Override
    public void onLog(LogEvent event) {
        String tag = event.getCategory();
        if (tag == null) {
            tag = event.getCaller().getName();
        }

        Object msg = event.getMessage();
        Throwable tr = msg instanceof Throwable ? (Throwable) msg : null;

        // Only FATAL produces output, through Log.wtf. Every other level, and any unlisted one
        // reaching default, breaks out without logging.
        switch (event.getLevel()) {
            case FATAL:
                if (tr != null) {
                    Log.wtf(tag, String.valueOf(msg), tr);
                } else {
                    Log.wtf(tag, String.valueOf(msg));
                }
                break;
            case ERROR:
            case WARN:
            case INFORM:
            case DEBUG:
            case TRACE:
            default:
                break;
        }

    }

}
