package com.velnenor.hostapp.xea20.pluginapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plugin app reads the assistant setup progress through the preferences provider; any other
 * preference stays hidden from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesProviderTest {

    @Test
    public void onlyTheSetupProgressIsHandedOut() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PreferencesProvider.class);
        TutorialSettingsManager settings = new TutorialSettingsManager(app);
        settings.setVoiceAssistantSetupProgress(true);
        settings.setTutorialProgress(true);
        ContentResolver resolver = app.getContentResolver();
        Uri uri = Uri.parse("content://com.velnenor.hostapp.xea20.pluginapp.PreferencesProvider");

        String progress = app.getString(R.string.voice_assistant_setup_progress_preference_key);
        try (Cursor cursor = resolver.query(uri, null, "key = '" + progress + "'", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(progress, cursor.getString(cursor.getColumnIndex("key")));
            assertEquals("true", cursor.getString(cursor.getColumnIndex("value")));
        }
        String tutorial = app.getString(R.string.tutorial_progress_preference_key);
        try (Cursor cursor = resolver.query(uri, null, "key = '" + tutorial + "'", null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
