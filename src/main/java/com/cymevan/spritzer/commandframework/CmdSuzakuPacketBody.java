/*
 * Reports whether a received body, decoded with the platform charset, contains a CRLF terminator.
 */
package com.cymevan.spritzer.commandframework;

class CmdSuzakuPacketBody {
    private static final String END = "\r\n";

    static boolean checkEnd(byte[] body) {
        String data = new String(body);
        return data.contains(END);
    }
}
