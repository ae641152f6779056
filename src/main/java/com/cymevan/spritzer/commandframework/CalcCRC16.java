package com.cymevan.spritzer.commandframework;

/**
 * CRC-16 that trails the body of a command framework packet: CCITT polynomial 0x1021, initial
 * value 0xFFFF, no reflection, written little-endian like the header fields.
 */
public final class CalcCRC16 {

    private static final int POLYNOMIAL = 0x1021;
    private static final int INITIAL = 0xFFFF;

    private CalcCRC16() {
    }

    /**
     * Returns the CRC of the first length bytes of data, in the low 16 bits.
     */
    public static int calc(byte[] data, int length) {
        int crc = INITIAL;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ POLYNOMIAL;
                } else {
                    crc <<= 1;
                }
            }
        }
        return crc & 0xffff;
    }

    /**
     * Returns the two bytes sent for the CRC, low byte first.
     */
    public static byte[] convertCrc(short crc) {
        return new byte[] {(byte) (crc & 0xff), (byte) ((crc >> 8) & 0xff)};
    }
}
