package com.velnenor.hostapp.xea20.data.state;

/**
 * Data setup state.
 *
 * <p>
 * OFF             : Data setup is not started.
 * IDLE            : Data setup is in idle state.
 * STOPPING        : Data setup is in the process of stopping.
 * CHECKING        : Data setup is checking state of data.
 * DOWNLOADING     : Data setup is downloading data.
 * UPDATING        : Data setup is updating data.
 * SELECTING       : Data setup is select language.
 * </p>
 */
public enum DataSetupState {
    /** Data set the state is in the default state. */
    OFF,
    /** Data setup is in idle state. */
    IDLE,
    /** Data setup is in the process of stopping. */
    STOPPING,
    /**
     * Working states entered while a setup step runs; SELECTING covers language selection.
     */
    CHECKING,
    DOWNLOADING,
    UPDATING,
    SELECTING
}
