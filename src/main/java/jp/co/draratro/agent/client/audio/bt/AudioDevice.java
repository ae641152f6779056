/*
 * Immutable six-octet Bluetooth hardware address, parsed from text in either colon-separated or
 * twelve-digit compact hex form. Equality compares all six octets, hashCode and toString use the
 * lowercase colon form, and ANY acts as a wildcard in matches.
 */
package jp.co.draratro.agent.client.audio.bt;

import java.text.ParseException;

/**
 * Bluetooth接続デバイスです。
 */
public final class AudioDevice {
    /**
     * Wildcard address; matches() treats it as matching any non-null address.
     */
    public static final AudioDevice ANY = new AudioDevice(new int[] {
             0,  0,  0,  0,  0,  0
    });

    private final int octets[];

    /**
     * コンストラクタ。
     *
     * @param octets MACアドレス
     */
    private AudioDevice(int[] octets) {
        this.octets = octets;
    }

    /**
     * nullを許容して等価比較します。
     */
    public static boolean equalsNullable(AudioDevice left, AudioDevice right) {
        // Two nulls count as equal; a null and a non-null never do.
        if (left == null) {
            return right == null;
        } else {
            return left.equals(right);
        }
    }

    /**
     * 二つのMACアドレスを比較します。ANYはワイルドカードとして扱います。
     *
     * @param lhs 左辺
     * @param rhs 右辺
     * @return 一致するか
     */
    public static boolean matches(AudioDevice lhs, AudioDevice rhs) {
        // Null on either side never matches, even against ANY; otherwise ANY on either side
        // matches, and then plain equality decides.
        if (lhs == null) {
            return false;
        } else if (rhs == null) {
            return false;
        } else if (lhs.equals(AudioDevice.ANY)) {
            // SPECIFIC ∋ ANY
            return true;
        } else if (rhs.equals(AudioDevice.ANY)) {
            // ANY ∋ SPECIFIC
            return true;
        } else if (lhs.equals(rhs)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * コロン区切りのアドレスをパースする。
     *
     * @param address アドレス
     * @param fields アドレス要素
     * @return パースしたAudioDevice
     */
    private static AudioDevice parseParts(String address, String[] fields) throws ParseException {
        if (fields.length != 6) {
            throw new ParseException(address, -1);
        }

        int[] octets = new int[6];
        for (int i = 0; i < octets.length; i++) {
            try {
                // A field may hold any number of digits if it parses to 0-255, so "0ff" gives 255
                // while "100" or "-1" is rejected; the error offset is the octet index, and -1
                // signals a wrong field count.
                int octet = Integer.parseInt(fields[i], 16);
                if ((0 <= octet) && (octet <= 255)) {
                    octets[i] = octet;
                } else {
                    throw new ParseException(address, i);
                }
            } catch (NumberFormatException e) {
                throw new ParseException(address, i);
            }
        }

        return new AudioDevice(octets);
    }


    private static AudioDevice parseCompact(String address) throws ParseException {
        int[] octets = new int[6];
        if (address.length() != (octets.length * 2)) {
            throw new ParseException(address, -1);
        }
        // Each octet comes from two consecutive characters, e.g. "0A1B2C3D4E5F" yields 0x0a, 0x1b,
        // 0x2c, 0x3d, 0x4e, 0x5f.
        for (int i = 0; i < octets.length; i++) {
            try {
                int octet = Integer.parseInt(
                        new StringBuilder().append(address.charAt(i * 2)).append(address.charAt(i * 2 + 1)).toString(), 16);
                if ((0 <= octet) && (octet <= 255)) {
                    octets[i] = octet;
                } else {
                    throw new ParseException(address, i);
                }
            } catch (NumberFormatException e) {
                throw new ParseException(address, i);
            }
        }

        return new AudioDevice(octets);
    }

    /**
     * 文字列からデバイスをパースする。
     *
     * @param address デバイスを表す文字列
     * @return パースしたデバイスオブジェクト
     * @throws ParseException フォーマット異常
     */
    public static AudioDevice parse(String address) throws ParseException {
        if (address == null) {
            throw new ParseException(address, -1);
        }

        // split drops trailing empty fields, so "aa:bb:cc:dd:ee:" gives five fields and is
        // rejected; an empty string gives one field and fails the compact length check.
        String[] fields = address.split(":");
        AudioDevice result;
        if (fields.length == 1) {
            result = parseCompact(address);
        } else if (fields.length == 6) {
            result = parseParts(address, fields);
        } else {
            throw new ParseException(address, -1);
        }

        return com.google.common.base.Preconditions.checkNotNull(result);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioDevice)) {
            return false;
        } else {
            AudioDevice that = AudioDevice.class.cast(o);
            return (this.octets[0] == that.octets[0]) && (this.octets[1] == that.octets[1])
                    && (this.octets[2] == that.octets[2]) && (this.octets[3] == that.octets[3])
                    && (this.octets[4] == that.octets[4]) && (this.octets[5] == that.octets[5]);
        }
    }

    @Override
    public int hashCode() {
        // Derived from the formatted string, which is equal exactly when all octets are equal, so
        // it stays consistent with equals.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Always lowercase two-digit hex, so parsing "0A:..." and printing gives "0a:...".
        return String.format("%02x:%02x:%02x:%02x:%02x:%02x", octets[0], octets[1], octets[2], octets[3], octets[4],
                octets[5]);
    }
}
