/*
 * Gson-backed JSON serializer fixed to JSON_1 and UTF-8. Each call builds a new Gson from one
 * builder carrying three adapter factories. Class values become their names, and
 * SAgentExternalizable values become a JSON array of what writeTo emits. Other values that are not
 * strings, booleans, collections, maps or arrays may be wrapped as an object with "@c" for the
 * concrete class, an optional "@v" version and "@d" for the data. Untyped calls map to a
 * placeholder type, so the top-level value is always tagged and read back as its concrete class.
 */
package com.draratro.csx.sagent.fw.serialize.spi.json;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.draratro.csx.sagent.fw.util.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentExternalizable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.SerializationSpec;
import com.draratro.csx.sagent.fw.serialize.SerializationVersion;
import com.draratro.csx.sagent.fw.serialize.SerializedName;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GsonSerializer extends StreamSerializer
{

	private static final SerializationSpec DEFAULT_SPEC = SerializationFormat.JSON_1;
	private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(GsonSerializer.class);
	private static final Charset UTF8 = Charset.forName("utf-8");

	/**
	 * Uses a non-empty SerializedName value as the JSON name, otherwise the Java field name; a
	 * field count annotated with SerializedName("n") is written as "n".
	 */
	private static final FieldNamingStrategy FIELD_NAMING = new FieldNamingStrategy()
	{
		@Override
		public String translateName(final Field f)
		{
			final SerializedName a = f.getAnnotation(SerializedName.class);
			if ((a != null) && StringUtils.isNotEmpty(a.value()))
			{
				return a.value();
			}

			return f.getName();
		}
	};

	/**
	 * Holds the builder rather than a Gson, so create() runs on every serialize and deserialize
	 * call and each call gets its own Gson.
	 */
	private com.google.gson.GsonBuilder gson = buildGson();

	public GsonSerializer() {
		super(DEFAULT_SPEC, UTF8);
	}

	private com.google.gson.GsonBuilder buildGson()
	{
		return new com.google.gson.GsonBuilder()
				.registerTypeAdapterFactory(ClassTypeAdapter.FACTORY)
				.registerTypeAdapterFactory(ExternalizableTypeAdapter.FACTORY)
				.registerTypeAdapterFactory(ObjectTypeAdapter.FACTORY)
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
				.setLongSerializationPolicy(LongSerializationPolicy.DEFAULT)
				.setFieldNamingStrategy(FIELD_NAMING)
				;
	}

	@SuppressWarnings("unchecked")
	private static final Map<String, Class<?>> CLASSES_BY_NAME;

	static
	{
		// Class.forName cannot find primitive classes such as int, so their names are mapped up
		// front.
		final Map<String, Class<?>> map = new HashMap<String, Class<?>>();
		for (final Class<?> c : com.google.common.primitives.Primitives.allPrimitiveTypes())
		{
			map.put(c.getName(), c);
		}
		CLASSES_BY_NAME = Collections.unmodifiableMap(map);
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T> classForName(final String className)
	{
		// Example: "int" resolves to int.class from the map; any other name is loaded through this
		// class's loader.
		if (CLASSES_BY_NAME.containsKey(className))
		{
			return (Class<T>) CLASSES_BY_NAME.get(className);
		}

		final ClassLoader loader = GsonSerializer.class.getClassLoader();

		// A null loader is refused with an exception rather than replaced by another loader.
		if (loader == null)
		{
			throw new SAgentSerializationException("classLoader is null");
		}

		try
		{
			// initialize is false, so this lookup loads the class without running its static
			// initializers; a missing class becomes SAgentSerializationException.
			return (Class<T>) Class.forName(className, false, loader);
		}
		catch (ClassNotFoundException e)
		{
			throw new SAgentSerializationException(e);
		}
	}

	private Type resolveType(Type type) {
		// DEFAULT_TYPE and Object both become ObjectPlaceholder, which the Object adapter always
		// tags, so the concrete class survives the round trip.
		if (DEFAULT_TYPE == type || type == Object.class) {
			return ObjectTypeAdapter.ObjectPlaceholder.class;
		}
		else {
			return type;
		}
	}

	@Override
	public void serialize(final Object src, final Writer writer, final Type type) throws IOException {
		try {
			// Only JsonIOException is converted here; other runtime exceptions from Gson reach the
			// caller unchanged.
			gson.create().toJson(src, resolveType(type), writer);
		}
		catch (final JsonIOException e) {
			throw GsonExceptions.toIOException(e);
		}
	}

	@Override
	public Object deserialize(final Reader reader, Type type) throws IOException {
		try {
			return gson.create().fromJson(reader, resolveType(type));
		}
		catch (final JsonParseException e) {
			// translate either returns an IOException to throw here or throws an unchecked
			// serialization exception itself.
			throw GsonExceptions.translate(e, LOGGER);
		}
	}

	/**
	 * For wrapping Java Classes.
	 */
	private static final class ClassTypeAdapter extends TypeAdapter<Class<?>> {

		/**
		 * nullSafe makes null Class values read and write as JSON null, so write and readClass
		 * never receive null.
		 */
		@SuppressWarnings("unchecked")
		static final TypeAdapter<Class<?>> CLASS_ADAPTER = new ClassTypeAdapter().nullSafe();

		static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
			@Override
			public <ANY> TypeAdapter<ANY> create(final Gson gson, final com.google.gson.reflect.TypeToken<ANY> type) {
				if (Class.class.isAssignableFrom(type.getRawType())) {
					return (TypeAdapter<ANY>) CLASS_ADAPTER;
				}

				return null;
			}

		};

		@Override
		public void write(final com.google.gson.stream.JsonWriter out, final Class<?> value)
				throws IOException {
			// A Class is written as its name, such as java.lang.String or int, which classForName
			// can resolve again.
			out.value(value.getName());
		}

		@Override
		public Class<?> read(final com.google.gson.stream.JsonReader in) throws IOException {
			return readClass(in);
		}

		public Class<?> readClass(final com.google.gson.stream.JsonReader in) throws IOException {
			return classForName(in.nextString());
		}
	}

	/**
	 * For wrapping Externalizable classes.
	 */
	private static final class ExternalizableTypeAdapter<T> extends TypeAdapter<T> {

		static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
			@Override
			@SuppressWarnings("unchecked")
			public <ANY> TypeAdapter<ANY> create(final Gson gson, final com.google.gson.reflect.TypeToken<ANY> type) {
				if (SAgentExternalizable.class.isAssignableFrom(type.getRawType())) {
					return (TypeAdapter<ANY>) new ExternalizableTypeAdapter<Object>(gson, (com.google.gson.reflect.TypeToken<Object>) type)
							.nullSafe();
				}

				return null;
			}
		};

		private final Gson mGson;

		private final com.google.gson.reflect.TypeToken<T> typeToken;

		ExternalizableTypeAdapter(final Gson mGson, final com.google.gson.reflect.TypeToken<T> typeToken) {
			Preconditions.checkArgument(SAgentExternalizable.class.isAssignableFrom(typeToken.getRawType()));
			this.mGson = mGson;
			this.typeToken = typeToken;
		}

		@Override
		public void write(final com.google.gson.stream.JsonWriter writer, final T value)
				throws IOException {
			Preconditions.checkNotNull(value, "value");

			// The value must be an instance of the token's raw type; anything else is refused
			// before any output is written.
			if (!typeToken.getRawType().isInstance(value)) {
				throw new SAgentSerializationException("Given value " + value
						+ " is not instanceof " + typeToken.getRawType());
			}

			// The values from writeTo become elements of one JSON array in write order; a null
			// value becomes a JSON null element.
			writer.beginArray();

			final SAgentExternalizable externalizable = (SAgentExternalizable) value;

			externalizable.writeTo(new SAgentExternalizable.ValueWriter() {

				@Override
				public void writeValue(final Object object, final Type type) {
					if (object == null) {
						try {
							writer.nullValue();
						} catch (IOException e) {
							// JsonWriter's IOException cannot escape writeValue's signature, so it
							// is rethrown unchecked.
							throw new SAgentSerializationException(e);
						}
					}
					else {
						mGson.toJson(object, type, writer);
					}
				}
			});

			writer.endArray();
		}

		@Override
		@SuppressWarnings("unchecked")
		public T read(final com.google.gson.stream.JsonReader reader) throws IOException {
			if (SAgentExternalizable.class.isAssignableFrom(typeToken.getRawType())) {
				// An empty instance is first built by the next adapter in line from "{}", then
				// readFrom fills it, so the type must be buildable that way.
				final T value = mGson.getDelegateAdapter(FACTORY, typeToken).fromJson("{}");
				reader.beginArray();
				((SAgentExternalizable) value).readFrom(new SAgentExternalizable.ValueReader() {
					@Override
					public <ANY> ANY readValue(final Type type) {
						// Each call consumes the next array element, so reads must follow the
						// order used by writeTo.
						return mGson.fromJson(reader, type);
					}
				});

				// endArray fails if readFrom left elements unread, because the reader is then not
				// at the end of the array.
				reader.endArray();

				return value;
			}
			else {
				return mGson.getDelegateAdapter(FACTORY, typeToken).read(reader);
			}
		}

	}

	/**
	 * Support Object and its descendants.
	 */
	private static final class ObjectTypeAdapter<T> extends TypeAdapter<T> {

		/**
		 * Marker raw type for untyped values; it is excluded from the built-in check so it is
		 * always handled here.
		 */
		private static class ObjectPlaceholder {

		}

		static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

			public boolean isGsonBuiltInType(final Class<?> type) {
				if (ObjectPlaceholder.class == type) return false;

				if (String.class == type) {
					return true;
				} else if (Boolean.class == type) {
					return true;
				} else if (Collection.class.isAssignableFrom(type)
						|| Map.class.isAssignableFrom(type)
						|| type.isArray()) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public <T> TypeAdapter<T> create(final Gson gson, final com.google.gson.reflect.TypeToken<T> type) {
				// Strings, Booleans, collections, maps and arrays are left to other adapters;
				// every other type, numbers and user classes included, gets this adapter.
				if (isGsonBuiltInType(type.getRawType())) {
					return null;
				}

				// nullSafe keeps null out of needsTypeTag and write, both of which call methods on
				// the value.
				return new ObjectTypeAdapter<T>(gson, type).nullSafe();
			}
		};

		private Gson mGson;

		private com.google.gson.reflect.TypeToken<T> typeToken;

		private ObjectTypeAdapter(final Gson mGson, final com.google.gson.reflect.TypeToken<T> typeToken) {
			this.mGson = mGson;
			this.typeToken = typeToken;
		}

		private boolean needsTypeTag(final Object value)
		{
			final Class<? super T> rawType = typeToken.getRawType();

			// A tag is needed whenever the declared type cannot rebuild the value: the
			// placeholder, interface or abstract types, a runtime class that differs from the
			// declared one, or any Exception type.
			if (rawType == ObjectPlaceholder.class || rawType.isInterface()) {
				return true;
			} else if (Modifier.isAbstract(rawType.getModifiers())) {
				return true;
			} else if (rawType != value.getClass()) {
				return true;
			} else if (Exception.class.isAssignableFrom(rawType)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void write(final com.google.gson.stream.JsonWriter writer, final T value)
				throws IOException {

			// Tagged form: {"@c":"<class>","@v":<version>,"@d":<data>}, with "@v" present only if
			// the class carries SerializationVersion.
			if (needsTypeTag(value))
			{
				writer.beginObject();

				// Class
				{
					writer.name("@c");
					final Class<?> valueClass = value.getClass();
					writer.value(valueClass.getName());
				}

				// Version
				final SerializationVersion a = value.getClass().getAnnotation(SerializationVersion.class);
				if (a == null)
				{
					// No version
				}
				else
				{
					writer.name("@v");
					writer.value(a.value());
				}

				// Data
				{
					writer.name("@d");
					final Class<?> valueClass = value.getClass();
					// The data is written by the adapter that follows this factory for the
					// concrete class, so the value itself is not wrapped a second time.
					final TypeAdapter<?> adapter = mGson.getDelegateAdapter(FACTORY, com.google.gson.reflect.TypeToken.get(valueClass));
					@SuppressWarnings("unchecked")
					final TypeAdapter<Object> casted = (TypeAdapter<Object>) adapter;
					casted.write(writer, value);
				}

				writer.endObject();
			}
			else
			{
				mGson.getDelegateAdapter(FACTORY, typeToken).write(writer, value);
			}
		}

		@Override
		public T read(final com.google.gson.stream.JsonReader reader) {
			// The whole value is parsed into a tree first, so the tag keys can be inspected before
			// an adapter is chosen.
			final JsonElement element = mGson.fromJson(reader, JsonElement.class);
			if (element.isJsonObject())
			{
				final JsonObject object = element.getAsJsonObject();

				// Only an object with both "@c" and "@d" counts as tagged; anything else is read
				// as the declared type.
				if (object.has("@c") && object.has("@d"))
				{
					final Class<T> clazz = classForName(object.get("@c").getAsString());
					final Class<? super T> rawType = typeToken.getRawType();
					// The named class must fit the declared type, compared after boxing
					// primitives, so "@c" java.lang.Integer fits a declared int; the placeholder
					// accepts any class.
					if (rawType != ObjectPlaceholder.class
							&& !com.google.common.primitives.Primitives.wrap(rawType).isAssignableFrom(clazz)) {
						throw new SAgentSerializationException("Type " + clazz.getName()
								+ " is not assignable to " + rawType.getName());
					}
					if (clazz.isAnnotationPresent(SerializationVersion.class)) {
						// A missing "@v" counts as 1, so a class annotated with version 2 rejects
						// tagged data lacking "@v"; classes without the annotation skip this
						// check.
						final int actualVersion = object.has("@v") ? object.get("@v").getAsInt() : 1;

						if (clazz.getAnnotation(SerializationVersion.class).value() != actualVersion)
						{
							throw new SAgentSerializationException("Inconvertible version");
						}
					}
					final JsonElement dataElement = object.get("@d");
					// The "@d" tree is decoded with the adapter for the named class, not for the
					// declared type.
					return mGson.getDelegateAdapter(FACTORY, com.google.gson.reflect.TypeToken.get(clazz)).fromJsonTree(dataElement);
				}
			}

			// Untagged input is decoded as the declared type from the tree already parsed.
			return mGson.getDelegateAdapter(FACTORY, typeToken).fromJsonTree(element);
		}
	}

}
