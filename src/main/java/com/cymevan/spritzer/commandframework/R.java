package com.cymevan.spritzer.commandframework;

public final class R {
    public static final class integer {
        public static final int crc_opt = 0x7f0a0007;
    }
}
