package com.velnenor.eg.xea20.client.service.assistantcharacter;

import static org.junit.Assert.assertEquals;

import com.velnenor.core.rules.condition.ConditionList;
import com.velnenor.core.rules.condition.types.place.PlaceCondition;
import com.velnenor.core.rules.loader.ConditionLoader;
import com.velnenor.core.rules.loader.RuleLoader;
import com.velnenor.eg.xea20.module.assistantcharacter.conditioninterpreterfactory.GeneralConditionInterpreterFactory;
import com.velnenor.search.ItemList;
import com.velnenor.search.Rule;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The assistant character picks its lines by rules on the time of day, the place and the user's
 * data, as the decision service holds them now.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantCharacterDecisionServiceImplTest {

    @Test
    public void rulesHoldForTheCurrentTimePlaceAndData() throws Exception {
        ConditionList conditions = new ConditionList();
        conditions.addAll(new ConditionLoader().parse(new ByteArrayInputStream(("{\"items\":["
                + "{\"conditionId\":\"morningHome\",\"conditionType\":\"TimeRange\",\"values\":[\"06:00\",\"10:00\"]},"
                + "{\"conditionId\":\"morningHome\",\"conditionType\":\"Place\",\"values\":[\"Home\"]},"
                + "{\"conditionId\":\"night\",\"conditionType\":\"TimeRange\",\"values\":[\"22:00\",\"05:00\"]},"
                + "{\"conditionId\":\"taro\",\"conditionType\":\"DataMatcher\",\"values\":[\"UserName\",\"Taro\"]}]}")
                .getBytes(StandardCharsets.UTF_8))));
        ItemList<Rule> rules = new ItemList<>();
        rules.addAll(new RuleLoader().parse(new ByteArrayInputStream(("{\"items\":["
                + "{\"ruleId\":\"r1\",\"category\":\"c\",\"conditionId\":\"morningHome\",\"parameterGroupId\":\"p\",\"actionId\":\"a1\"},"
                + "{\"ruleId\":\"r2\",\"category\":\"c\",\"conditionId\":\"night\",\"parameterGroupId\":\"p\",\"actionId\":\"a2\"},"
                + "{\"ruleId\":\"r3\",\"category\":\"c\",\"conditionId\":\"taro\",\"parameterGroupId\":\"p\",\"actionId\":\"a3\"}]}")
                .getBytes(StandardCharsets.UTF_8))));
        Calendar eightAm = Calendar.getInstance();
        eightAm.set(Calendar.HOUR_OF_DAY, 8);
        eightAm.set(Calendar.MINUTE, 0);
        AssistantCharacterDecisionServiceImpl decision =
                new AssistantCharacterDecisionServiceImpl(RuntimeEnvironment.getApplication());
        decision.setCurrentTimeInMillis(eightAm.getTimeInMillis());
        decision.setPlace(PlaceCondition.Place.Home);
        decision.setData(Collections.singletonMap("UserName", "Taro"));
        GeneralConditionInterpreterFactory interpreters = new GeneralConditionInterpreterFactory();

        assertEquals(2, decision.filter(rules, conditions, interpreters).size());

        decision.setPlace(PlaceCondition.Place.Workplace);
        decision.setData(null);
        assertEquals(0, decision.filter(rules, conditions, interpreters).size());

        eightAm.set(Calendar.HOUR_OF_DAY, 23);
        decision.setCurrentTimeInMillis(eightAm.getTimeInMillis());
        assertEquals(1, decision.filter(rules, conditions, interpreters).size());
    }
}
