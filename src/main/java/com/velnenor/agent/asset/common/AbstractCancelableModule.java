package com.velnenor.agent.asset.common;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.velnenor.agent.asset.common.json.JsonableContainer;
import com.velnenor.agent.asset.common.performance.PerformanceConfig;
import com.velnenor.agent.asset.common.performance.PerformanceRecord;
import com.velnenor.agent.asset.common.performance.PerformanceValue;
import com.velnenor.agent.egfw.ID;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.spi.module.CompletionCallback;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract module that runs each prepare or execute call as a future on its own module threads.
 * This abstract class automatically generates future when execute method is called,
 * and cancels future by calling cancel method. You don't need to generate future
 * and managing it.
 */
public abstract class AbstractCancelableModule implements ModuleInterface {


    /**
     * Executor type.
     */
    public enum ExecutorType {
        /**
         * Single Thread.
         * @see Executors#newSingleThreadExecutor()
         */
        SINGLE,
        /**
         * As needed.
         * @see Executors#newCachedThreadPool()
         */
        CACHED,
        /**
         * Executor with a fixed number of threads.
         * @see Executors#newFixedThreadPool(int)
         */
        FIXED,
    }

    /** Functions for function process result. */
    public enum FunctionResult {
        /** This value when function is complete. */
        COMPLETE,
        /** This value when function is cancelled. */
        CANCEL,
    }

    /**
     * Tells a FunctionRunnable whether to dispatch to prepareFunction or executeFunction.
     */
    private enum CallType {PREPARE, EXECUTE}

    /**
     * Timeout milliseconds of the termination.
     */
    private static final long TERMINATE_TIMEOUT_MILLIS = 500;

    /** ExecutorService running the module threads. */
    private ExecutorService mExecutorService;


    /**
     * Map of futures for running functions.
     * Delete every function when it ends.<br />
     * keys : Object callId<br />
     * values : Future<br />
     */
    private final Map<Object, Future<?>> mFutures = new ConcurrentHashMap<>();
    /**
     * Lock object for kind content change of mFutures.
     * Must lock when put and remove to mFutures.
     */
    private final Object mFuturesPutRemoveLock = new Object();


    /**
     * Logger methods are called by their single-letter names as they stand; the same logger is
     * also used by the inner FunctionRunnable.
     */
    private final transient Logger mLogger = LoggerFactory.getLogger(AbstractCancelableModule.class);

    /** The flag whether the module is terminating. */
    private final AtomicBoolean mTerminating = new AtomicBoolean(false);

    /**
     * Module context.
     * If module is initialized, then not null.
     */
    private ModuleContext mModuleContext;

    /**
     * Also used as the module-thread tag: isMyModuleThread compares it against
     * ModuleThread.getModuleName, so two modules with the same simple name would each treat the
     * other's threads as their own.
     */
    private final String mModuleSimpleName;
    private final ExecutorType mExecutorType;
    private final int mPoolSize;

    /**
     * Both waiting for in-flight tasks after shutdownNow and the point at which terminate gives up
     * with a ModuleException.
     */
    private final long mTerminateTimeoutMillis;

    /**
     * Defaults to a cached pool; the pool size of -1 is ignored for that type.
     */
    protected AbstractCancelableModule() {
        this(ExecutorType.CACHED);
    }

    protected AbstractCancelableModule(ExecutorType executorType) {
        this(executorType, -1);
    }

    /**
     * A pool size is only checked, and must be above zero, when the type is FIXED; the check
     * happens in initialize, not here.
     */
    protected AbstractCancelableModule(ExecutorType executorType, int poolSize) {
        this(executorType, poolSize, TERMINATE_TIMEOUT_MILLIS);
    }

