package com.draratro.csx.sagent.fw.messaging;

import com.draratro.csx.sagent.fw.common.Coded;
import com.draratro.csx.sagent.fw.util.Preconditions;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Exception of message transport, holding the error type and the related {@link SAgentMessage}.
 *
 */
public class SAgentMessageException extends Exception implements Coded {

    /**
     * type of error.
     *
     */
    public enum ErrorType implements Coded {

        /**
         * This message is not acceptable because type of the message.
         */
        NOT_ACCEPTABLE_MESSAGE_TYPE("NOT_ACCEPTABLE_MESSAGE_TYPE"),

        /**
         * The {@link MessageAgent} can't handle because the contents of the message.
         */
        MALFORMED_MESSAGE("MALFORMED_MESSAGE"),

        /**
         * The message transport is failed.
         */
        DISPATCH_FAILED("DISPATCH_FAILED"),

        /**
         * General framework internal error.
         */
        INTERNAL_ERROR("INTERNAL_ERROR");

        private final String mCode;

        private ErrorType(String code) {
            mCode = code;
        }

        @Override
        public String getCode() {
            return mCode;
        }
    }

    private final ErrorType type;

    private final SAgentMessage message;

    /**
     * @param type
     *            type of error.
     * @param message
     *            a message whose contents support that the message can't be transported.
     */
    public SAgentMessageException(ErrorType type, SAgentMessage message) {
        // A null cause leaves the exception with no cause chain.
        this(type, message, null);
    }

    /**
     * @param type
     *            type of error.
     * @param message
     *            a message whose contents support that the message can't be transported.
     * @param cause
     *            an original exception.
     */
    public SAgentMessageException(ErrorType type, SAgentMessage message, Throwable cause) {
        // Type is null-checked here, so getCode never throws; the message is the type name
        // followed by the message's text, or by nothing when the message is null.
        super(String.valueOf(Preconditions.checkNotNull(type, "SAgentMessageException.Type")) + ObjectUtils.toString(message), cause);
        this.type = type;
        this.message = message;
    }

    public ErrorType getType() {
        return type;
    }

    @Override
    public String getCode() {
        return type.getCode();
    }
}
