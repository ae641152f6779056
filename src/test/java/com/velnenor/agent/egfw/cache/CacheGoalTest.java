package com.velnenor.agent.egfw.cache;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/**
 * A goal matches another goal of the same name whose properties it all holds.
 */
public class CacheGoalTest {

    /** A property listed twice in the other goal is still held once by this goal. */
    @Test
    public void matchesGoalThatListsAHeldPropertyTwice() {
        CacheGoal own = CacheGoal.builder().setName("Weather")
                .addProperty("String", "city", "Tokyo").build();
        CacheProperty city = own.getProperties().get(0);
        CacheGoal other = CacheGoal.builder().setName("Weather")
                .setProperties(Arrays.asList(city, city))
                .build();

        assertTrue(own.matches(other));
    }
}
