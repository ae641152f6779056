/*
 * Builds and parses the 10-byte little-endian header of a command packet. The header holds a
 * 2-byte delimiter, a command word, a sequence number, the body size and a 16-bit additive
 * checksum over the first 8 bytes. In the command word the top bits carry the reply, need-reply
 * and error flags, and the low 10 bits carry the id. parseHeader marks a header invalid on a wrong
 * delimiter or a checksum mismatch. createHeader rejects ids with flag bits set and bodies over
 * 2048 bytes. getHeaderStream re-serializes from the current fields, so a sequence number set
 * later with setSeqNum is written and the checksum is recomputed.
 */
package com.cymevan.spritzer.commandframework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class CmdFWPacketHeader {
    static final short DELIMITER = (short) 0xAA55;
    static final int DELIMITER_SIZE = 2;

    static final short BIT_IS_REPLY = (short) 0x8000;
    static final short BIT_IS_NEED_REPLY = (short) 0x4000;
    static final short BIT_IS_ERROR = (short) 0x0400;
    static final short BIT_MASK_PARAM = (short) 0xFC00;
    static final short BIT_MASK_ID = (short) 0x03FF;

    /**
     * Two delimiter bytes plus four shorts (command word, sequence, size, checksum) give 10 bytes.
     */
    public static final int SIZE_OF_HEADER = DELIMITER_SIZE + 8;
    public static final int MAX_BODY_LEN = 2048;

    boolean isReplied = false;
    boolean isNeedReply = false;
    boolean isErrorRes = false;
    boolean isValidPacket = true;

    short seq_num = 0;
    short cid;
    short body_size;
    short check_sum;
    byte[] header_stream;

    CmdFWPacketHeader(byte[] data) {
        header_stream = Arrays.copyOfRange(data, 0, SIZE_OF_HEADER);
        // The sum covers only the first 8 raw bytes (delimiter, command word, sequence and size),
        // so the stored checksum field is excluded from its own sum.
        short sum = calcCheckSum(data, SIZE_OF_HEADER - 2);
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // Read little-endian, the wire bytes 0x55 then 0xAA become 0xAA55.
        short delimiter = bb.getShort();
        if (delimiter == DELIMITER) {

            cid = bb.getShort();
            if ((cid & BIT_IS_REPLY) == 0) {
                isReplied = false;
            } else {
                isReplied = true;
            }
            if ((cid & BIT_IS_NEED_REPLY) == 0) {
                isNeedReply = false;
            } else {
                isNeedReply = true;
            }
            isErrorRes = (cid & BIT_IS_ERROR) != 0;
            // Once the flags are read, only the id bits are kept, so a received 0x8005 reports
            // command id 0x0005.
            cid = (short) (cid & BIT_MASK_ID);

            seq_num = bb.getShort();
            body_size = bb.getShort();
            check_sum = bb.getShort();
            if (check_sum != sum) {
                isValidPacket = false;
            }
        } else {
            isValidPacket = false;
        }
    }

    /**
     * this.cid keeps the plain id, and only the serialized copy gets the need-reply bit: id 0x0005
     * with a reply requested is written as 0x4005.
     */
    CmdFWPacketHeader(short cid, boolean isNeedReply, int body_size) {
        this.cid = cid;
        if (isNeedReply) {
            this.isNeedReply = true;
            cid = (short) (cid & BIT_MASK_ID);
            cid = (short) (cid | BIT_IS_NEED_REPLY);
        }
        this.body_size = (short) body_size;
        ByteBuffer bb = ByteBuffer.allocate(SIZE_OF_HEADER);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(DELIMITER);
        bb.putShort(cid);
        // seq_num is still 0 here, so a sequence number set later only appears after
        // getHeaderStream rebuilds the bytes.
        bb.putShort(seq_num);
        bb.putShort(this.body_size);
        check_sum = calcCheckSum(bb.array(), SIZE_OF_HEADER - 2);
        bb.putShort(check_sum);

        header_stream = bb.array();
    }

    public static boolean checkDelimiter(byte[] header) {
        // This compares raw bytes in the little-endian wire order and needs at least 2 bytes.
        return (header[0] == 0x55 && header[1] == (byte) 0xAA);
    }

    public static CmdFWPacketHeader createHeader(short cid, boolean isNeedReply, int body_size) {
        CmdFWPacketHeader res = null;
        // An id using any of the top 6 bits is refused, e.g. 0x0400 returns null, as does a body
        // larger than 2048.
        if ((cid & BIT_MASK_PARAM) == 0 && body_size <= MAX_BODY_LEN) {
            res = new CmdFWPacketHeader(cid, isNeedReply, body_size);
        }
        return res;
    }

    public static CmdFWPacketHeader parseHeader(byte[] data) {
        CmdFWPacketHeader res = null;
        // Input shorter than 10 bytes yields null; longer input is accepted and only its first 10
        // bytes are read.
        if (data.length >= SIZE_OF_HEADER) {
            res = new CmdFWPacketHeader(data);
        }
        return res;
    }

    /**
     * Sums the unsigned bytes and keeps the low 16 bits: for 55 AA 05 40 00 00 00 00 the sum is
     * 85+170+5+64 = 324 = 0x0144.
     */
    short calcCheckSum(byte[] header, int length) {
        int sum = 0;

        for (int i = 0; i < length; i++) {
            sum += (header[i] & 0xff);
        }
        sum = 0xffff & sum;
        return (short) sum;
    }

    public short getBodySize() {
        return body_size;
    }

    public short getCommandID() {
        return cid;
    }

    /**
     * Only the need-reply flag is put back into the command word; the reply and error flags are
     * not written.
     */
    public byte[] getHeaderStream() {
        ByteBuffer bb = ByteBuffer.allocate(SIZE_OF_HEADER);
        short cid = this.cid;
        if (isNeedReply) {
            cid = (short) (cid & BIT_MASK_ID);
            cid = (short) (cid | BIT_IS_NEED_REPLY);
        }
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(DELIMITER);
        bb.putShort(cid);
        bb.putShort(seq_num);
        bb.putShort(body_size);
        check_sum = calcCheckSum(bb.array(), SIZE_OF_HEADER - 2);
        bb.putShort(check_sum);

        header_stream = bb.array();
        return header_stream;
    }

    public short getSeqNum() {
        return seq_num;
    }

    public boolean isErrorRes() {
        return isErrorRes;
    }

    public boolean isNeedReply() {
        return isNeedReply;
    }

    public boolean isReplied() {
        return isReplied;
    }

    public boolean isValidPacket() {
        return isValidPacket;
    }

    public void setSeqNum(short seq_num) {
        this.seq_num = seq_num;
    }
}
