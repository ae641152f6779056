/*
 * Base for command steps that hands each result to its callback by posting a task to the shared
 * executor. Results therefore arrive on the executor thread, after earlier queued work, and a null
 * callback is skipped.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.engine.result.ExecutionResult;
import com.velnenor.agent.egfw.engine.result.ResultCallback;

abstract class BaseCommand implements CommandStep {

    private CommandExecutor executor;

    BaseCommand(CommandExecutor executor) {
        this.executor = executor;
    }

    void notifyCallback(final ResultCallback callback, final ExecutionResult result) {
        if (callback == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        };

        post(r);
    }

    void post(Runnable r) {
        executor.post(r);
    }
}
