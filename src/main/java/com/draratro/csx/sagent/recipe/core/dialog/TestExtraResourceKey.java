/*
 * Three resource keys whose name is the constant's own identifier.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceKey;

/**
 * This is a test class.
 *
 */
public enum TestExtraResourceKey implements ExtraResourceKey {
    TEST1,
    TEST2,
    TEST3,;

    @Override
    public String getName() {
        // TEST2 yields "TEST2".
        return this.name();
    }

}
