package com.velnenor.anytimetalk.core;

/**
 * An error reported to the listeners of the talk core: a code and a message.
 */
public class ServiceError {

    /**
     * Kinds of errors. Callers match some codes by ordinal (INVALID_ROOM_ID 9, PRESET_INFO_FAILED
     * 16, NETWORK_UNAVAILABLE 22, INVALID_FORMAT 27, UNSUPPORTED_API_VERSION 28), so the order is
     * fixed.
     */
    public enum ErrorCode {
        NO_ERROR,
        UNKNOWN,
        NOT_SIGN_IN,
        SIGN_IN_INVALID_ACCOUNT,
        SIGN_IN_INVALID_TOKEN,
        SIGN_IN_REDUNDANT,
        SIGN_IN_UNEXPECTED,
        SIGN_OUT_FAILED,
        SIGN_OUT_NEED_SIGN_IN,
        INVALID_ROOM_ID,
        INVALID_ACCESS_ID,
        INVALID_GUEST_ID,
        CREATE_ROOM_FAILED,
        ROOM_ALREADY_EXISTS,
        ROOM_OVER_LIMIT,
        ROOM_MEMBER_OVER_LIMIT,
        PRESET_INFO_FAILED,
        JOIN_FAILED,
        LEAVE_FAILED,
        NOT_JOIN,
        REMOVED_FROM_ROOM,
        RESERVE_FAILED,
        NETWORK_UNAVAILABLE,
        DISCONNECTED,
        SIGNALING_FAILED,
        SERVER_ERROR,
        PROTECT_FAILED,
        INVALID_FORMAT,
        UNSUPPORTED_API_VERSION,
        UNPROTECT_FAILED,
        CREATE_LINK_FAILED,
        LINK_EXPIRED,
        PEER_INVALID,
        DATA_CHANNEL_FAILED,
        WEBRTC_ERROR,
        CAMERA,
        ABNORMAL_ROOM_CHANGE,
        GOOGLE_PLAY_SERVICES_ERROR,
        ROOM_PROTECTED
    }

    public final ErrorCode errorCode;
    public final String errorMessage;

    public ServiceError(ErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "ServiceError{" + errorCode + ", " + errorMessage + "}";
    }
}
