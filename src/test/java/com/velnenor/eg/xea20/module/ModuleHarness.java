package com.velnenor.eg.xea20.module;

import com.velnenor.agent.egfw.ID;
import com.velnenor.agent.egfw.spi.module.CheckableCompletionCallback;
import com.velnenor.agent.egfw.spi.module.CompletionCallback;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;
import com.velnenor.agent.egfw.spi.platform.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands for the engine in module tests: a module context whose platform holds the given
 * services and which records the events the module fires, and a synchronous function call.
 */
public final class ModuleHarness implements ModuleContext {

    /** Names and parameters of the events fired, in order. */
    public final List<String> mEventNames = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> mEventParams = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> mServices = new HashMap<>();

    public <T> ModuleHarness with(Class<T> type, T service) {
        mServices.put(type, service);
        return this;
    }

    @Override
    public Platform getPlatform() {
        return new Platform() {
            @Override
            public <T> T findService(Class<T> serviceClass) {
                return serviceClass.cast(mServices.get(serviceClass));
            }

            @Override
            public <T> void findServiceAsync(Class<T> serviceClass, ServiceFoundCallback<T> callback) {
                callback.serviceFound(findService(serviceClass));
            }

            @Override
            public <T> boolean hasPermission(Class<T> serviceClass) {
                return true;
            }

            @Override
            public <T> void requestPermissionOf(Class<T> serviceClass, PermissionRequestCallback callback) {
                callback.permissionRequestFinish(true);
            }
        };
    }

    @Override
    public void fireEvent(String eventName, Map<String, Object> eventParams) {
        mEventNames.add(eventName);
        mEventParams.add(eventParams);
    }

    /** Executes one function of the module and waits until it completes. */
    public void execute(ModuleInterface module, final String function, final Map<String, Object> params)
            throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final ID id = new ID() { };
        final CompletionCallback callback = new CompletionCallback() {
            @Override
            public void onComplete() {
                done.countDown();
            }

            @Override
            public void onCancel() {
                done.countDown();
            }

            @Override
            public void onError(Throwable t) {
                done.countDown();
            }
        };
        module.execute(new ExecutionContext() {
            @Override
            public CompletionCallback getCompletionCallback() {
                return callback;
            }

            @Override
            public CheckableCompletionCallback getCheckableCompletionCallback() {
                return null;
            }

            @Override
            public Map<String, Object> getParameters() {
                return params;
            }

            @Override
            public void fireEvent(String eventName, Map<String, Object> p) {
                ModuleHarness.this.fireEvent(eventName, p);
            }

            @Override
            public ID getID() {
                return id;
            }

            @Override
            public String getActionName() {
                return function;
            }

            @Override
            public String getFunctionName() {
                return function;
            }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("function did not complete: " + function);
        }
    }
}
