package com.draratro.csx.sagent.recipe.common.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The codec of the contacts and music search cache files reads back what it wrote, and a file cut
 * short (a write that did not finish) reads as no cache.
 */
public class ObjectCodecTest {

    @Test(timeout = 10000)
    public void cutCacheFileReadsAsNoCache() throws Exception {
        List<String> entries = new ArrayList<String>(Arrays.asList("Here Comes the Sun", "Let It Be"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectCodec.serialize(out, entries);
        byte[] stored = out.toByteArray();

        assertEquals(entries, ObjectCodec.deserialize(new ByteArrayInputStream(stored)));
        assertNull(ObjectCodec.deserialize(new ByteArrayInputStream(Arrays.copyOf(stored, stored.length / 2))));
    }
}
