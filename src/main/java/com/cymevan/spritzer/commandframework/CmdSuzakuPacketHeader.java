/*
 * Parses and builds the text header of a command line. The header is a '$' or '@' marker, a space,
 * a 3-character kind, a space, a 4-character name and a space. A parsed header records its marker,
 * so '@' identifies a reply. A built header always uses '@'. getHeader and getCommand join the
 * parts with spaces.
 */
package com.cymevan.spritzer.commandframework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Header of Suzaku packet
 * 
 */
public class CmdSuzakuPacketHeader {
    private static final byte DELIMITER = '$';
    private static final byte DELIMITER2 = '@';
    private static int DELIMITER_SIZE = 1;

    /**
     * 1 marker + 1 space + 3 kind + 1 space + 4 name + 1 space = 11 bytes.
     */
    static final int SIZE_OF_HEADER = 11;

    private boolean mIsValidPacket = true;
    private String mKind;
    private String mName;
    private String mDelimiter;

    private CmdSuzakuPacketHeader(byte[] header) {
        ByteBuffer bb = ByteBuffer.wrap(header);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        // delimiter
        byte cha;
        cha = bb.get();

        // check the delimiter
        if (cha == DELIMITER || cha == DELIMITER2) {
            byte[] delimiters = new byte[] {
                cha
            };
            mDelimiter = new String(delimiters);
        } else {
            mIsValidPacket = false;
            // Returning here leaves kind, name and marker null, so getCommand yields "null null".
            return;
        }

        // blank
        bb.get();

        // kind
        byte[] kind = new byte[3];
        for (int i = 0; i < kind.length; i++) {
            kind[i] = bb.get();
        }
        mKind = new String(kind);

        // blank
        bb.get();

        // name
        byte[] name = new byte[4];
        for (int i = 0; i < name.length; i++) {
            name[i] = bb.get();
        }
        mName = new String(name);

        // blank
        bb.get();

    }

    private CmdSuzakuPacketHeader(String kind, String name) {
        mDelimiter = "@";
        mKind = kind;
        mName = name;

    }

    static boolean checkDelimiter(byte[] header) {
        return ((header[0] == DELIMITER) || (header[0] == DELIMITER2));
    }

    static CmdSuzakuPacketHeader createHeader(String kind, String name) {
        CmdSuzakuPacketHeader res = null;

        res = new CmdSuzakuPacketHeader(kind, name);

        return res;
    }

    static CmdSuzakuPacketHeader parseHeader(byte[] data) {
        CmdSuzakuPacketHeader res = null;
        // The length check guarantees that the constructor's 11 fixed reads never run past the
        // buffer.
        if (data.length >= SIZE_OF_HEADER) {
            res = new CmdSuzakuPacketHeader(data);
        }
        return res;
    }

    String getCommand() {
        return mKind + " " + mName;
    }

    /**
     * get the Suzaku header data stream
     * 
     * @return return the Suzaku header date stream
     */
    String getHeader() {
        return mDelimiter + " " + mKind + " " + mName;
    }

    String getKind() {
        return mKind;
    }

    String getName() {
        return mName;
    }

    boolean isPacketReply() {
        // An invalid parse leaves mDelimiter null, so such a header reports false.
        return mDelimiter != null && mDelimiter.charAt(0) == DELIMITER2;
    }

    boolean isValidPacket() {
        return mIsValidPacket;
    }
}
