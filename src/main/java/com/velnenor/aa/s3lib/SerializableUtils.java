/*
 * Converts a Serializable object to Base64 text through Java object serialization, and back again.
 * On the way back, the object read from the stream is cast to the requested class, so a mismatch
 * throws ClassCastException.
 */
package com.velnenor.aa.s3lib;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@SuppressWarnings("unused")
public class SerializableUtils {
	public static String serializableToString(Serializable ser) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The stream is closed before toByteArray so that its buffered bytes reach the output
		// array.
		try (ObjectOutputStream oos = new ObjectOutputStream(output)) {
			oos.writeObject(ser);
		}
		byte[] bytes = output.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	public static <T> T stringToSerializable(Class<T> C, String string)
			throws IOException, ClassNotFoundException {
		ByteArrayInputStream output = new ByteArrayInputStream(
				Base64.decode(string, Base64.DEFAULT));
		try (ObjectInputStream ois = new ObjectInputStream(output)) {
			Object r = ois.readObject();
			return C.cast(r);
		}
	}
}