    protected AbstractCancelableModule(ExecutorType executorType, int poolSize, long terminateTimeoutMillis) {
        mModuleSimpleName = getClass().getSimpleName();
        mLogger.trace("<{}>:AbstractCancelableModule() : executorType={}, poolSize={}, terminateTimeoutMillis={}",
                mModuleSimpleName, executorType, poolSize, terminateTimeoutMillis);

        mExecutorType = executorType;
        mPoolSize = poolSize;
        mTerminateTimeoutMillis = terminateTimeoutMillis;
    }


    /**
     * Shared path for prepare and execute. It must be called from outside this module's threads,
     * and it hands the work to the executor without waiting for it.
     */
    private void callFunction(ExecutionContext executionContext, CallType callType) {
        assertInitialized();
        assertRunOnOtherThread();

        // parameter check
        Object id = Preconditions.checkNotNull(executionContext.getID());
        String functionName = Preconditions.checkNotNull(executionContext.getFunctionName());
        CompletionCallback completionCallback = Preconditions.checkNotNull(executionContext.getCompletionCallback());
        Map<String, Object> parameters = Preconditions.checkNotNull(executionContext.getParameters());
        mLogger.trace("<{}>:callFunction() : callType={}, id={}, functionName={}, parameters={}",
                  mModuleSimpleName, callType, id, functionName, parameters);

        try {
            FunctionRunnable functionRunnable =
                    new FunctionRunnable(
                            Preconditions.checkNotNull(executionContext),
                            Preconditions.checkNotNull(callType),
                            id, functionName, completionCallback, parameters);

            // get mFuturesPutRemoveLock and submit to executor and store it to mFutures.
            synchronized (mFuturesPutRemoveLock) {
                // Submission and put are done under one lock so that the remove in
                // FunctionRunnable's finally block, which takes the same lock, cannot run before
                // the future is recorded. Otherwise a fast task could leave a stale entry behind.
                Future<?> future = mExecutorService.submit(functionRunnable);
                // Keyed by the context ID, so a second call that reuses a running ID replaces the
                // first future, and cancel can then only reach the newer one.
                mFutures.put(id, future);
            }
            // mFuturesPutRemoveLock released
        } catch (RejectedExecutionException e) {
            mLogger.warn("<{}>:callFunction() : functionName={}, AbstractCancelableModule={}",
                    mModuleSimpleName, functionName, this);
            mLogger.error("callFunction#run() : RejectedExecutionException", e);
            // Rejection happens once the executor is shut down, for example during terminate. The
            // caller is told through onError instead of by a thrown exception.
            completionCallback.onError(e);
        }
    }


    /**
     * Check whether str value is equals parameter value.
     * @param parameters parameters not null.
     * @param key parameter key.
     * @param requestValue requestValue not null.
     * @return true, when equal.
     */
    protected static boolean equalsNonEmptyParameter(Map<String, Object> parameters, String key, String requestValue) {
        // Throws if the key is absent, not a String, or empty, so a false result only ever means
        // "present but different".
        String targetValue = getNonEmptyParameter(parameters, key);
        return Preconditions.checkNotNull(requestValue).equals(targetValue);
    }

    /**
     * Check whether str value is equals parameter value.
     * @param parameters parameters not null.
     * @param key parameter key.
     * @param str requestValue not null.
     * @return true, when equal.
     */
    protected static boolean equalsParameter(Map<String, Object> parameters, String key, String str) {
        // A missing key gives false, whereas a key mapped to null still reaches equals and also
        // gives false.
        if (!Preconditions.checkNotNull(parameters).containsKey(Preconditions.checkNotNull(key))) {
            return false;
        } else {
            Object value = parameters.get(key);
            return Preconditions.checkNotNull(str).equals(value);
        }
    }

