package com.velnenor.anytimetalk.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resource pipeline: a class reads a resource by the number the code holds
 * ({@link ResourceIds}) and gets the value that res/ gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceTest {

    @Test
    public void apiVersionIsReadByItsPinnedNumber() {
        Context context = RuntimeEnvironment.getApplication();
        // res/values gives api_version 1.
        assertTrue(DeviceInfo2.isApiVersionSupported(context, "1"));
        assertFalse(DeviceInfo2.isApiVersionSupported(context, "2"));
    }
}
