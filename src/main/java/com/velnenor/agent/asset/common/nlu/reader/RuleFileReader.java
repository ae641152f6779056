/*
 * Reads a UTF-8 rule list line by line and hands each rule to a RuleConsumer. Lines are
 * tab-separated as rule ID, group, key, an optional read-out text and an optional integer
 * priority; empty lines are skipped and the number of rules delivered is logged. A line with fewer
 * than three fields throws IOException and stops reading, after the rules before it have already
 * reached the consumer.
 */
package com.velnenor.agent.asset.common.nlu.reader;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.LineProcessor;
import com.google.common.primitives.Ints;
import com.velnenor.agent.asset.common.nlu.NluPriorities;
import com.velnenor.agent.asset.common.nlu.result.NluPriority;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility for reading files.
 */
public class RuleFileReader {

    /** Consumer for files. */
    public interface RuleConsumer {
        void accept(String ruleId, String group, String key, NluPriority priority, String readOut);
    }

    private static final Logger sLogger = LoggerFactory.getLogger(RuleFileReader.class);

    public void readRules(InputStream inputStream, RuleConsumer consumer) throws IOException {
        // Closing the reader also closes the caller's input stream.
        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8) ){
            // The cast relies on getResult returning the Integer count.
            final Integer count =
                    (Integer) CharStreams.readLines(inputStreamReader, new RuleLineProcessor(consumer));
            sLogger.debug("readAllLines() : count={}", count);
        }
    }

    private static final class RuleLineProcessor implements LineProcessor {

        private final RuleConsumer consumer;
        private Integer count = 0;

        public Integer getCount() {
            return count;
        }

        private RuleLineProcessor(RuleConsumer newConsumer) {
            this.consumer = newConsumer;
        }

        @Override
        public boolean processLine(String currentLine) throws IOException {
            if (currentLine.isEmpty()) { // Ignore the empty line.
                return true;
            }
            // String.split drops trailing empty strings, so a line of three fields followed by two
            // tabs yields three tokens and is read as having no read-out or priority.
            String[] tokens = currentLine.split("\t");
            if (tokens.length < 3) {
                sLogger.warn("processLine() : illegal format file. line={}", currentLine);
                throw new IOException("processLine() : illegal format file.");
            }
            // A missing read-out is passed as null, not as an empty string.
            String readOut = tokens.length > 3 ? tokens[3] : null;
            final NluPriority priority;
            // A missing or non-numeric priority falls back to priorityLow, so a fifth field of "x"
            // gives NluPriority.of(10) while "5" gives NluPriority.of(5).
            Integer tmpPriority = tokens.length > 4 ? Ints.tryParse(tokens[4]) : null;
            if (tmpPriority != null) {
                priority = NluPriority.of(tmpPriority);
            } else {
                priority = NluPriorities.priorityLow;
            }
            this.consumer.accept(tokens[0], tokens[1], tokens[2], priority, readOut);
            this.count++;
            return true;
        }

        @Override
        public Object getResult() {
            return getCount();
        }
    }
}
