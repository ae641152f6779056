package com.velnenor.hostapp.xea20.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/**
 * J5: the home screen loads its cards: the guide and settings cards always, the region
 * assistant cards not outside their regions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class FirstPageCardsTest {

    /** View types of the cards, as the first page numbers them. */
    private static final int SETTINGS = 8;
    private static final int HOW_TO_USE = 24;
    private static final int YANDEX = 16;
    private static final int MY_DAIZ = 26;

    @Test
    public void homeScreenShowsItsCards() throws Exception {
        Xea20FirstPageActivity activity = Robolectric.setupActivity(Xea20FirstPageActivity.class);
        RecyclerView.Adapter<?> cards =
                ((RecyclerView) activity.findViewById(R.id.activity_main_list)).getAdapter();

        assertTrue(EarphoneTestSupport.await(() -> cards.getItemCount() > 0, 30));
        Set<Integer> types = new HashSet<>();
        for (int i = 0; i < cards.getItemCount(); i++) {
            types.add(cards.getItemViewType(i));
        }
        assertTrue(types.contains(SETTINGS));
        assertTrue(types.contains(HOW_TO_USE));
        assertFalse(types.contains(YANDEX));
        assertFalse(types.contains(MY_DAIZ));
    }
}
