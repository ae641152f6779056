/*
 * Tracks one shared session that provider clients hold open, and notifies controller clients when
 * it begins and ends. Each Provider keeps its own hold depth. The task-wide heldCount counts the
 * providers whose depth is nonzero: a begin event is sent when heldCount leaves zero, and an end
 * event when it returns to zero. Controllers carry only an enabled flag, which decides which
 * clients receive those events. The counters and both maps are guarded by the SessionTask monitor,
 * are restored lazily from the adapter and are saved after each change, while client callbacks run
 * outside the lock.
 */
package com.velnenor.aa.s3lib.task;

import android.content.Context;

import com.velnenor.aa.s3lib.JsonCompatible;
import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Clock;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.i.ISession;
import com.velnenor.aa.s3lib.i.SessionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTask extends S3Task {

    public static class Factory extends S3Task.Factory {

        @Override
        protected S3Task createTask(Context context) {
            return new SessionTask();
        }
    }

    /**
     * Set only after a successful restore. If restoring fails, each later call retries, and
     * whatever was already put into the fields before the failure stays.
     */
    private boolean restored;
    /**
     * Number of providers with a nonzero clientHeldCount, not the sum of their depths; for
     * example, two providers at depths 3 and 1 give 2.
     */
    private int heldCount;
    /**
     * Keyed by client task name and persisted under "controllers"; the providers map below works
     * the same way under "providers".
     */
    private final Map<String, Controller> controllers = new HashMap<>();
    private final Map<String, Provider> providers = new HashMap<>();


    private SessionTask() {
    }

    /**
     * Copies the task names of enabled controllers while holding the lock, then calls each one
     * without it. Client code therefore never runs under the monitor, and controllers changed
     * during delivery do not affect this round.
     */
    private void deliverEvent(final Adapter adapter, boolean begin, final long tmWall, final long tmElapsedNanos) {
        List<String> enabledControllers = new ArrayList<>();
        synchronized (this) {
            restore(adapter);
            for (Controller controller: controllers.values()) {
                if (controller.enabled) {
                    enabledControllers.add(controller.clientTask);
                }
            }
        }
        if (begin) {
            // Used only for the enter log line of each client call.
            String message = "tmWall = " + tmWall + ", tmElapsedNanos = " + tmElapsedNanos;
            TaskUtils.CallMethod<ISession> callMethod = new TaskUtils.CallMethod<ISession>() {
                @Override
                public void call(Adapter clientAdapter, ISession client) throws JSONException {
                    client.onBeginSession(clientAdapter, tmWall, tmElapsedNanos);
                }
            };
            // A client that fails is logged by invokeClientMethod and does not stop delivery to
            // the remaining clients.
            for (String enabledController: enabledControllers) {
                TaskUtils.invokeClientMethod(adapter, ISession.class, enabledController, "onBeginSession", message, callMethod);
            }
        } else {
            TaskUtils.CallMethod<ISession> callMethod = new TaskUtils.CallMethod<ISession>() {
                @Override
                public void call(Adapter clientAdapter, ISession client) throws JSONException {
                    client.onEndSession(clientAdapter);
                }
            };
            for (String enabledController: enabledControllers) {
                TaskUtils.invokeClientMethod(adapter, ISession.class, enabledController, "onEndSession", "", callMethod);
            }
        }
    }

    /**
     * putAll merges, so restored entries replace in-memory ones with the same key. A failure
     * leaves restored false, so the next caller tries again.
     */
    private void restore(Adapter adapter) {
        if (restored) {
            return;
        }
        try {
            JSONObject json = adapter.restore();
            heldCount = json.optInt("heldCount", 0);
            controllers.putAll(
                    JsonUtils.fromJSONObject(json.optJSONObject("controllers"),
                    Controller.class, new JsonUtils.Factory<Controller>() {
                        @Override
                        public Controller newInstance(JSONObject json) throws JSONException {
                            return new Controller(json);
                        }
                    }));
            providers.putAll(
                    JsonUtils.fromJSONObject(json.optJSONObject("providers"),
                    Provider.class, new JsonUtils.Factory<Provider>() {
                        @Override
                        public Provider newInstance(JSONObject json) throws JSONException {
                            return new Provider(json);
                        }
                    }));
            restored = true;
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to restore state", e);
        }
    }

    /**
     * Writes the whole state each time. A JSON failure is only logged, which leaves the in-memory
     * change in place but unsaved.
     */
    private void save(Adapter adapter) {
        try {
            JSONObject json = new JSONObject();
            json.put("heldCount", heldCount);
            json.put("controllers", JsonUtils.toJSONObject(controllers));
            json.put("providers", JsonUtils.toJSONObject(providers));
            adapter.save(json);
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to save state", e);
        }
    }

    /**
     * Returns the existing controller or provider for clientTask, creating and saving one on first
     * request, so repeated calls for the same client share one object and its counts. The
     * ISession.Controller check runs first, so a class assignable from both kinds gets a
     * Controller; any other class throws IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected synchronized <T extends S3Task.Controller> T getController(Adapter adapter, Class<T> controllerClass, String clientTask) {
        restore(adapter);
        if (controllerClass.isAssignableFrom(ISession.Controller.class)) {
            Controller controller = controllers.get(clientTask);
            if (controller == null) {
                controller = new Controller(clientTask);
                controllers.put(clientTask, controller);
                save(adapter);
            }
            return controllerClass.cast(controller);
        }
        if (controllerClass.isAssignableFrom(SessionProvider.class)) {
            Provider provider = providers.get(clientTask);
            if (provider == null) {
                provider = new Provider(clientTask);
                providers.put(clientTask, provider);
                save(adapter);
            }
            return controllerClass.cast(provider);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Removes both the controller and the provider of the departing client. A provider that still
     * held the session gives up its whole hold regardless of depth: with heldCount 1 and
     * clientHeldCount 3, heldCount drops to 0 and the end event is sent once the lock is released.
     */
    @Override
    protected void onClientDeactivated(Adapter adapter, String clientTask) {
        boolean deliverEnd = false;
        synchronized (this) {
            restore(adapter);
            controllers.remove(clientTask);
            Provider provider = providers.remove(clientTask);
            if (provider != null) {
                if (provider.clientHeldCount != 0) {
                    if (--heldCount == 0) {
                        deliverEnd = true;
                    }
                }
            }
            save(adapter);
        }
        if (deliverEnd) {
            adapter.log(LogLevel.Trace, "end session");
            deliverEvent(adapter, false, 0, 0);
        }
    }

    /**
     * Controllers need the client to implement ISession so that session events can be delivered to
     * it; providers require no interface.
     */
    @Override
    protected Class<?> requiredInterface(Adapter adapter, Class<? extends S3Task.Controller> controllerClass) {
        if (controllerClass.isAssignableFrom(ISession.Controller.class)) {
            return ISession.class;
        }
        if (controllerClass.isAssignableFrom(SessionProvider.class)) {
            return null;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Per-client hold on the session. clientHeldCount is its nesting depth and is persisted
     * together with clientTask.
     */
    private class Provider extends SessionProvider implements JsonCompatible {

        final String clientTask;
        int clientHeldCount;

        private Provider(String clientTask) {
            this.clientTask = clientTask;
        }

        private Provider(JSONObject json) throws JSONException {
            clientTask = json.getString("clientTask");
            clientHeldCount = json.optInt("clientHeldCount", 0);
        }

        /**
         * When recursive is true, nested begins only raise this provider's depth. For example,
         * three beginRecursive calls give clientHeldCount 3, and heldCount rises only on the
         * first. A plain begin resets an existing hold as end() would at depth 1, so it may send
         * an end event and then a new begin.
         */
        private void begin(boolean recursive) {
            // Tells after the lock is released whether this call opened the session, meaning
            // heldCount was 0 before it.
            int previousHeldCount;
            boolean deliverEnd = false;
            synchronized (SessionTask.this) {
                if (recursive) {
                    if (clientHeldCount++ != 0) {
                        save(getAdapter());
                        return;
                    }
                } else {
                    // Worked case: a single provider at depth 2 calls begin(). heldCount goes from
                    // 1 to 0 and marks an end, the depth becomes 1, and heldCount returns to 1
                    // with previousHeldCount 0, so an end event is followed by a begin event.
                    if (clientHeldCount != 0) {
                        if (--heldCount == 0) {
                            deliverEnd = true;
                        }
                    }
                    clientHeldCount = 1;
                }
                previousHeldCount = heldCount++;
                save(getAdapter());
            }

            // The end is delivered before the begin so that controllers see the old session close
            // first; both run after the lock is released.
            if (deliverEnd) {
                getAdapter().log(LogLevel.Trace, "end session");
                deliverEvent(getAdapter(), false, 0, 0);
            }
            if (previousHeldCount == 0) {
                // Both times are read once and passed unchanged to every enabled controller.
                long tmWall = S3Clock.currentTimeMillis();
                long tmElapsedNanos = S3Clock.elapsedRealtimeNanos();
                getAdapter().log(LogLevel.Trace, "begin session" +
                        "; tmWall = " + tmWall +
                        ", tmElapsedNanos = " + tmElapsedNanos);
                deliverEvent(getAdapter(), true, tmWall, tmElapsedNanos);
            }
        }

        @Override
        public void begin() {
            begin(false);
        }

        @Override
        public void beginRecursive() {
            begin(true);
        }

        /**
         * Ends one level of this provider's hold, and does nothing if it holds none. heldCount
         * drops only when the depth reaches zero, and the end event is sent only when heldCount
         * then reaches zero. For example, with two providers at depth 1, the first end leaves
         * heldCount at 1 and the second sends the end.
         */
        @Override
        public void end() {
            synchronized (SessionTask.this) {
                if (clientHeldCount == 0) {
                    return;
                }
                if (--clientHeldCount != 0) {
                    save(getAdapter());
                    return;
                }
                if (--heldCount != 0) {
                    save(getAdapter());
                    return;
                }
                // Saved while the lock is still held, before the event goes out.
                save(getAdapter());
            }

            getAdapter().log(LogLevel.Trace, "end session");
            deliverEvent(getAdapter(), false, 0, 0);
        }

        /**
         * Read back by the JSONObject constructor above. A JSONException is rethrown as
         * IllegalStateException.
         */
        @Override
        public JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("clientTask", clientTask);
                json.put("clientHeldCount", clientHeldCount);
                return json;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Per-client switch that decides whether the client receives session events. Its JSON
     * constructor requires "enabled", so a stored entry without it makes the whole restore fail.
     */
    private class Controller extends ISession.Controller implements JsonCompatible {

        final String clientTask;
        boolean enabled;

        Controller(String clientTask) {
            this.clientTask = clientTask;
        }

        Controller(JSONObject json) throws JSONException {
            clientTask = json.getString("clientTask");
            enabled = json.getBoolean("enabled");
        }

        @Override
        public void setEnabled(boolean enable) {
            log(TaskUtils.infoIfClient(clientTask), clientTask, "setEnabled", "enable = " + enable);
            synchronized (SessionTask.this) {
                enabled = enable;
                save(getAdapter());
            }
        }

        @Override
        public JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("clientTask", clientTask);
                json.put("enabled", enabled);
                return json;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
