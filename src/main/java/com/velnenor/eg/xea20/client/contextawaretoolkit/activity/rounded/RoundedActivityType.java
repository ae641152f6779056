/*
 * Reduced activity types produced from raw readings; Stay corresponds to raw STILL.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded;

public enum RoundedActivityType {
    Unknown, Stay, Bus, Train, Car, Bicycle, Walk, Run
}
