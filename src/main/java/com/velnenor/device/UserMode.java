/*
 * User modes, from Normal to situation modes such as Bus or Jogging.
 */
package com.velnenor.device;

public enum UserMode {

    Normal,
    AvcOnly,
    Public,
    Private,
    Bus,
    Train,
    WorkPlace,
    Car,
    Bike,
    Walking,
    Jogging;
}
