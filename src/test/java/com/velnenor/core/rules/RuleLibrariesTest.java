package com.velnenor.core.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cymevan.spritzer.commandframework.CmdFWPacketHeader;
import com.velnenor.core.rules.condition.Condition2;
import com.velnenor.core.rules.condition.ConditionInfo;
import com.velnenor.core.rules.condition.ConditionList;
import com.velnenor.core.rules.condition.types.place.PlaceCondition;
import com.velnenor.core.rules.condition.types.weather.ForecastDay;
import com.velnenor.core.rules.condition.types.weather.WeatherCondition;
import com.velnenor.core.rules.condition.types.weather.WeatherType;
import com.velnenor.core.rules.loader.ConditionLoader;
import com.velnenor.core.rules.loader.RuleLoader;
import com.velnenor.dialogue.model.ActRegistry;
import com.velnenor.dialogue.model.ActScore;
import com.velnenor.dialogue.model.DialogueAct;
import com.velnenor.dialogue.parser.DialogueParser;
import com.velnenor.search.ItemList;
import com.velnenor.search.Rule;
import com.velnenor.search.RuleCollection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the libraries compute: rule conditions (place, weather), dialogue act matching and
 * the command framework's packet header.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleLibrariesTest {

    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void rulesAreFilteredByTheirConditions() throws Exception {
        ConditionList conditions = new ConditionList();
        conditions.addAll(new ConditionLoader().parse(json("{\"items\":["
                + "{\"conditionId\":\"atHome\",\"conditionType\":\"Place\",\"values\":[\"Home\"]},"
                + "{\"conditionId\":\"atWork\",\"conditionType\":\"Place\",\"values\":[\"Workplace\"]},"
                + "{\"conditionId\":\"rainyHome\",\"conditionType\":\"Place\",\"values\":[\"Home\"]},"
                + "{\"conditionId\":\"rainyHome\",\"conditionType\":\"WeatherForecast\",\"values\":[\"Today\",\"Rainy\"]},"
                + "{\"conditionId\":\"odd\",\"conditionType\":\"Unknown\",\"values\":[\"x\"]}]}")));
        ItemList<Rule> rules = new ItemList<>();
        rules.addAll(new RuleLoader().parse(json("{\"items\":["
                + "{\"ruleId\":\"r1\",\"category\":\"c\",\"conditionId\":\"atHome\",\"parameterGroupId\":\"p\",\"actionId\":\"a1\"},"
                + "{\"ruleId\":\"r2\",\"category\":\"c\",\"conditionId\":\"atWork\",\"parameterGroupId\":\"p\",\"actionId\":\"a2\"},"
                + "{\"ruleId\":\"r3\",\"category\":\"c\",\"conditionId\":\"rainyHome\",\"parameterGroupId\":\"p\",\"actionId\":\"a3\"},"
                + "{\"ruleId\":\"r4\",\"category\":\"c\",\"conditionId\":\"odd\",\"parameterGroupId\":\"p\",\"actionId\":\"a4\"},"
                + "{\"ruleId\":\"r5\",\"category\":\"c\",\"conditionId\":\"missing\",\"parameterGroupId\":\"p\",\"actionId\":\"a5\"}]}")));

        Condition2 sunnyAtHome = Condition2.combine(PlaceCondition.of(PlaceCondition.Place.Home),
                WeatherCondition.of(Collections.singletonMap(ForecastDay.Today, WeatherType.Sunny)));
        // Only r1 holds: r3 also needs rain, r4's type is not interpreted, r5's id is unknown.
        assertEquals(1, rules.filterByName(conditions, sunnyAtHome).size());

        Condition2 rainyAtHome = Condition2.combine(PlaceCondition.of(PlaceCondition.Place.Home),
                WeatherCondition.of(Collections.singletonMap(ForecastDay.Today, WeatherType.Rainy)));
        RuleCollection<Rule> rainy = rules.filterByName(conditions, rainyAtHome);
        assertEquals(2, rainy.size());

        // A day missing from the forecast matches only Unknown weather.
        WeatherCondition noForecast = WeatherCondition.of(Collections.<ForecastDay, WeatherType>emptyMap());
        assertTrue(noForecast.matches(new ConditionInfo("w", "WeatherForecast", new String[] {"Tomorrow", "Unknown"})));
        assertFalse(noForecast.matches(new ConditionInfo("w", "WeatherForecast", new String[] {"Tomorrow", "Sunny"})));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void utterancesAreScoredByTheFirstMatchingRule() throws Exception {
        List<DialogueAct> acts = (List<DialogueAct>) new DialogueParser().load(json("{\"items\":["
                + "{\"dialogueActRecognitionId\":\"greet\",\"category\":\"talk\",\"dialogueActType\":\"Greeting\",\"evaluationItems\":["
                + "{\"pattern\":{\"patternType\":\"RegularExpression\",\"pattern\":\"good morning\"},"
                + "\"resultExpression\":{\"resultExpressionType\":\"Const\",\"value\":\"80\"}},"
                + "{\"pattern\":{\"patternType\":\"RegularExpression\",\"pattern\":\"^(hi|hello)\"},"
                + "\"resultExpression\":{\"resultExpressionType\":\"Const\",\"value\":\"50\"}}]},"
                + "{\"dialogueActRecognitionId\":\"bye\",\"category\":\"talk\",\"dialogueActType\":\"Farewell\",\"evaluationItems\":["
                + "{\"pattern\":{\"patternType\":\"Keyword\",\"pattern\":\"bye\"},"
                + "\"resultExpression\":{\"resultExpressionType\":\"Const\",\"value\":\"90\"}}]}]}"));
        ActRegistry registry = new ActRegistry();
        for (DialogueAct act : acts) {
            registry.add(act);
        }

        List<ActScore> scores = registry.filter(act -> true).scoreAll("hello, good morning");
        // The earlier rule decides; the unsupported pattern type never matches.
        assertEquals("Greeting", scores.get(0).getType());
        assertEquals(80, scores.get(0).getScore());
        assertEquals(0, scores.get(1).getScore());
        assertEquals(50, registry.filter(act -> true).scoreAll("hi there").get(0).getScore());
        assertEquals(0, registry.filter(act -> true).scoreAll("say hi").get(0).getScore());
        assertEquals(1, registry.filter(act -> "Farewell".equals(act.getType())).scoreAll("bye").size());
    }

    @Test
    public void packetHeadersCarryFlagsSizeAndChecksum() {
        CmdFWPacketHeader header = CmdFWPacketHeader.createHeader((short) 0x0123, true, 3);
        header.setSeqNum((short) 7);
        byte[] stream = header.getHeaderStream();
        // Little-endian: delimiter 0xAA55, id with the need-reply bit, sequence, size, checksum.
        byte[] expected = {0x55, (byte) 0xAA, 0x23, 0x41, 0x07, 0x00, 0x03, 0x00, 0x6D, 0x01};
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(stream));
        assertTrue(CmdFWPacketHeader.checkDelimiter(stream));

        CmdFWPacketHeader parsed = CmdFWPacketHeader.parseHeader(stream);
        assertTrue(parsed.isValidPacket());
        assertTrue(parsed.isNeedReply());
        assertFalse(parsed.isReplied());
        assertEquals(0x0123, parsed.getCommandID());
        assertEquals(7, parsed.getSeqNum());
        assertEquals(3, parsed.getBodySize());

        stream[6] = 0x04;
        assertFalse(CmdFWPacketHeader.parseHeader(stream).isValidPacket());
        // Ids with flag bits and bodies over 2048 bytes get no header; short data none either.
        assertNull(CmdFWPacketHeader.createHeader((short) 0x8001, false, 0));
        assertNull(CmdFWPacketHeader.createHeader((short) 1, false, 2049));
        assertNotNull(CmdFWPacketHeader.createHeader((short) 1, false, 2048));
        assertNull(CmdFWPacketHeader.parseHeader(new byte[9]));
    }
}
