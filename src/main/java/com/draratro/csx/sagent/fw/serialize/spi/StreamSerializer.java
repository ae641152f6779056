/*
 * Base for serializers that work on character streams, bound to a character-based spec and a
 * charset. Subclasses implement only the Writer and Reader methods that take an explicit Type. The
 * final helpers add string I/O through StringWriter and StringReader, and Class-typed reads that
 * cast the result. Untyped writes pass DEFAULT_TYPE, so the subclass decides how to handle an
 * unknown type.
 */
package com.draratro.csx.sagent.fw.serialize.spi;

import com.draratro.csx.sagent.fw.util.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SerializationSpec;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * <p>
 * Character based serializer.
 * </p>
 * 
 */
public abstract class StreamSerializer extends BaseSerializer {

    private final Charset charset;

    private final String contentType;

    protected StreamSerializer(final SerializationSpec spec, final Charset charset) {
        super(spec);
        // Rejects specs that are not character-based, such as JAVA_1.
        Preconditions.checkArgument(spec.isCharacterBased());
        this.charset = Preconditions.checkNotNull(charset, "charset");
        this.contentType = spec.getContentType() + "; chareset=" + charset.name();
    }

    public final void serialize(final Object object, final Writer writer) throws IOException {
        serialize(object, writer, DEFAULT_TYPE);
    }

    public abstract void serialize(Object object, Writer writer, Type type) throws IOException;

    public final <T> T deserialize(final Reader reader, final Class<T> clazz) throws IOException {
        // clazz.cast throws ClassCastException if the subclass returns an object of another type.
        return clazz.cast(deserialize(reader, (Type) clazz));
    }

    public abstract Object deserialize(Reader reader, Type type) throws IOException;

    public final Object deserialize(final String str, final Type type) {
        // A null string yields null without reaching the subclass.
        if (str == null) {
            return null;
        }
        final StringReader reader = new StringReader(str);
        try {
            return deserialize(reader, type);
        } catch (final IOException e) {
            throw new IllegalStateException(e); // this will never happen
        }
    }

    public final <T> T deserialize(final String str, final Class<T> clazz) {
        return clazz.cast(deserialize(str, (Type) clazz));
    }

    public final String serializeWithType(final Object src, final Type type) {
        final StringWriter writer = new StringWriter();
        try {
            serialize(src, writer, type);
        } catch (final IOException e) {
            throw new IllegalStateException(e); // this will never happen
        }
        return writer.toString();
    }

    public String serializeToString(Object message) {
        // Passes DEFAULT_TYPE, leaving the subclass to choose a type for the message.
        return serializeWithType(message, DEFAULT_TYPE);
    }
}