    /**
     * get parameter.
     * @param parameters parameters not null.
     * @param key parameter key not null.
     * @return value to be nullable.
     * @exception IllegalArgumentException if value is not a String.
     */
    protected static Integer getIntegerParameter(Map<String, Object> parameters, String key) {
        // Both an absent key and a null value produce null.
        Object value = Preconditions.checkNotNull(parameters).get(Preconditions.checkNotNull(key));
        if (value == null) {
            return null;
        } else {
            if (!(value instanceof String)) {
                throw new IllegalArgumentException(key + " must String class");
            } else {
                // A String that does not parse is passed straight through to the library helper;
                // this method adds no handling of its own for it.
                return com.google.common.primitives.Ints.tryParse((String) value);
            }
        }
    }

    /**
     * get parameter.
     * @param parameters parameters not null.
     * @param key parameter key not null.
     * @return value not null.
     * @exception IllegalArgumentException if value is null or empty.
     */
    protected static String getNonEmptyParameter(Map<String, Object> parameters, String key) {
        Object value = Preconditions.checkNotNull(parameters).get(Preconditions.checkNotNull(key));
        // Also rejects a missing key, since null is not an instance of String.
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(key + " must String class");
        } else if (((String) value).isEmpty()) {
            throw new IllegalArgumentException(key + " must not null or empty");
        }
        return (String) value;

    }

    /**
     * Must function integer parameter
     * @param parameters not null
     * @param key paramter key
     * @return Integer not null.
     */
    protected static Integer getNonNullIntegerParameter(Map<String, Object> parameters, String key) {
        Integer value = getIntegerParameter(parameters, key);
        // Absent or null becomes IllegalArgumentException here, while a non-String value has
        // already thrown inside getIntegerParameter.
        if (value == null) throw new IllegalArgumentException(key + " must Integer");
        return value;
    }

    /**
     * Map 에서 Key 에 해당하는 Parameter를 불러 오되,
     * 반드시 들어 있는 값임을 검증하고, 들어 있지 않으면, Exception을 발생 시킨다.
     * @param parameters function parameter
     * @param parameterKey parameter key
     * @param <T> parameter return type
     * @return parameter object
     */
    protected static <T> T getNonNullParameter(Map<String, Object> parameters, ParameterKey parameterKey) {
        // Unlike the String overload, a missing value throws NullPointerException, not
        // IllegalArgumentException.
        Object value = getParameter(parameters, parameterKey);
        if (value != null) {
            return (T) value;
        }else{
            throw new NullPointerException(parameterKey + " value must not null.");
        }
    }

    /**
     * Function parameter
     * @param parameters 파라메터 전체
     * @param key function parameter key
     * @return not null object
     */
    protected static String getNonNullParameter(Map<String, Object> parameters, String key) {
        // Any non-String, including null or an absent key, throws; the empty string is accepted.
        Object value = Preconditions.checkNotNull(parameters).get(Preconditions.checkNotNull(key));
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(key + " must String class");
        } else {
            return (String) value;
        }
    }

    /**
     * Map 으로 부터 Paramter Key에 해당하는 Object를 읽고 이 객체는 Json 형식으로 Map에 들어 있기 때문에,
     * Map에서 Json 객체를 읽은 후, Json 객체를 Object 객체로 변환 하여 리턴 해 준다.
     *
     * 만약 Parameter Key에서 요구 되는 타입이 String 타입의 경우, Map의 String 객체를 Object 객체로 반환 한다.
     *
     * @param parameters function parameter
     * @param parameterKey Function parameter key
     * @param <T> Object type
     * @return Object value
     */
    protected static <T> T getParameter(Map<String, Object> parameters, ParameterKey parameterKey) {
        // Looked up by the key's name(); an absent key returns null, but a present null value
        // fails the String check below.
        if (!Preconditions.checkNotNull(parameters).containsKey(Preconditions.checkNotNull(parameterKey).name())) {
            return null;
        } else {
            Object value = parameters.get(parameterKey.name());

            if (!(value instanceof String)) {
                throw new IllegalArgumentException(parameterKey + " must String class");
            }else if (String.class.equals(parameterKey.getValueClass())) {
                return (T) value;
            }else{
                return (T) jsonToObject((String) value, parameterKey.getValueClass());
            }
        }
    }


    /**
     * Check whether call from module thread when receive interrupted exception is.
     */
    private boolean isCancelledFromEngine(Object callId){
        // The future can be gone either because cancel() removed it after a successful cancel or
        // because this task's own finally block ran. The finally block runs after the catch block,
        // so here a missing entry means cancel() took it out.
        Future<?> future = mFutures.get(callId);

        //callId 와 매칭 되는 Future 객체가 있는지 먼저 검사 한다.
        if (future == null) {
            return true;        // engine 에 의해서 이미 명시적인 Cancel 처리가 되었다고 판단
        }

        return future.isCancelled();
    }

    private static Object jsonToObject(String json, Class valueClass) {
        // An empty string decodes to null and never reaches JsonableContainer.
        if (json.isEmpty()) {
            return null;
        }
        try {
            JsonableContainer jsonableObject = JsonableContainer.fromJson(json);
            return jsonableObject.getObject(valueClass);

        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(valueClass.getName() + " not found", e);
        }
    }

    /**
     * Json 객체를 이용해서 Parameter map에 ParameterKey를 키로 Value를 Map에 입력 시켜 준다.
     * Json 객체로 입력 되기 때문에 String 값을 제외한 나머지 값의 경우 JsonableContainer.toJson() 메소드를 이용해서
     * String 형식으로 변환 된 문자열을 Map에 입력 시킨다.
     * @param parameters function parameter
     * @param parameterKey function parameter key
     * @param value json able object value which is one of Jsonable Object
     */
    protected static void putParameter(Map<String, Object> parameters, ParameterKey parameterKey, Object value) {
        String httpParameterValue;
        // Mirrors getParameter: String-typed keys are stored raw, and every other type is stored
        // as JSON text that getParameter decodes with the same valueClass.
        if (String.class.equals(parameterKey.getValueClass())) {    //String 형식의 경우, Json 형식으로 변경하지 않는다.
            if (!(value instanceof String)) {
                throw new IllegalArgumentException("jsonableObject must String class. " +
                        "String.class value must not null.");
            } else {
                httpParameterValue = (String) value;
            }
        } else {
            // JSON encoding here carries the key's declared class, which getParameter later passes
            // to getObject.
            JsonableContainer object = new JsonableContainer(parameterKey.getValueClass(), value);
            httpParameterValue = JsonableContainer.toJson(object);
        }

        parameters.put(parameterKey.name(), httpParameterValue);
    }

    /**
     * Terminate internal.
     *
     * @param moduleContext not null
     * @throws ModuleException exception
     */
    private void terminateInternal(ModuleContext moduleContext) throws ModuleException {
        // cancel all running or non-running tasks!!
        for (Runnable queued : mExecutorService.shutdownNow()) {
            // Queued tasks see the terminating flag, report onCancel and remove their futures.
            queued.run();
        }

        try {
            // shutdownNow interrupts the running tasks. Those that end by InterruptedException and
            // find their future uncancelled report onCancel to their callbacks.
            boolean successTerminate = mExecutorService.awaitTermination(mTerminateTimeoutMillis, TimeUnit.MILLISECONDS);

            if (!successTerminate) {
                mLogger.error("<{}>:terminate() : timeout shutdown. mFutures={}", mModuleSimpleName, mFutures);
                throw new ModuleException("timeout shutdown. module = " + mModuleSimpleName);
            }

        } catch (InterruptedException e) {
            mLogger.warn("terminate() : InterruptedException", e);
            Thread.currentThread().interrupt();
            throw new ModuleException("terminate interrupted", e);
        } finally {

            // Runs on success, timeout and interrupt alike, so the subclass always gets its
            // cleanup. The fields are cleared afterwards, which makes isInitialized false even
            // when a ModuleException is thrown.
            try {
                terminateModule(moduleContext);
            } finally {
                // Clearing these allows initialize to be called again later; initialize rejects a
                // module that is still initialized.
                mExecutorService = null;
                mModuleContext = null;
            }
        }
    }

    /**
     * assert mModuleContext in initialize state.
     */
    protected void assertInitialized() {
        // Throws the Guava state error when initialize has not run or terminate has already
        // cleared the fields.
        Preconditions.checkState(isInitialized());
    }

    /**
     * Check whether the thread is the same as the module thread.
     * Throws an IllegalStateException exception.
     * Don't allow unallowed threads use to handle resources.
     */
    protected void assertRunOnMyModuleThread() {
        if (!isMyModuleThread()) {
            throw new IllegalStateException("Must run on " + mModuleSimpleName + "ModuleThread!!");
        }
    }

    /**
     * Guards the lifecycle and dispatch entry points. A module thread calling terminate would wait
     * on itself, and one calling prepare or execute would submit into its own pool.
     */
    protected void assertRunOnOtherThread() {
        if (isMyModuleThread()) {
            throw new IllegalStateException("Must run on other thread. Not "
                    + mModuleSimpleName + "ModuleThread!!");
        }
    }


    /**
     * Never blocks. It only requests an interrupt, and the running task may still finish and
     * report on its own.
     */
    @Override
    public final void cancel(ExecutionContext executionContext) {
        mLogger.trace("<{}>:cancel() : context={}", mModuleSimpleName, executionContext);

        assertInitialized();

        ID id = Preconditions.checkNotNull(executionContext).getID();
        // A null here means the task already finished, was already cancelled, or the ID was never
        // submitted; all are treated as a no-op.
        Future<?> future = mFutures.get(id);

        if (future != null) {
            // future 의 thread 가 Interrupt 예외를 catch 할 수 있도록 true 로 지정한다.
            boolean cancelled = future.cancel(true);

            mLogger.trace("<{}>:cancel() : canceled. id={}, cancelled={}", mModuleSimpleName, id, cancelled);

            // The entry is removed only when the cancel took effect. A failed cancel means the
            // task is completing and will remove its own entry in its finally block.
            if (cancelled) {
                // remove mFuturesPutRemoveLock 획득하고 remove 처리.
                synchronized (mFuturesPutRemoveLock) {
                    mFutures.remove(id);
                }
            }

        } else {
            // may be finished.
            mLogger.trace("<{}>:cancel() : future is null. may be finished. id={}", mModuleSimpleName, id);
        }
    }


    @Override
    public final void execute(ExecutionContext executionContext) {
        mLogger.trace("<{}>:execute() : in context={}", mModuleSimpleName, executionContext);

        callFunction(executionContext, CallType.EXECUTE);

        mLogger.trace("<{}>:execute() : out context={}", mModuleSimpleName, executionContext);
    }


    /**
     * Function 에 대한 Execute
     * @param executionContext executionContext
     * @param functionName function name.
     * @param parameters function parameter
     * @return function result
     * @throws ModuleException module exception.
     * @throws InterruptedException Interrupt exception.
     */
    protected abstract FunctionResult executeFunction(ExecutionContext executionContext,
                                           String functionName,
                                           Map<String, Object> parameters) throws ModuleException, InterruptedException;

    /** find mandatory service, if not found, throw ModuleException. */
    protected <T> T findMandatoryService(Class<T> serviceClazz) throws ModuleException {
        T service;

        try {
            // Both a PlatformException and a null result become the same ModuleException. The
            // cause of the PlatformException is not chained.
            service = mModuleContext.getPlatform().findService(serviceClazz);
        } catch (PlatformException e) {
            mLogger.error("<{}>:findMandatoryService() failed. serviceClazz={}", mModuleSimpleName, serviceClazz);
            throw new ModuleException("Not found mandatory service " + serviceClazz.getName());
        }
        if (service == null) {
            throw new ModuleException("Not found mandatory service " + serviceClazz.getName());
        }

        return service;
    }

    /**
     * fire broadcast event that all module can be handle it.
     * Must run in module thread.
     * @param eventType not null.
     * @param parameters not null.
     * @throws ModuleException no module can handle this event!
     */
    protected void fireBroadcastEvent(String eventType, Map<String, Object> parameters) throws ModuleException {
        // This method requires both the module-thread check and the initialized check, while
        // fireUnicastEvent only checks the thread.
        assertRunOnMyModuleThread();
        assertInitialized();

        mLogger.trace("<{}>:fireBroadcastEvent() : eventType={}, parameters={}", mModuleSimpleName, eventType, parameters);

        try {
            mModuleContext.fireEvent(Preconditions.checkNotNull(eventType),
                                    Preconditions.checkNotNull(parameters));
        } catch (ResolveException e) {
            mLogger.warn("<{}>:fireBroadcastEvent() : ResolveException. eventType={}, parameters={}",
                    mModuleSimpleName, eventType, parameters);
            throw new ModuleException("must resolve eventType=" + eventType, e);
        }
    }

    /**
     * fire unicast event that caller can handle it.
     * Must run in module thread.
     * @param executionContext not null.
     * @param eventType not null.
     * @param parameters not null.
     * @throws ModuleException no module can handle this event!
     */
    protected void fireUnicastEvent(ExecutionContext executionContext, String eventType,
                                    Map<String, Object> parameters) throws ModuleException {
        assertRunOnMyModuleThread();

        mLogger.trace("<{}>:fireUnicastEvent() : eventType={}, parameters={}", mModuleSimpleName, eventType, parameters);

        try {
            executionContext.fireEvent(Preconditions.checkNotNull(eventType),
                                      Preconditions.checkNotNull(parameters));
        } catch (ResolveException e) {
            mLogger.warn("<{}>:fireUnicastEvent() : ResolveException. eventType={}, parameters={}",
                    mModuleSimpleName, eventType, parameters);
            throw new ModuleException("must resolve eventType=" + eventType, e);
        }
    }


    /**
     * Returns the current information of this module.
     * @param config The performance config.
     */
    public PerformanceRecord getCurrent(PerformanceConfig config) {
        // Reports only the number of tracked futures, which counts tasks submitted but not yet
        // finished or cancelled.
        return PerformanceRecord.builder(AbstractCancelableModule.class.getSimpleName() +
                "<" + mModuleSimpleName + ">")
            .addValue(new PerformanceValue("mFutures size", String.valueOf(mFutures.size())))
            .build();
    }
    /**
     * Returns ModuleContext.
     * This context is initialized module by Engine.
     * Initialized if not null.
     * @return null 가능.
     */
    protected ModuleContext getModuleContext() {
        return mModuleContext;
    }

    /**
     * Gets the count of futures currently being processed by this function.
     * @return The number of concurrently running futures.
     */
    protected int getRunningFuturesCount() {
        return mFutures.size();
    }

    @Override
    public final void initialize(ModuleContext context) throws ModuleException {
        mLogger.trace("<{}>:initialize() : context={}", mModuleSimpleName, context);
        // A second initialize without terminate fails here, before any executor is created.
        Preconditions.checkState(!isInitialized());
        assertRunOnOtherThread();

        mModuleContext = Preconditions.checkNotNull(context);

        final ModuleThreadFactory moduleThreadFactory = new ModuleThreadFactory(mModuleSimpleName);

        switch (mExecutorType) {
        case SINGLE:
            mExecutorService = Executors.newSingleThreadExecutor(moduleThreadFactory);
            break;
        case CACHED:
            mExecutorService = Executors.newCachedThreadPool(moduleThreadFactory);
            break;
        case FIXED:
            // Any pool size of zero or below, including the -1 default, fails here with the Guava
            // argument error.
            Preconditions.checkArgument(mPoolSize > 0);
            mExecutorService = Executors.newFixedThreadPool(mPoolSize, moduleThreadFactory);
            break;
        default:
            throw new IllegalArgumentException("not supported executor type");
        }

        // Runs last, so the subclass may already submit or use runOnModuleThread, since the
        // executor exists.
        initializeModule(context);
    }

    /**
     * module initialize.
     * @param context context
     * @throws ModuleException exception
     */
    protected abstract void initializeModule(ModuleContext context) throws ModuleException;

    /**
     * Returns whether it is initialized module.
     * @return status
     */
    protected boolean isInitialized() {
        // Both fields are set in initialize and cleared together in terminateInternal.
        return mExecutorService != null && mModuleContext != null;
    }

    /** check is my module thread. utility method. */
    protected boolean isMyModuleThread() {
        final Thread currentThread = Thread.currentThread();

        // Matching is by module name, not by executor identity.
        if (currentThread instanceof ModuleThread) {
            ModuleThread moduleThread = (ModuleThread) currentThread;
            return mModuleSimpleName.equals(moduleThread.getModuleName());
        } else {
            return false;
        }
    }

    /**
     * Gets whether the module is terminating.
     * @return True if the module is being terminated. False if the module is not being terminated.
     */
    protected boolean isTerminating() {
        return mTerminating.get();
    }

    @Override
    public final void prepare(ExecutionContext executionContext) {
        mLogger.trace("<{}>:prepare() : in context={}", mModuleSimpleName, executionContext);

        callFunction(executionContext, CallType.PREPARE);

        mLogger.trace("<{}>:prepare() : out context={}", mModuleSimpleName, executionContext);
    }


    /**
     * prepare.
     * @param executionContext executionContext
     * @param functionName function name.
     * @param parameters parameters
     * @return FunctionResult result
     * @throws ModuleException module exception.
     * @throws InterruptedException Interrupt exception.
     */
    protected abstract FunctionResult prepareFunction(ExecutionContext executionContext,
                                                               String functionName,
                                                               Map<String, Object> parameters) throws ModuleException, InterruptedException;




    /** run task in module thread. */
    protected void runOnModuleThread(final Runnable action) {
        // Running inline when already on a module thread avoids queuing behind the caller, which
        // on a SINGLE executor would block until the current task ends.
        if (isMyModuleThread()) { // run immediately
            Preconditions.checkNotNull(action).run();

        } else { // submit to executor and run
            // Read once into a local because terminate may set the field to null concurrently.
            // When it is null or the executor rejects the action, the action is silently dropped.
            final ExecutorService executorService = mExecutorService;
            if (executorService != null) {

                try {
                    Preconditions.checkNotNull(action);

                    executorService.execute(action);

                } catch (RejectedExecutionException e) {
                    mLogger.warn("<{}>:runOnModuleThread() : action={}, AbstractCancelableModule={}",
                            mModuleSimpleName, action, this);
                    mLogger.error("runOnModuleThread#run() : RejectedExecutionException", e);
                }
            }
        }
    }



    @Override
    public final void terminate(ModuleContext moduleContext) throws ModuleException {
        mLogger.trace("<{}>:terminate() : context={}", mModuleSimpleName, moduleContext);

        assertInitialized();
        assertRunOnOtherThread();

        try {
            // The flag is true only for the duration of terminateInternal, so subclasses can check
            // isTerminating from terminateModule or from interrupted tasks.
            mTerminating.set(true);
            terminateInternal(moduleContext);
            
        } finally {
            mTerminating.set(false);
        }
    }

    /**
     * terminate module.
     * @param context context
     * @throws ModuleException exception
     */
    protected abstract void terminateModule(ModuleContext context) throws ModuleException;


    @Override
    public String toString() {
        // mExecutorType is added twice.
        return MoreObjects.toStringHelper(AbstractCancelableModule.class)
                .add("mExecutorType", mExecutorType)
                .add("mPoolSize", mPoolSize)
                .add("mModuleContext", mModuleContext)
                .add("mExecutorType", mExecutorType)
                .add("mExecutorService", mExecutorService)
                .add("mFutures", mFutures)
                .toString();
    }




    /**
     * Runnable task that execute functions.
     * Call prepare or execute method.
     *
     */
    private final class FunctionRunnable implements Runnable {
        private final ExecutionContext context;
        private final CallType callType;
        private final Object callId;
        private final String functionName;
        private final CompletionCallback callback;
        private final Map<String, Object> mParameters;


        private FunctionRunnable(ExecutionContext context, CallType callType, Object callId, String functionName,
                                 CompletionCallback callback, Map<String, Object> parameters) {
            this.context = context;
            this.callType = callType;
            this.callId = callId;
            this.functionName = functionName;
            this.callback = callback;
            this.mParameters = parameters;
        }


        @Override
        public void run() {
            // Exactly one of onComplete, onCancel or onError is called, except when the engine
            // cancelled the call, in which case none is.
            try {
                mLogger.trace("<{}>:Runnable#run() : start id={}, functionName={}", mModuleSimpleName, callId, functionName);

                if (isTerminating()) {
                    callback.onCancel();
                    return;
                }

                // assert my module thread.
                assertRunOnMyModuleThread();

                FunctionResult functionResult;
                if (callType == CallType.PREPARE) {
                    functionResult = prepareFunction(context, functionName, mParameters);
                } else {
                    functionResult = executeFunction(context, functionName, mParameters);
                }

                // Any result other than COMPLETE, null included, is reported as a cancel.
                if (functionResult == FunctionResult.COMPLETE) {
                    mLogger.trace("<{}>:Runnable#run() : complete id={}, functionName={}",
                            mModuleSimpleName, callId, functionName);
                    callback.onComplete();
                } else {
                    mLogger.trace("<{}>:Runnable#run() : cancel id={}, functionName={}",
                            mModuleSimpleName, callId, functionName);
                    callback.onCancel();
                }

            } catch (InterruptedException e) {

                boolean cancelledFromEngine = isCancelledFromEngine(callId);

                mLogger.trace("<{}>:Runnable#run() : InterruptedException id={}, functionName={}, cancelledFromEngine={}",
                          mModuleSimpleName, callId, functionName, cancelledFromEngine);

                // An interrupt from shutdownNow or from the task itself leaves the future
                // uncancelled and so is reported as onCancel. After cancel(), the engine already
                // knows about the cancel.
                if (!cancelledFromEngine) {
                    // interrupted by module logic, not by an engine cancel
                    mLogger.trace("Runnable#run() : Interrupted from module (not engine). callback onCancel()", e);
                    callback.onCancel();
                }else{
                    // cancelled by the engine, which needs no callback
                    mLogger.trace("<{}>:Runnable#run() : Cancelled from engine. not callback. id={}, functionName={}",
                            mModuleSimpleName, callId, functionName);
                }
            } catch (RuntimeException | ModuleException e) {
                mLogger.warn("<{}>:Runnable#run() : RuntimeException | ModuleException id={}, functionName={}",
                        mModuleSimpleName, callId, functionName);
                mLogger.error("Runnable#run() : RuntimeException | ModuleException", e);
                // Checked and runtime failures from the subclass go to onError. Errors such as
                // OutOfMemoryError are not caught, and no callback fires for them.
                callback.onError(e);

            } finally {
                // finished task. remove its future under mFuturesPutRemoveLock.
                synchronized (mFuturesPutRemoveLock) {
                    mFutures.remove(callId);
                }

                mLogger.trace("<{}>:Runnable#run() : finished id={}, functionName={}", mModuleSimpleName, callId, functionName);
            }
        }
    }
}
