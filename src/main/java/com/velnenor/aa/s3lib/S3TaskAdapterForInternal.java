/*
 * Adds internal access to the owning S3Core, task instances and exception recording to the task
 * adapter.
 */
package com.velnenor.aa.s3lib;

interface S3TaskAdapterForInternal extends S3Task.Adapter {
	<T extends S3Task> T getTaskInstance(Class<T> type, String className);
	S3Core getInstance();
	String getClassName();
	<T extends Throwable> T recordException(T except);

	void onlyOnMainThread();
}
