package com.cymevan.spritzer.commandframework;

/**
 * Command identification definitions. this class abstract and wrap command id
 * and event command id. Command Id means request ( write ) command to hardware.
 * Event command id means response ( read ) event command from hardware.
 * 
 */
public interface CommandIds {

    /**
     * Write mode: append to file
     */
    byte WRITE_APPENDING = (byte) 0x01;

    /**
     * Write mode: truncate file
     */
    byte WRITE_TRUNCATE = (byte) 0x00;

    /**
     * Change Activity Bit
     */
    short CHANGE_ACTIVITY_BIT = (short) 0x0003;

    /**
     * Get Battery Information Command Id
     */
    short GET_BATTERY_INFO = (short) 0x0005;

    /**
     * Get Sensor Status
     */
    short GET_SENSOR_STATUS = (short) 0x0024;

    /**
     * Get Version Command Id
     */
    short GET_VERSION = (short) 0x0000;

    /**
     * Maximum Payload data size
     */
    int MAX_PAYLOAD_SIZE = 2048;

    /**
     * Power OFF Command Id
     */
    short POWER_OFF = (short) 0x0004;

    /**
     * Read File Command ID
     */
    short READ_FILE = (short) 0x0015;

    /**
     * Remove File Command ID
     */
    short REMOVE_FILE = (short) 0x0016;

    /**
     * Reset Device Command Id
     */
    short RESET_DEVICE = (short) 0x0001;

    /**
     * Enable activity Recognition command ID
     */
    short ENABLE_ACTIVITY_RECOGNITION = (short) 0x0025;

    /**
     * disable activity Recognition command ID
     */
    short DISABLE_ACTIVITY_RECOGNITION = (short) 0x0026;

    /**
     * Enable voice activity Recognition command ID
     */
    short ENABLE_VOICE_ACTIVITY_RECOGNITION = (short) 0x002B;

    /**
     * disable voice activity Recognition command ID
     */
    short DISABLE_VOICE_ACTIVITY_RECOGNITION = (short) 0x002C;

    /**
     * Audio play Command ID
     */
    short PLAY_AUDIO_PLAYER = (short) 0x0061;
    /**
     * Audio Stop command ID
     */
    short STOP_AUDIO_PLAYER = (short) 0x0062;
    /**
     * Audio pause command ID
     */
    short PAUSE_AUDIO_PLAYER = (short) 0x0063;
    /**
     * Audio release command ID
     */
    short RELEASE_AUDIO_PLAYER = (short) 0x0064;

    /**
     * Set volume command ID
     */
    short SET_VOLUME = (short) 0x0068;
    /**
     * Set audio mode command ID
     */
    short SET_AUDIO_MODE = (short) 0x0050;
    /**
     * Battery Alert Command Id
     */
    short BATTERY_ALERT = (short) 0x0006;

    /**
     * Battery Alert Bit
     */
    short BATTERY_ALERT_BIT = (short) 0x0001;

    /**
     * battery level full
     */
    short BATTERY_LEVEL_FULL = (short) 0x0001;

    /**
     * battery level mid
     */
    short BATTERY_LEVEL_MID = (short) 0x0002;

    /**
     * battery level low
     */
    short BATTERY_LEVEL_LOW = (short) 0x0003;

    /**
     * battery level empty
     */
    short BATTERY_LEVEL_EMPTY = (short) 0x0004;

    /**
     * Update Firmware Command Id
     */
    short UPDATE_FIRMWARE = (short) 0x0011;

    /**
     * write file write command id
     */
    short WRITE_FILE = (short) 0x0014;

    /**
     * Start Id for User Command
     */
    short USER_ID_START = (short) 0x0200;

    /**
     * User Action bit
     */
    short USER_ACTION_BIT = (short) 0x0100;

    /**
     * Register Event Command
     */
    short RESISTER_EVENT = (short) 0x0002;

    /**
     * Unregister Event Command
     */
    short UNRESISTER_EVENT = (short) 0x0003;

    /**
     * Command to Enable Event
     */
    short CMD_ENABLE_EVENT = (short) 0x0001;

    /**
     * Command to Disable Event
     */
    short CMD_DISABLE_EVENT = (short) 0x0002;

    /**
     * Connection Event Id
     */
    short EVENT_CONNECTION = (short) 0x0301;

    /**
     * User Action Event Command Id
     */
    short EVENT_USER_ACTION = (short) 0x0201;
    /**
     * battery Alert Event Command Id
     */
    short EVENT_BATTERY_ALERT = (short) 0x0006;
    /**
     * SensorData Bit
     */
    short SENSOR_DATA_BIT = (short) 0x0002;

    /**
     * Change Activity Event Id
     */
    short EVENT_CHANGE_ACTIVITY = (short) 0x0027;

    /**
     * Voice Activity Detected Event Id
     */
    short ACTIVITY_VOICE_DETECTED = (short) 0x002D;
    /**
     * Activity Detected Event Id
     */
    short ACTIVITY_DETECTED = (short) 0x0027;
    /**
     * command to enabling sensors ID
     */
    short ENABLE_SENSORS = (short) 0x21;
    /**
     * command to disabling sensors ID
     */
    short DISABLE_SENSORS = (short) 0x22;
    /**
     * event sensor data ID
     */
    short EVENT_SENSOR_DATA = (short) 0x23;
    /**
     * sensor data is received
     */
    short SENSOR_DATA = (short) 0x23;
}
