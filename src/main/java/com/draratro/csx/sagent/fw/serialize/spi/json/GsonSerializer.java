package com.draratro.csx.sagent.fw.serialize.spi.json;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.e;
import com.google.gson.f;
import com.google.gson.l;
import com.google.gson.n;
import com.google.gson.r;
import com.google.gson.s;
import com.google.gson.t;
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

import org.apache.commons.lang3.g;

public class GsonSerializer extends StreamSerializer
{

	private static final SerializationSpec DEFAULT_SPEC = SerializationFormat.JSON_1;
	private static final org.a.b_2 LOGGER = org.a.c_2.ag(GsonSerializer.class);
	private static final Charset UTF8 = Charset.forName("utf-8");

	private static final e FIELD_NAMING = new e()
	{
		@Override
		public String b(final Field f)
		{
			final SerializedName a = f.getAnnotation(SerializedName.class);
			if ((a != null) && g.E(a.value()))
			{
				return a.value();
			}

			return f.getName();
		}
	};

	private com.google.gson.g gson = buildGson();

	public GsonSerializer() {
		super(DEFAULT_SPEC, UTF8);
	}

	private com.google.gson.g buildGson()
	{
		return new com.google.gson.g()
				.a(ClassTypeAdapter.FACTORY)
				.a(ExternalizableTypeAdapter.FACTORY)
				.a(ObjectTypeAdapter.FACTORY)
				.cz("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
				.b(r.DEFAULT)
				.a(FIELD_NAMING)
				;
	}

	@SuppressWarnings("unchecked")
	private static final Map<String, Class<?>> CLASSES_BY_NAME;

	static
	{
		final Map<String, Class<?>> map = new HashMap<String, Class<?>>();
		for (final Class<?> c : com.google.common.b.c.EM())
		{
			map.put(c.getName(), c);
		}
		CLASSES_BY_NAME = Collections.unmodifiableMap(map);
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T> classForName(final String className)
	{
		if (CLASSES_BY_NAME.containsKey(className))
		{
			return (Class<T>) CLASSES_BY_NAME.get(className);
		}

		final ClassLoader loader = GsonSerializer.class.getClassLoader();

		if (loader == null)
		{
			throw new SAgentSerializationException("classLoader is null");
		}

		try
		{
			return (Class<T>) Class.forName(className, true, loader);
		}
		catch (ClassNotFoundException e)
		{
			throw new SAgentSerializationException(e);
		}
	}

	private Type resolveType(Type type) {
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
			gson.Hc().a(src, resolveType(type), writer);
		}
		catch (final JsonIOException e) {
			throw GsonExceptions.toIOException(e);
		}
	}

	@Override
	public Object deserialize(final Reader reader, Type type) throws IOException {
		try {
			return gson.Hc().a(reader, resolveType(type));
		}
		catch (final JsonParseException e) {
			throw GsonExceptions.translate(e, LOGGER);
		}
	}

	/**
	 * For wrapping Java Classes.
	 */
	private static final class ClassTypeAdapter extends s<Class<?>> {

		@SuppressWarnings("unchecked")
		static final s<Class<?>> CLASS_ADAPTER = new ClassTypeAdapter().Hp();

		static final t FACTORY = new t() {
			@Override
			public <ANY> s<ANY> a(final f gson, final com.google.gson.c.a<ANY> type) {
				if (Class.class.isAssignableFrom(type.getRawType())) {
					return (s<ANY>) CLASS_ADAPTER;
				}

				return null;
			}

		};

		@Override
		public void a(final com.google.gson.stream.c out, final Class<?> value)
				throws IOException {
			out.cE(value.getName());
		}

		@Override
		public Class<?> b(final com.google.gson.stream.a in) throws IOException {
			return readClass(in);
		}

		public Class<?> readClass(final com.google.gson.stream.a in) throws IOException {
			return classForName(in.nextString());
		}
	}

	/**
	 * For wrapping Externalizable classes.
	 */
	private static final class ExternalizableTypeAdapter<T> extends s<T> {

		static final t FACTORY = new t() {
			@Override
			@SuppressWarnings("unchecked")
			public <ANY> s<ANY> a(final f gson, final com.google.gson.c.a<ANY> type) {
				if (SAgentExternalizable.class.isAssignableFrom(type.getRawType())) {
					return (s<ANY>) new ExternalizableTypeAdapter<Object>(gson, (com.google.gson.c.a<Object>) type)
							.Hp();
				}

				return null;
			}
		};

		private final f mGson;

		private final com.google.gson.c.a<T> typeToken;

		ExternalizableTypeAdapter(final f mGson, final com.google.gson.c.a<T> typeToken) {
			Preconditions.checkArgument(SAgentExternalizable.class.isAssignableFrom(typeToken.getRawType()));
			this.mGson = mGson;
			this.typeToken = typeToken;
		}

		@Override
		public void a(final com.google.gson.stream.c writer, final T value)
				throws IOException {
			Preconditions.checkNotNull(value, "value");

			if (!typeToken.getRawType().isInstance(value)) {
				throw new SAgentSerializationException("Given value " + value
						+ " is not instanceof " + typeToken.getRawType());
			}

			writer.HJ();

			final SAgentExternalizable externalizable = (SAgentExternalizable) value;

			externalizable.writeTo(new SAgentExternalizable.ValueWriter() {

				@Override
				public void writeValue(final Object object, final Type type) {
					if (object == null) {
						try {
							writer.HN();
						} catch (IOException e) {
							throw new SAgentSerializationException(e);
						}
					}
					else {
						mGson.a(object, type, writer);
					}
				}
			});

			writer.HK();
		}

		@Override
		@SuppressWarnings("unchecked")
		public T b(final com.google.gson.stream.a reader) throws IOException {
			if (SAgentExternalizable.class.isAssignableFrom(typeToken.getRawType())) {
				final T value = (T) mGson.a(FACTORY, typeToken).cB("{}");
				reader.beginArray();
				((SAgentExternalizable) value).readFrom(new SAgentExternalizable.ValueReader() {
					@Override
					public <ANY> ANY readValue(final Type type) {
						return mGson.a(reader, type);
					}
				});

				reader.endArray();

				return value;
			}
			else {
				return mGson.a(FACTORY, typeToken).b(reader);
			}
		}

	}

	/**
	 * Support Object and its descendants.
	 */
	private static final class ObjectTypeAdapter<T> extends s<T> {

		private static class ObjectPlaceholder {

		}

		static final t FACTORY = new t() {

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
			public <T> s<T> a(final f gson, final com.google.gson.c.a<T> type) {
				if (isGsonBuiltInType(type.getRawType())) {
					return null;
				}

				return new ObjectTypeAdapter<T>(gson, type).Hp();
			}
		};

		private f mGson;

		private com.google.gson.c.a<T> typeToken;

		private ObjectTypeAdapter(final f mGson, final com.google.gson.c.a<T> typeToken) {
			this.mGson = mGson;
			this.typeToken = typeToken;
		}

		private boolean needsTypeTag(final Object value)
		{
			final Class<? super T> rawType = typeToken.getRawType();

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
		public void a(final com.google.gson.stream.c writer, final T value)
				throws IOException {

			if (needsTypeTag(value))
			{
				writer.HL();

				// Class
				{
					writer.cD("@c");
					final Class<?> valueClass = value.getClass();
					writer.cE(valueClass.getName());
				}

				// Version
				final SerializationVersion a = value.getClass().getAnnotation(SerializationVersion.class);
				if (a == null)
				{
					// No version
				}
				else
				{
					writer.cD("@v");
					writer.aB(a.value());
				}

				// Data
				{
					writer.cD("@d");
					final Class<?> valueClass = value.getClass();
					final s<?> adapter = mGson.a(FACTORY, com.google.gson.c.a.get(valueClass));
					@SuppressWarnings("unchecked")
					final s<Object> casted = (s<Object>) adapter;
					casted.a(writer, value);
				}

				writer.HM();
			}
			else
			{
				mGson.a(FACTORY, typeToken).a(writer, value);
			}
		}

		@Override
		public T b(final com.google.gson.stream.a reader) {
			final l element = mGson.a(reader, l.class);
			if (element.Hg())
			{
				final n object = element.Hj();

				if (object.has("@c") && object.has("@d"))
				{
					final Class<T> clazz = classForName(object.cA("@c").He());
					if (clazz.isAnnotationPresent(SerializationVersion.class)) {
						final int actualVersion = object.has("@v") ? object.cA("@v").getAsInt() : 1;

						if (clazz.getAnnotation(SerializationVersion.class).value() != actualVersion)
						{
							throw new SAgentSerializationException("Inconvertible version");
						}
					}
					final l dataElement = object.cA("@d");
					return mGson.a(FACTORY, com.google.gson.c.a.get(clazz)).d(dataElement);
				}
			}

			return mGson.a(FACTORY, typeToken).d(element);
		}
	}

}
