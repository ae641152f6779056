package com.velnenor.hdl;

// generated from resources

public final class R {
    
    public static final class integer {

        public static final int crc_opt = 2131361799;
    }
}
