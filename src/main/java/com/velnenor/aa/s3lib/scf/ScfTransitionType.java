package com.velnenor.aa.s3lib.scf;

public class ScfTransitionType {
    public static final int Unknown = 0;
    public static final int Enter = 1;
    public static final int Exit = 2;

    /**
     * Translate the SCF transition type to a boolean.
     * @param scfTransitionType to translate
     * @return true iff. the scf transition type is {@link #Enter}
     */
    public static boolean fromIntegerTransitionType(int scfTransitionType) {
        // Unknown and Exit both give false.
        return scfTransitionType == Enter;
    }

    /**
     * Translate a boolean to the SCF transition type.
     * @param enter true for an enter transition, false for an exit
     * @return {@link #Enter} or {@link #Exit}
     */
    public static int toIntegerTransitionType(boolean enter) {
        // Never yields Unknown.
        return enter ? Enter : Exit;
    }
}
