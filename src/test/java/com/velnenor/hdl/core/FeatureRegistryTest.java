package com.velnenor.hdl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The feature registry hands out what was registered under a name, building it once.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureRegistryTest {

    @Test
    public void registeredFeatureIsHandedOutOnceBuilt() {
        LazyHostappServiceRepository registry = new LazyHostappServiceRepository();
        final int[] builds = new int[1];
        registry.registerFactory("hdl_feature_profiles", new HostappServiceFactory() {
            @Override
            public Object create() {
                builds[0]++;
                return new StringBuilder("profiles");
            }
        });

        Object first = registry.getSystemService("hdl_feature_profiles");
        assertEquals("profiles", first.toString());
        assertSame(first, registry.getSystemService("hdl_feature_profiles"));
        assertEquals(1, builds[0]);
        assertNull(registry.getSystemService("xea20_feature_fota"));
    }
}
