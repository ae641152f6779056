package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.ID;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Executor;
import com.velnenor.agent.egfw.engine.ModuleExecutionContext;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.spi.module.CheckableCompletionCallback;

/**
 * Executor that forwards prepare, execute and cancel to the actual executor
 * of a function, which it creates from the component's executor factory.
 * 
 */
public class FunctionExecutor implements ESerializable, Executor {

	/**
	 * Marker stored under the status key; it is compared by identity, so only this instance counts
	 * as cancelling.
	 */
	static final Object CANCELLING = new Object();

	private static final String LOG_NAME = "Command";

	/**
	 * Key for values stored in the execution context.
	 */
	static final class Key {

		private final String mText;

		Key(final String text) {
			mText = text;
		}

		@Override
		public boolean equals(final Object o) {
			return (o == this) || ((o instanceof Key) && mText.equals(((Key) o).mText));
		}

		@Override
		public int hashCode() {
			return mText.hashCode();
		}

		@Override
		public String toString() {
			return "Function Executor Key { " + mText + " }";
		}
	}

	private static final long serialVersionUID = 2176355045368584783L;

	private final ProcedureImpl mFunction;

	/**
	 * Creates a new instance with the specified function.
	 * 
	 * @param function
	 *            The function which this executor is responsible for.
	 *            May not be null.
	 */
	public FunctionExecutor(final ProcedureImpl function) {
		mFunction = Preconditions.checkNotNull(function);
	}

	protected void callback(final CheckableCompletionCallback callback, final Throwable cause) {
		try {
			if (cause == null) {
				callback.onComplete();
			} else {
				callback.onError(cause);
			}
		} catch (final FrameworkException e) {
			Log.warnCategory(LOG_NAME, e);
		}
	}

	@Override
	public void cancel(final ModuleExecutionContext context) {
		runOn(new Runnable() {

			@Override
			public void run() {
				try {
					final ID id = context.getID();
					// The status is set first, so a prepare or execute that runs later sees it and
					// returns without calling the inner executor.
					context.setValue(new Key(id + ".Status"), CANCELLING);
					final Key k = new Key(id + ".Executor");
					// No executor is stored yet if prepare has not run, so there is nothing to
					// cancel.
					final Executor e = (Executor) context.getValue(k);
					if (e == null) {
						return;
					}

					e.cancel(context);
				} catch (final Throwable e) {
					// errors during cancellation are ignored
				}
			}
		}, context, "cancel");
	}

	@Override
	public void execute(final ModuleExecutionContext context) {
		final CheckableCompletionCallback callback = (CheckableCompletionCallback) context
				.getValue(ModuleExecutionContext.KEY_EXECUTE_CALLBACK);

		runOn(new Runnable() {

			@Override
			public void run() {
				boolean execute = false;
				Throwable cause = null;

				try {
					final ID id = context.getID();
					if (context.getValue(new Key(id + ".Status")) == CANCELLING) {
						return;
					}

					final Key k = new Key(id + ".Executor");
					final Executor e = (Executor) context.getValue(k);

					execute = true;
					e.execute(context);
				} catch (final Throwable t) {
					cause = t;
					// Failures before the inner executor is called end silently without a
					// callback; only the executor's own failure or success is reported.
					if (!execute) {
						return;
					}
				}

				callback(callback, cause);
			}
		}, context, "execute");
	}

	@Override
	public void prepare(final ModuleExecutionContext context) {
		try {
			// The executor is created on the caller's thread, so a missing factory or executor is
			// thrown straight to the caller.
			final Executor.Factory factory = mFunction.getComponent().getExecutorFactory();
			if (factory == null) {
				throw new ModuleInternalException();
			}

			final Executor executor = factory.create(mFunction);
			if (executor == null) {
				throw new ModuleInternalException("Executor not found for function " + mFunction.getFullName());
			}

			final CheckableCompletionCallback callback = (CheckableCompletionCallback) context
					.getValue(ModuleExecutionContext.KEY_PREPARE_CALLBACK);

			runOn(new Runnable() {

				@Override
				public void run() {
					boolean execute = false;
					Throwable cause = null;

					try {
						final ID id = context.getID();
						if (context.getValue(new Key(id + ".Status")) == CANCELLING) {
							return;
						}

						final Key k = new Key(id + ".Executor");
						// The executor is stored under the context ID so later execute and cancel
						// calls on the same context find it.
						context.setValue(k, executor);

						execute = true;
						executor.prepare(context);
					} catch (final Throwable t) {
						cause = t;
						if (!execute) {
							return;
						}
					}

					callback(callback, cause);
				}
			}, context, "prepare");
		} catch (final Throwable t) {
			// Rethrows checked and unchecked throwables alike without wrapping them.
			throw rethrow(t);
		}
	}

	/**
	 * Runs the specified operation, or queues it on the function's component
	 * when called from the context's queue thread.
	 *
	 * @param r
	 *            The operation to be performed. May not be null.
	 * @param context
	 *            The execution context whose queue thread decides how the
	 *            operation is run.
	 * @param operation
	 *            The name of the operation.
	 */
	protected void runOn(final Runnable r, final ModuleExecutionContext context, final String operation) {
		// On the context's queue thread the operation is handed to the component's queue instead
		// of running inline.
		if (Thread.currentThread() == context.getValue(ModuleExecutionContext.KEY_QUEUE_THREAD)) {
			mFunction.getComponent().queue(r);
		} else {
			r.run();
		}
	}

	@Override
	public String toString() {
		return mFunction.getFullName();
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The unchecked cast lets a checked exception pass out of methods that do not declare it;
		// this method never returns normally.
		throw (T) thrown;
	}
}
