package jp.co.draratro.agent.kizi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.kizi.misc.EmailFilterSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The add screen refuses an empty filter word and saves a typed one; the edit screen offers no
 * delete while no filter is selected.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailFilterScreensTest {

    private static MenuItem menuItem(final android.app.Activity activity, final int id) {
        final Toolbar toolbar = (Toolbar) activity.findViewById(AppResource.Id.toolbar);
        return toolbar.getMenu().findItem(id);
    }

    private static int storedFilters(final EmailFilterAddActivity activity) {
        final EmailFilterSettings settings = EmailFilterSettings.getInstance();
        settings.init(RuntimeEnvironment.getApplication(),
                (SettingController) activity.getController(ControllerRegistry.ControllerType.SETTING));
        return settings.loadFilterList().size();
    }

    @Before
    public void setUp() {
        // Robolectric decodes no media: every sound the agent opens is a one-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void addRefusesAnEmptyWordAndEditOffersNoDeleteWithoutSelection() {
        final Intent add = new Intent(RuntimeEnvironment.getApplication(), EmailFilterAddActivity.class)
                .putExtra("jp.co.draratro.agent.kizi.activities.EXTRA_EMAILFILTER_TYPE",
                        EmailFilterSettings.FilterType.SENDER.getCode());

        final EmailFilterAddActivity empty = Robolectric.buildActivity(EmailFilterAddActivity.class, add).setup().get();
        final MenuItem addItem = menuItem(empty, AppResource.Id.action_add);
        assertFalse(addItem.isEnabled());
        addItem.getActionView().performClick();
        assertFalse(empty.isFinishing());
        assertEquals(0, storedFilters(empty));

        final EmailFilterAddActivity typed = Robolectric.buildActivity(EmailFilterAddActivity.class, add).setup().get();
        ((EditText) typed.findViewById(AppResource.Id.edit_text)).setText("news@example.com");
        final MenuItem typedAdd = menuItem(typed, AppResource.Id.action_add);
        assertTrue(typedAdd.isEnabled());
        typedAdd.getActionView().performClick();
        assertTrue(typed.isFinishing());
        assertEquals(1, storedFilters(typed));

        final EmailFilterEditActivity edit = Robolectric.buildActivity(EmailFilterEditActivity.class).setup().get();
        assertFalse(menuItem(edit, AppResource.Id.action_delete).isEnabled());
    }
}
