/*
 * Short-term types, each confirmed type paired with a tentative Maybe/May variant.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm;

public enum ShortTermActivityType {
    Unknown, Stay, Moving, Bus, MaybeBus, Train, MaybeTrain, Car, MaybeCar,
    Bicycle, MaybeBicycle, Walk, MayWalk, Run, MayRun
}
