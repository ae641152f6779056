package com.velnenor.agent.asset.common.nlu.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velnenor.agent.asset.common.nlu.NluPriorities;
import com.velnenor.agent.asset.common.nlu.result.NluPriority;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parsing of NLU rule lines into rule id, group, key, read-out and priority.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleFileReaderTest {

    private final List<Object[]> mRules = new ArrayList<>();

    private void read(String text) throws IOException {
        new RuleFileReader().readRules(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)),
                (ruleId, group, key, priority, readOut) ->
                        mRules.add(new Object[]{ruleId, group, key, priority, readOut}));
    }

    @Test
    public void parsesFieldsAndPriority() throws IOException {
        read("r1\tweather\tforecast\tIt rains\t3\n\nr2\tclock\ttime\n");
        assertEquals(2, mRules.size());
        assertEquals("r1", mRules.get(0)[0]);
        assertEquals("weather", mRules.get(0)[1]);
        assertEquals("forecast", mRules.get(0)[2]);
        assertEquals(NluPriority.of(3), mRules.get(0)[3]);
        assertEquals("It rains", mRules.get(0)[4]);
        assertEquals(NluPriorities.priorityLow, mRules.get(1)[3]);
        assertNull(mRules.get(1)[4]);
    }

    @Test(expected = IOException.class)
    public void rejectsLineWithTooFewFields() throws IOException {
        read("r1\tweather\n");
    }
}
