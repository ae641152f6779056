package com.velnenor.eg.xea20.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Values written through the multi-process preferences provider are read back through it.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiProcessSharedPreferencesProviderTest {

    @Test
    public void valuesRoundTripThroughTheProvider() {
        Robolectric.setupContentProvider(MultiProcessSharedPreferencesProvider.class,
                MultiProcessSharedPreferencesProvider.AUTORITY);
        Context context = RuntimeEnvironment.getApplication();

        assertFalse(MultiProcessSharedPreferencesUtil.contains(context, "home_lat"));
        long lat = Double.doubleToLongBits(35.6812);
        MultiProcessSharedPreferencesUtil.putLong(context, "home_lat", lat);
        MultiProcessSharedPreferencesUtil.putString(context, "home_address", "Tokyo");

        assertTrue(MultiProcessSharedPreferencesUtil.contains(context, "home_lat"));
        assertEquals(lat, MultiProcessSharedPreferencesUtil.getLong(context, "home_lat", 0L));
        assertEquals("Tokyo",
                MultiProcessSharedPreferencesUtil.getString(context, "home_address", ""));

        MultiProcessSharedPreferencesUtil.remove(context, "home_lat");
        assertFalse(MultiProcessSharedPreferencesUtil.contains(context, "home_lat"));
        assertEquals(7L, MultiProcessSharedPreferencesUtil.getLong(context, "home_lat", 7L));
    }
}
