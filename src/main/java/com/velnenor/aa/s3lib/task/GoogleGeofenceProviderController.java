/*
 * Looked up by class through the adapter as the Raw provider.
 */
package com.velnenor.aa.s3lib.task;

public class GoogleGeofenceProviderController extends GeofenceProviderController {
}
