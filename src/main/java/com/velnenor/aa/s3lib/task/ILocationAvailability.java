package com.velnenor.aa.s3lib.task;

import com.velnenor.aa.s3lib.S3Task;

/**
 * Interface type for the logical notification manager of {@link LocationAvailability}.
 */
public interface ILocationAvailability extends S3Task.Interface {

    /**
     * {@link S3Task.Controller} for {@link ILocationAvailability}.
     */
    abstract class Controller extends S3Task.Controller {

        /**
         * Enable or disable the LocationAvailability notification.
         *
         * @param enable if LocationAvailability notification should be enabled
         */
        public abstract void setEnabled(boolean enable);
    }

    /**
     * Handle the LocationAvailability state change.
     *
     * @param adapter the task adapter
     * @param event the event indicating what is that makes location service available or unavailable.
     */
    void onLocationAvailabilityChanged(S3Task.Adapter adapter, LocationAvailability event);
}
