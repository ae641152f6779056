/*
 * Produces random UUIDs and converts between a UUID and 16 bytes, most significant first.
 * generateUuid encodes the random UUID's bytes with Base64, strips the padding, decodes them again
 * and rebuilds a UUID from the first 16 bytes, which equals the original.
 */
package jp.co.draratro.agent.client.util;

import android.util.Base64;

import java.util.UUID;

public class UuidGenerator {

    /**
     * Generates a random UUID.
     * @return UUID
     */
    public static UUID generateUuid() {
        final UUID uuid = UUID.randomUUID();

        // Round-trips the UUID bytes through Base64 with the padding stripped.
        final byte[] bytes = Base64.decode(Base64.encodeToString(toBytes(uuid), Base64.DEFAULT).split("=")[0], Base64.DEFAULT);
        final byte[] newBytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            newBytes[i] = bytes[i];
        }

        final UUID uuidDecoded = fromBytes(newBytes);
        // The check runs only when assertions are enabled; otherwise the decoded UUID is returned
        // unchecked.
        assert(uuidDecoded.equals(uuid));
        return uuidDecoded;
    }

    public static byte[] toBytes(final UUID uuid) {
        long mostSignificantBits = uuid.getMostSignificantBits();
        long leastSignificantBits = uuid.getLeastSignificantBits();

        byte[] bytes = new byte[16];
        for (int i = 0; i < 8; ++i) {
            // Byte i takes bits from position 8*(7-i), so byte 0 is the top byte (shift 56) and
            // byte 7 the lowest (shift 0).
            bytes[i] = (byte) ((mostSignificantBits >>> 8 * (7 - i)));
        }
        for (int i = 8; i < 16; ++i) {
            // Here 7-i is negative, but Java uses only the low six bits of a long shift count: i=8
            // gives -8, which acts as 56, and i=15 gives -64, which acts as 0, so the low half is
            // laid out most significant first as well.
            bytes[i] = (byte) ((leastSignificantBits >>> 8 * (7 - i)));
        }

        return bytes;
    }

    public static UUID fromBytes(final byte[] bytes) {
        long mostSignificantBits = 0;
        for (int i = 0; i < 8; ++i) {
            // The & 0xFF stops sign extension, so byte -1 adds 0xFF rather than all ones; the
            // array needs at least 16 entries.
            mostSignificantBits = (mostSignificantBits << 8) | (bytes[i] & 0xFF);
        }
        long leastSignificantBits = 0;
        for (int i = 8; i < 16; ++i) {
            leastSignificantBits = (leastSignificantBits << 8) | (bytes[i] & 0xFF);
        }
        return new UUID(mostSignificantBits, leastSignificantBits);
    }

}
