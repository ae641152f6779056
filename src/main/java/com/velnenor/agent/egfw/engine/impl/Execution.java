/*
 * Gathers the outcome of an execution in Result: values, properties keyed by PropertyImpl, errors
 * and a canceled flag. Once close() is called, add, addAll, addError and addProperty do nothing,
 * while addErrorOnAbort still records. Collections are created lazily, and the getters fall back
 * to empty ones.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.engine.result.ExecutionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class consists only of static execution-related classes.
 * 
 */
public final class Execution {

	public static class Result implements ExecutionResult {

		/**
		 * A shared, already closed instance: anything added to it is dropped, so it can stand for
		 * an empty result.
		 */
		public static final Result NULL = new Result();

		static {
			NULL.close();
		}

		private boolean mClosed = false;
		private boolean mCanceled = false;
		private List<Throwable> mErrors;
		private Map<PropertyImpl, Object> mProperties;
		private List<Object> mValues;

		public Result() {
			super();
		}

		/**
		 * Null values are ignored, and the list is only created for the first value kept.
		 */
		public void add(final Object value) {
			if (mClosed) {
				return;
			} else if (value == null) {
				return;
			}

			if (mValues == null) {
				mValues = new ArrayList<Object>();
			}

			mValues.add(value);
		}

		/**
		 * Merges properties, then values, then errors through this result's own add methods. The
		 * closed check, null filtering and AbortException cancel rule all apply, and an existing
		 * property is overwritten by the other result's value.
		 */
		void addAll(final Result result) {
			if (mClosed) {
				return;
			}

			if (result.mProperties != null) {
				for (final Map.Entry<PropertyImpl, Object> e : result.mProperties.entrySet()) {
					final Object k = e.getKey();
					// The key is already typed PropertyImpl, so this only skips a null key, which
					// instanceof rejects.
					if (!(k instanceof PropertyImpl)) {
						continue;
					}

					final Object v = e.getValue();
					addProperty((PropertyImpl) k, v);
				}
			}

			if (result.mValues != null) {
				for (final Object v : result.mValues) {
					add(v);
				}
			}

			if (result.mErrors != null) {
				for (final Throwable e : result.mErrors) {
					addError(e);
				}
			}
		}

		void addError(final Throwable cause) {
			if (mClosed) {
				return;
			}

			if (mErrors == null) {
				mErrors = new ArrayList<Throwable>();
			}

			// An abort both records the error and marks the result canceled.
			if (cause instanceof AbortException) {
				mCanceled = true;
			}

			mErrors.add(cause);
		}

		/**
		 * Unlike addError, this ignores mClosed and never sets mCanceled.
		 */
		void addErrorOnAbort(final Throwable cause) {
			if (mErrors == null) {
				mErrors = new ArrayList<Throwable>();
			}

			mErrors.add(cause);
		}

		public void addProperty(final PropertyImpl property, final Object value) {
			if (mClosed) {
				return;
			}

			if (mProperties == null) {
				mProperties = new HashMap<PropertyImpl, Object>();
			}

			mProperties.put(property, value);
		}

		void close() {
			mClosed = true;
		}

		@Override
		public List<Throwable> getErrors() {
			return (mErrors != null) ? mErrors : Collections.<Throwable> emptyList();
		}

		@Override
		public Map<PropertyImpl, Object> getProperties() {
			return (mProperties != null) ? new HashMap<PropertyImpl, Object>(mProperties) : Collections
					.<PropertyImpl, Object> emptyMap();
		}

		public List<Object> getValues() {
			// Like getErrors, this returns the live list, whereas getProperties returns a copy.
			return (mValues != null) ? mValues : Collections.<Object> emptyList();
		}

		@Override
		public boolean hasError() {
			return (mErrors != null) && !mErrors.isEmpty();
		}

		@Override
		public boolean isCanceled() {
			return mCanceled;
		}

		boolean isClosed() {
			return mClosed;
		}

		public void setCanceled() {
			mCanceled = true;
		}
	}

	/**
	 * Prevents instantiation.
	 */
	private Execution() {
	}
}
