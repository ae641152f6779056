package com.velnenor.aa.s3lib.task;

/**
 * APIs which are provided toward {@link FilteredGeofenceProviderTask}.
 *
 * @see FilteredGeofenceProviderTask
 */
public class FilteredGeofenceProviderController extends GeofenceProviderController {
}
