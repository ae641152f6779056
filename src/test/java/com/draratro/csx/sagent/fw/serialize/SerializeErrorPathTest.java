package com.draratro.csx.sagent.fw.serialize;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.draratro.csx.sagent.fw.serialize.spi.json.GsonExceptions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Error paths of the serialize framework: how GSON failures are turned into the framework's
 * exceptions.
 */
@RunWith(RobolectricTestRunner.class)
public class SerializeErrorPathTest {

    private final org.slf4j.Logger mLogger = org.slf4j.LoggerFactory.getLogger(SerializeErrorPathTest.class);

    @Test
    public void malformedJsonIsASyntaxError() throws Exception {
        try {
            GsonExceptions.translate(new JsonSyntaxException(new MalformedJsonException("bad")), mLogger);
            fail("expected SAgentSerializationSyntaxException");
        } catch (SAgentSerializationSyntaxException expected) {
            // expected
        }
    }

    @Test
    public void ioFailureIsHandedBackAsItsIOException() {
        final IOException cause = new IOException("closed");
        assertSame(cause, GsonExceptions.translate(new JsonIOException(cause), mLogger));
    }

    @Test(expected = SAgentSerializationException.class)
    public void otherParseFailureIsWrapped() {
        GsonExceptions.translate(new JsonParseException("other"), mLogger);
    }
}
