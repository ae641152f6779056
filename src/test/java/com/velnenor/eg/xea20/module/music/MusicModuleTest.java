package com.velnenor.eg.xea20.module.music;

import static org.junit.Assert.assertEquals;

import com.velnenor.eg.xea20.module.ModuleHarness;
import com.velnenor.eg.xea20.pfservice.music.MusicInfo;
import com.velnenor.eg.xea20.pfservice.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Music commands from the engine become player actions of the music service.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicModuleTest {

    private final List<String> mActions = new CopyOnWriteArrayList<>();

    /** Records the player actions it is asked for. */
    private final MusicService mPlayer = new MusicService() {
        @Override public String findLocalMusicPlayerPackageName() { return null; }
        @Override public MusicInfo getLastPlayedMusicInfo() { return null; }
        @Override public int getMusicContentCount() { return 0; }
        @Override public MusicInfo getPlayingMusicInfo() { return info("Now"); }
        @Override public MusicInfo getRecentlyAddedMusicInfo(long afterTimeMillis) { return info("New"); }
        @Override public boolean isMusicActive() { return false; }
        @Override public void pause() { mActions.add("pause"); }
        @Override public void play() { mActions.add("play"); }
        @Override public void playFromSearchAlbum(String a, String b, String c) { mActions.add("album"); }
        @Override public void playFromSearchTitle(String title, String album, String artist, String id) {
            mActions.add("title:" + title);
        }
        @Override public void skipToNext() { mActions.add("next"); }
        @Override public void skipToPrev() { mActions.add("prev"); }
    };

    private static MusicInfo info(String title) {
        MusicInfo.Builder builder = new MusicInfo.Builder();
        builder.setTitle(title);
        return builder.build();
    }

    @Test
    public void commandsBecomePlayerActions() throws Exception {
        ModuleHarness engine = new ModuleHarness().with(MusicService.class, mPlayer);
        MusicModule module = new MusicModule();
        module.initialize(engine);

        Map<String, Object> none = Collections.emptyMap();
        engine.execute(module, "Play", none);
        engine.execute(module, "SkipToNext", none);
        engine.execute(module, "Pause", none);
        Map<String, Object> title = new HashMap<>();
        title.put("Title", "Yesterday");
        engine.execute(module, "PlayFromSearchTitle", title);

        assertEquals(Arrays.asList("play", "next", "pause", "title:Yesterday"), mActions);

        // The retained recently-added info is not replaced by a later playing-music lookup.
        engine.execute(module, "GetRecentlyAddedMusicInfo",
                Collections.<String, Object>singletonMap("NumOfDays", "7"));
        engine.execute(module, "GetPlayingMusicInfo", none);
        engine.execute(module, "GetRetainedRecentlyAddedMusicInfo", none);
        Map<String, Object> retained = engine.mEventParams.get(engine.mEventParams.size() - 1);
        assertEquals("New", retained.get("Title"));
        assertEquals("RecentlyAdded", retained.get("MusicSourceType"));
        module.terminate(engine);
    }
}
