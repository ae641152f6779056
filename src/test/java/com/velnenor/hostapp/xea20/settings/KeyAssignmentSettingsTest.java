package com.velnenor.hostapp.xea20.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The command assigned to a key is saved and read back by a new settings object.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyAssignmentSettingsTest {

    @Test
    public void assignedCommandIsSavedAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        RightSingleTapSettings settings = new RightSingleTapSettings(app);
        // A fresh right single tap has no command.
        assertNull(settings.getActiveCommand());

        settings.activate(BaseTapSettings.COMMAND_COMPANION_APP_COMMAND, "com.example.assistant",
                null);
        settings.close();

        RightSingleTapSettings readBack = new RightSingleTapSettings(app);
        BaseTapSettings.AbstractCommand command = readBack.getActiveCommand();
        assertEquals(BaseTapSettings.COMMAND_COMPANION_APP_COMMAND, command.getCommandId());
        assertEquals("com.example.assistant", command.getPackageName());
        readBack.close();
    }
}
