/*
 * A rule priority that draws several random integers and scores with their maximum, driven by two
 * string parameters.
 */
package com.velnenor.random;

import com.google.common.base.Preconditions;
import com.velnenor.search.Rule;
import com.velnenor.core.rules.parameter.ParameterGroup;
import com.velnenor.core.rules.parameter.RulePriority;

import java.util.Random;

public class RandomValueGenerator extends RulePriority {

    private final Random mRandom;

    public RandomValueGenerator(final Random pRandom) {
        Preconditions.checkNotNull(pRandom);
        mRandom = pRandom;
    }

    // Returns the highest of the generated random values, or 0 when the parameters are missing
    @Override
    public int evaluate(final Rule pRule, final ParameterGroup pParameters) {
        // Both values are parsed as decimal ints; a non-numeric value throws NumberFormatException
        // and a negative one fails checkArgument.
        if (pParameters.contains("maxRandomValue") && pParameters.contains("numberOfRandomValueGeneration")) {
            final int maxRandomValue = Integer.parseInt(pParameters.getParameter("maxRandomValue").getValue());
            final int numberOfRandomValueGeneration = Integer.parseInt(pParameters.getParameter("numberOfRandomValueGeneration").getValue());
            Preconditions.checkArgument(maxRandomValue >= 0);
            Preconditions.checkArgument(numberOfRandomValueGeneration >= 0);

            int result = 0;
            for (int i = 0; i < numberOfRandomValueGeneration; i++) {
                // nextInt(max + 1) yields values from 0 to max inclusive; for max 5 with draws 2,
                // 4 and 1 the result is 4, and zero draws leave 0.
                int randomValue = mRandom.nextInt(maxRandomValue + 1);
                if (result < randomValue) {
                    result = randomValue;
                }
            }
            return result;
        }
        return 0;
    }
}
