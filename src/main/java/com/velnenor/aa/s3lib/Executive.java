/*
 * When the watch point is entered from outside, the hook looks up the LocationAvailabilityTask
 * instance through the adapter and runs its availability check with that task's client adapter.
 * Otherwise it does nothing.
 */
package com.velnenor.aa.s3lib;

import android.content.Context;

import com.velnenor.aa.s3lib.task.LocationAvailabilityTask;

class Executive extends S3Task {

    void watch(S3TaskAdapterForInternal adapter, S3Core.WatchPoint wpoint, String logPrefix) {
        if (wpoint.enterFromExternal) {
            LocationAvailabilityTask locationAvailabilityTask =
                adapter.getTaskInstance(LocationAvailabilityTask.class, LocationAvailabilityTask.Factory.class.getName());
            if (locationAvailabilityTask != null) {
                locationAvailabilityTask.check(adapter.getClientAdapter(LocationAvailabilityTask.Factory.class.getName()));
            }
        }
    }

    Executive(Context ctx) {
    }
}
