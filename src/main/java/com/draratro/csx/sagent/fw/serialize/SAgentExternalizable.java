/*
 * Lets a class control its own encoding: writeTo pushes its values, one after another, into a
 * ValueWriter, and readFrom pulls them back from a ValueReader. The serializer supplies both
 * adapters and decides how the values look on the wire. So readFrom must ask for the same number
 * of values, in the same order and with matching types, as writeTo produced. The Class overloads
 * on each adapter only forward to the Type-based abstract methods.
 */
package com.draratro.csx.sagent.fw.serialize;

import java.lang.reflect.Type;

/**
 * <p>
 * The encoded bytes that was produced by writeTo() could be decoded by {@link SAgentExternalizable#readFrom}.
 * </p>
 * 
 */
public interface SAgentExternalizable extends SAgentSerializable {

	/**
	 * Writes values to the writer.
	 * 
	 * @param writer
	 *            the writer
	 */
	public void writeTo(ValueWriter writer);

	/**
	 * Reads values from the reader.
	 * 
	 * @param reader
	 *            the reader
	 */
	public void readFrom(ValueReader reader);

	/**
	 * A writer used to write values.
	 * 
	 */
	public abstract class ValueWriter {

		/**
		 * Writes a value to the element. Pass
		 * {@link #writeValue(Object, Class)} instead for general use.
		 * 
		 * @param object
		 *            the value
		 * @param type
		 *            type class of the object
		 */
		public abstract void writeValue(Object object, Type type);

		/**
		 * Writes a value to the element. If the value is not a parameterized
		 * type e.g. &lt;T&gt;, pass the class of the object.
		 * 
		 * @param object
		 *            the value
		 * @param clazz
		 *            class of the object
		 * @param <T>
		 *            parameterized type of the object
		 */
		public final <T> void writeValue(final T object, final Class<T> clazz) {
			// The cast selects the abstract Type overload; without it this call would resolve to
			// this same final method and recurse.
			writeValue(object, (Type) clazz);
		}

	}

	/**
	 * A reader used to read values.
	 * 
	 */
	public abstract class ValueReader {

		/**
		 * Reads a value from the reader.
		 * Pass {@link #read(Class)} instead for general use.
		 * 
		 * @param type type of the object
		 * @param <T> parameterized type of the object
		 * @return a value of the object
		 */
		public abstract <T> T readValue(Type type);

		/**
		 * Reads a value from the reader. If the value to be read is not a
		 * parameterized type e.g. &lt;T&gt;, pass the class of the object.
		 * 
		 * @param clazz
		 *            class of the object
		 * @param <T>
		 *            parameterized type of the object
		 * @return a value of the object
		 */
		public final <T> T read(final Class<T> clazz) {
			// A Class is a Type, so this forwards to readValue, and the result is returned
			// unchecked as T.
			return readValue(clazz);
		}

	}

}
