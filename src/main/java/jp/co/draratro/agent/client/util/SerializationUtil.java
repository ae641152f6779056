/*
 * Converts objects to and from Java serialization bytes. serialize returns the byte array, or null
 * for null input or any IOException; deserialize returns the object read, or null for null input,
 * corrupt data or a class absent from this process. A null result therefore cannot show which of
 * these cases occurred.
 */
package jp.co.draratro.agent.client.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Serialization and deserialization of the object.
 */
public class SerializationUtil {

    private static final Logger mLogger = LoggerFactory.getLogger(SerializationUtil.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private SerializationUtil() {
    }

    // Object -> byte[]
    public static byte[] serialize(final Object obj) {
        if (obj != null) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(baos);
                // An object that is not Serializable throws NotSerializableException, an
                // IOException, so null is returned.
                oos.writeObject(obj);
                return baos.toByteArray();
            } catch (IOException e) {
                // The processing just stops here when a IOException occurs.
                mLogger.debug("convertFromObjectToByteArray:IOException");
            } finally {
                // Both streams are closed whether or not writing succeeded, and a failure to close
                // is ignored.
                try {
                    if (oos != null) {
                        mLogger.debug("convertFromObjectToByteArray:oos.close()");
                        oos.close();
                    }
                    if (baos != null) {
                        mLogger.debug("convertFromObjectToByteArray:baos.close()");
                        baos.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    // byte[] -> Object
    public static Object deserialize(final byte[] byteArray) {
        if (byteArray != null) {
            final ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
            if (bais != null) {
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bais);
                    // The result is returned as Object, so the caller must cast it to the expected
                    // type.
                    return ois.readObject();
                } catch (IOException e) {
                    // The processing just stops here when a IOException occurs.
                    mLogger.debug("convertFromByteArrayToObject:IOException");
                } catch (ClassNotFoundException e) {
                    // The processing just stops here when a ClassNotFoundException occurs.
                    mLogger.debug("convertFromByteArrayToObject:ClassNotFoundException");
                } finally {
                    // The streams are closed in every case, and a failure to close is ignored.
                    try {
                        bais.close();
                        if (ois != null) {
                            ois.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }
}
