/*
 * Collects communication options through setters and packs them into one integer, which
 * encodeFlags returns as a decimal string. Each boolean option maps to a single bit defined by
 * Flag, and the two reply periods fill 4-bit fields above those bits. Fields start false and zero,
 * so an untouched instance still sets the three no-confirm bits and encodes as 7.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2;

public final class CommunicationOptions {
    private final int defaultPeriod;

    private boolean noConfirmRead;
    private boolean noConfirmReply;
    private boolean noConfirmSend;
    private boolean autoReply;
    private boolean notifySound;
    private boolean readoutSent;
    private int canReplyPeriod;
    private boolean suppressConfirmReplySystemUtterance;
    private int replySkipConfirmPeriod;

    /**
     * Each flag occupies one of bits 0 to 9; encodeFlags never sets bits 7 to 9. The period fields
     * start at bit 10, so they never overlap a flag.
     */
    public enum Flag {
        NO_CONFIRM_READ(1 << 0),
        NO_CONFIRM_REPLY(1 << 1),
        NO_CONFIRM_SEND(1 << 2),
        AUTO_REPLY(1 << 3),
        NOTIFY_SOUND(1 << 4),
        READOUT_SENT(1 << 5),
        SUPPRESS_CONFIRM_REPLY_SYSTEM_UTTERANCE(1 << 6),
        RESERVE3(1 << 7),
        RESERVE4(1 << 8),
        RESERVE5(1 << 9);

        private final int bit;

        Flag(int bit) {
            this.bit = bit;
        }

        /* package */ int getValue() {
            return bit;
        }
    }

    public CommunicationOptions() {
        defaultPeriod = 10;
    }

    public String encodeFlags() {
        // Adding works like a bitwise OR here because each flag is a distinct single bit and is
        // added at most once.
        int value = 0;

        // The three NO_CONFIRM_* bits are set when the corresponding option is off
        if (!noConfirmRead) {
            value += Flag.NO_CONFIRM_READ.getValue();
        }
        if (!noConfirmReply) {
            value += Flag.NO_CONFIRM_REPLY.getValue();
        }
        if (!noConfirmSend) {
            value += Flag.NO_CONFIRM_SEND.getValue();
        }
        if (autoReply) {
            value += Flag.AUTO_REPLY.getValue();
        }
        if (notifySound) {
            value += Flag.NOTIFY_SOUND.getValue();
        }
        if (readoutSent) {
            value += Flag.READOUT_SENT.getValue();
        }
        if (suppressConfirmReplySystemUtterance) {
            value += Flag.SUPPRESS_CONFIRM_REPLY_SYSTEM_UTTERANCE.getValue();
        }

        // Both periods are packed as 4-bit values starting at bits 10 and 14
        value += ((canReplyPeriod & 0x0F) << 10);
        // Only the low four bits of each period are kept, so 17 becomes 1. For example,
        // canReplyPeriod 3 adds 3072 and replySkipConfirmPeriod 2 adds 32768.
        value += ((replySkipConfirmPeriod & 0x0F) << 14);

        // Example: with every option at its default except autoReply set to true, the value is 7 +
        // 8 = 15, returned as "15".
        return String.valueOf(value);
    }

    public void setNoConfirmRead(boolean noConfirmRead) {
        this.noConfirmRead = noConfirmRead;
    }

    public void setNoConfirmReply(boolean noConfirmReply) {
        this.noConfirmReply = noConfirmReply;
    }

    public void setNoConfirmSend(boolean noConfirmSend) {
        this.noConfirmSend = noConfirmSend;
    }

    public void setReadoutSent(boolean readound) {
        this.readoutSent = readound;
    }

    public void setAutoReply(boolean autoReply) {
        this.autoReply = autoReply;
    }

    public void setNotifySound(boolean notifySound) {
        this.notifySound = notifySound;
    }

    public void setCanReplyPeriod(int canReplyPeriod) {
        this.canReplyPeriod = canReplyPeriod;
    }

    public void setCommConfirmReplySuppressSystemUtterance(boolean suppressConfirmReplySystemUtterance) {
        this.suppressConfirmReplySystemUtterance = suppressConfirmReplySystemUtterance;
    }

    public void setReplySkipConfirmPeriod(int replySkipConfirmPeriod) {
        this.replySkipConfirmPeriod = replySkipConfirmPeriod;
    }
}
