package com.velnenor.hdl.core.accessory.command;

/**
 * Used when exchanging commands with an accessory.
 * Each command contains a type (commandType) and an associated response
 * message (syncResponse), for synchronous communication.
 */
public class Command<T> {

    /**
     * Fixed at construction; mSyncResponse and mCustomCommandType are left for subclasses to fill
     * in.
     */
    private final Type mType;
    protected Object mSyncResponse;
    /**
     * Meaningful for CUSTOM_COMMAND; stays null unless a subclass assigns it.
     */
    protected T mCustomCommandType;

    public Command(Type type) {
        mType = type;
    }

    public T getCustomCommandType() {
        return mCustomCommandType;
    }

    public Object getSyncResponse() {
        return mSyncResponse;
    }

    public Type getType() {
        return mType;
    }

    @Override
    public String toString() {
        return String.format("GestureType=%s", mType);
    }

    /**
     * Lets subclasses append their own fields after the type, e.g. toString("level=%d", 5) gives
     * "GestureType=BATTERY_LEVEL_RESPONSE, level=5".
     */
    protected String toString(String format, Object... params) {
        return String.format("GestureType=%s", mType) + ", " + String.format(format, params);
    }

    /**
     * Command types
     *
     * If you wish to send custom commands, use the CUSTOM_COMMAND type in conjunction
     * with setting mCustomCommandType.
     */
    public enum Type {
        APPLICATION_VERSION_REQUEST,
        APPLICATION_VERSION_RESPONSE,
        CONNECTION_STATUS_REQUEST,
        BATTERY_LEVEL_REQUEST,
        BATTERY_LEVEL_RESPONSE,
        DISCONNECT_REQUEST,
        EVENT_REGISTRATION_REQUEST,
        EVENT_REGISTRATION_RESPONSE,
        CANCEL_EVENT_REQUEST,
        CANCEL_EVENT_RESPONSE,
        START_MOTION_SENSING_REQUEST,
        START_MOTION_SENSING_RESPONSE,
        STOP_MOTION_SENSING_REQUEST,
        STOP_MOTION_SENSING_RESPONSE,
        GET_WEARING_STATUS_REQUEST,
        GET_WEARING_STATUS_RESPONSE,
        POWER_OFF_REQUEST,
        POWER_OFF_RESPONSE,
        ALERT_EVENT_REQUEST,
        ALERT_EVENT_RESPONSE,
        DEVICE_RESET_REQUEST,
        DEVICE_RESET_RESPONSE,
        LOW_BATTERY_EVENT,
        CHARGER_CONNECTION_EVENT,
        USER_ACTION_EVENT,
        /**
         * Marks a command whose real meaning is carried in mCustomCommandType.
         */
        CUSTOM_COMMAND
    }
}
