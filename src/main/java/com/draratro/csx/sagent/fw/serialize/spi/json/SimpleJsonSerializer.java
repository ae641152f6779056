/*
 * Writes objects to, and reads them from, character streams as JSON through Gson, registered under
 * the SIMPLEJSON_1 spec with a UTF-8 charset given to the StreamSerializer base. Both directions
 * build a Gson from one shared builder and turn Gson failures into IOException or translated
 * exceptions.
 */
package com.draratro.csx.sagent.fw.serialize.spi.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.SerializationSpec;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link com.draratro.csx.sagent.fw.serialize.spi.BaseSerializer} implementation using the Gson library.
 */
public class SimpleJsonSerializer extends StreamSerializer {
    private static final SerializationSpec DEFAULT_SPEC = SerializationFormat.SIMPLEJSON_1;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonSerializer.class);
    /**
     * Holds only configuration; serialize and deserialize each call create() to get a Gson
     * instance.
     */
    private GsonBuilder gson = new GsonBuilder();

    public SimpleJsonSerializer() {
        super(DEFAULT_SPEC, UTF8);
    }

    @Override
    public void serialize(Object value, Writer writer, Type type) throws IOException {
        // DEFAULT_TYPE means the caller gave no type, so the runtime class is used; a null value
        // has no class and is written directly as JSON null.
        if (type == DEFAULT_TYPE) {
            if (value == null) {
                this.gson.create().toJson(null, writer);
                return;
            } else {
                // For example, a String value is serialized with type String.class.
                type = value.getClass();
            }
        }
        try {
            this.gson.create().toJson(value, type, writer);
        } catch (JsonIOException e) {
            // Only JsonIOException is caught here; it is logged at info and converted by
            // GsonExceptions.toIOException so callers see the declared IOException.
            LOGGER.info("{}", e.getMessage());
            throw GsonExceptions.toIOException(e);
        }
    }

    @Override
    public Object deserialize(Reader reader, Type type) throws IOException {
        try {
            // Gson's JsonParseException also covers its syntax and I/O subclasses, so every parse
            // failure goes through GsonExceptions.translate.
            return this.gson.create().fromJson(reader, type);
        } catch (JsonParseException e) {
            throw GsonExceptions.translate(e, LOGGER);
        }
    }
}
