/*
 * Maps named music functions onto MusicService calls and reports the results as function events.
 * executeFunction parses the name into FuncType and runs the matching branch while holding
 * mMusicLock. The branches cover playback controls, search playback built from args, info lookups
 * that fire Info or NotFound, the active state, the local player lookup and a content-count check.
 * RecentlyAdded results are kept in mRecentlyAddedMusicInfo, so GetRetainedRecentlyAddedMusicInfo
 * can resend them without asking the service again. initializeModule must run first, because every
 * helper dereferences mMusicService.
 */
package com.velnenor.eg.xea20.module.music;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.music.MusicInfo;
import com.velnenor.eg.xea20.pfservice.music.MusicService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * MusicModule implementation.
 */
public class MusicModule extends BaseModule {

    private static final String KEY_MUSIC_SOURCE_TYPE = "MusicSourceType";

    private static final String KEY_NUM_OF_DAYS = "NumOfDays";

    private static final String KEY_MEDIA_ID = "MediaId";

    private static final String KEY_ALBUM = "Album";

    private static final String KEY_ALBUM_ID = "AlbumId";

    private static final String KEY_ARTIST = "Artist";

    private static final String KEY_ARTIST_ID = "ArtistId";

    private static final String KEY_TITLE = "Title";

    private static final String KEY_DATE_ADDED = "DateAdded";

    private static final String KEY_PACKAGE_NAME = "PackageName";

    private static final String KEY_NUM_OF_MUSIC_CONTENTS = "NumOfMusicContents";

    private static final String KEY_IS_ENOUGH = "IsEnough";

    private static final Class<?> CLASS_TAG = MusicModule.class;

    /**
     * Held for the whole of each executeFunction call, so service calls and updates to
     * mRecentlyAddedMusicInfo from different callers run one at a time.
     */
    private final Object mMusicLock = new Object();

    private MusicService mMusicService;

    /**
     * Last map built by sendMusicInfo for the RecentlyAdded source type; null until the first
     * successful lookup.
     */
    private Map<String, Object> mRecentlyAddedMusicInfo;

    /**
     * A null or empty package name fires PlayerNotFound with no parameters; otherwise Player fires
     * with PackageName. A ModuleException from firing is printed and not rethrown.
     */
    private void findLocalMusicPlayer(ExecutionContext ec) {
        final String packageName = mMusicService.findLocalMusicPlayerPackageName();
        if (packageName == null || packageName.equals("")) {
            try {
                fireFunctionEvent(ec, EventLocalMusic.PlayerNotFound.getFullPath());
            } catch (ModuleException e) {
                e.printStackTrace();
            }
        } else {
            final Map<String, Object> params =
                    Collections.<String, Object>singletonMap(KEY_PACKAGE_NAME, packageName);
            try {
                fireFunctionEvent(ec, EventLocalMusic.Player.getFullPath(), params);
            } catch (ModuleException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires Album or AlbumId; any optional key that is absent is passed as null. For example,
     * args {AlbumId="7"} leads to playFromSearchAlbum(null, null, "7"). Note the service argument
     * order: album, artist, albumId.
     */
    private void playFromSearchAlbum(Map<String, Object> args) {
        String album = null;
        String albumId = null;
        String artist = null;

        if (!args.containsKey(KEY_ALBUM) && !args.containsKey(KEY_ALBUM_ID)) {
            throw new IllegalArgumentException("Should not reach here.");
        }

        if (args.containsKey(KEY_ALBUM)) {
            album = (String) args.get(KEY_ALBUM);
        }
        if (args.containsKey(KEY_ALBUM_ID)) {
            albumId = (String) args.get(KEY_ALBUM_ID);
        }
        if (args.containsKey(KEY_ARTIST)) {
            artist = (String) args.get(KEY_ARTIST);
        }
        mMusicService.playFromSearchAlbum(album, artist, albumId);
    }

    /**
     * Requires Title or MediaId, and passes absent keys as null in the order title, album, artist,
     * mediaId. Values are cast to String, so a value of another type throws ClassCastException.
     */
    private void playFromSearchTitle(Map<String, Object> args) {
        String title = null;
        String mediaId = null;
        String album = null;
        String artist = null;

        if (!args.containsKey(KEY_TITLE) && !args.containsKey(KEY_MEDIA_ID)) {
            throw new IllegalArgumentException("Should not reach here.");
        }

        if (args.containsKey(KEY_TITLE)) {
            title = (String) args.get(KEY_TITLE);
        }
        if (args.containsKey(KEY_MEDIA_ID)) {
            mediaId = (String) args.get(KEY_MEDIA_ID);
        }
        if (args.containsKey(KEY_ALBUM)) {
            album = (String) args.get(KEY_ALBUM);
        }
        if (args.containsKey(KEY_ARTIST)) {
            artist = (String) args.get(KEY_ARTIST);
        }
        mMusicService.playFromSearchTitle(title, album, artist, mediaId);
    }

    private void sendIsEnoughMusicContents(ExecutionContext ec, Map<String, Object> args) {
        try {
            // The count arrives as a decimal string. A missing key or a non-numeric string makes
            // parseInt throw NumberFormatException, which the catch below does not handle.
            int needNumOfMusicContents = Integer.parseInt((String) args.get(KEY_NUM_OF_MUSIC_CONTENTS));
            int musicContentCount = mMusicService.getMusicContentCount();
            EgfwLog.d(CLASS_TAG, "needNumOfMusicContents=" + needNumOfMusicContents +
                    " musicContentCount=" + musicContentCount);
            // The comparison is strictly greater: 10 contents against a need of 10 gives false,
            // while 11 gives true.
            boolean isEnough = musicContentCount > needNumOfMusicContents;

            final Map<String, Object> params = Collections.<String, Object>singletonMap(
                    KEY_IS_ENOUGH, Boolean.toString(isEnough));
            fireFunctionEvent(ec, EventLocalMusic.Content.getFullPath(), params);
        } catch (ModuleException e) {
            e.printStackTrace();
        }
    }

    private void sendMusicActiveState(ExecutionContext ec) {
        boolean isActive = mMusicService.isMusicActive();
        // Chooses Active or Inactive from the service state; neither event carries parameters.
        EventMusic event = isActive ? EventMusic.Active : EventMusic.Inactive;
        try {
            fireFunctionEvent(ec, event.getFullPath());
        } catch (ModuleException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null info fires NotFound carrying only the source type. Otherwise Info fires with seven
     * fields plus the source type, with null fields replaced by "" so each key is always present.
     */
    private void sendMusicInfo(ExecutionContext ec, MusicSourceType type, MusicInfo info) {
        if (info != null) {
            final Map<String, Object> musicInfoParams = new HashMap<String, Object>();

            musicInfoParams.put(KEY_TITLE, info.getTitle() == null ? "" : info.getTitle());
            musicInfoParams.put(KEY_ALBUM, info.getAlbum() == null ? "" : info.getAlbum());
            musicInfoParams.put(KEY_ARTIST, info.getArtist() == null ? "" : info.getArtist());
            musicInfoParams.put(KEY_DATE_ADDED,
                    info.getDataAdded() == null ? "" : info.getDataAdded());
            musicInfoParams.put(KEY_MEDIA_ID, info.getMediaId() == null ? "" : info.getMediaId());
            musicInfoParams.put(KEY_ARTIST_ID,
                    info.getArtistId() == null ? "" : info.getArtistId());
            musicInfoParams.put(KEY_ALBUM_ID, info.getAlbumId() == null ? "" : info.getAlbumId());
            // The enum name is sent as the value, for example "LastPlayed".
            musicInfoParams.put(KEY_MUSIC_SOURCE_TYPE, type.name());

            // Only RecentlyAdded results are retained; Playing and LastPlayed lookups leave
            // mRecentlyAddedMusicInfo untouched.
            if (type == MusicSourceType.RecentlyAdded) {
                if (mRecentlyAddedMusicInfo != null) {
                    // The previously retained map is emptied before the new one replaces it. The
                    // new map is the same object that is passed to fireFunctionEvent below.
                    mRecentlyAddedMusicInfo.clear();
                }
                mRecentlyAddedMusicInfo = musicInfoParams;
            }

            try {
                fireFunctionEvent(ec, EventMusic.Info.getFullPath(), musicInfoParams);
            } catch (ModuleException e) {
                e.printStackTrace();
            }
        } else {
            // The singleton map is immutable and holds just the source type, which tells the
            // receiver which lookup found nothing.
            final Map<String, Object> dumpInfoParams = Collections
                    .<String, Object>singletonMap(KEY_MUSIC_SOURCE_TYPE, type.name());
            try {
                fireFunctionEvent(ec, EventMusic.NotFound.getFullPath(), dumpInfoParams);
            } catch (ModuleException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendRecentlyAddedMusicInfo(ExecutionContext ec, Map<String, Object> args) {
        // Converts days to seconds in long arithmetic, for example 7 days becomes 7*24*60*60 =
        // 604800. A missing or non-numeric value throws NumberFormatException.
        long numOfDays = Long.parseLong((String) args.get(KEY_NUM_OF_DAYS));
        long periodSeconds = numOfDays * 24 * 60 * 60;
        MusicSourceType type = MusicSourceType.RecentlyAdded;
        // A null result goes to the NotFound branch, which leaves any earlier retained map in
        // place.
        MusicInfo info = mMusicService.getRecentlyAddedMusicInfo(periodSeconds);
        sendMusicInfo(ec, type, info);
    }

    /**
     * Re-sends the map kept by the latest RecentlyAdded lookup without querying the service; it is
     * null if none has succeeded yet.
     */
    private void sendRetainedRecentlyAddedMusicInfo(ExecutionContext ec) {
        try {
            // The retained map is passed as it stands, with no fresh service query.
            fireFunctionEvent(ec, EventRecentlyAddedMusic.RetainedInfo.getFullPath()
                    , mRecentlyAddedMusicInfo);
        } catch (ModuleException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext ec,
            String functionName, Map<String, Object> args) {
        EgfwLog.d(CLASS_TAG,"Executing func=" + functionName + " action=" + ec.getActionName());
        // Unknown names throw IllegalArgumentException here, before the lock is taken.
        FuncType function = FuncType.valueOf(functionName);
        // The whole dispatch runs under the lock, including event firing inside the helpers.
        synchronized (mMusicLock) {
            switch (function) {
            case Play:
                mMusicService.play();
                break;

            case Pause:
                mMusicService.pause();
                break;

            case SkipToPrev:
                mMusicService.skipToPrev();
                break;

            case SkipToNext:
                mMusicService.skipToNext();
                break;

            case PlayFromSearchAlbum:
                playFromSearchAlbum(args);
                break;

            case PlayFromSearchTitle:
                playFromSearchTitle(args);
                break;

            case GetPlayingMusicInfo:
                sendMusicInfo(ec, MusicSourceType.Playing,
                        mMusicService.getPlayingMusicInfo());
                break;

            case GetLastPlayedMusicInfo:
                sendMusicInfo(ec, MusicSourceType.LastPlayed,
                        mMusicService.getLastPlayedMusicInfo());
                break;

            case GetRecentlyAddedMusicInfo:
                sendRecentlyAddedMusicInfo(ec, args);
                break;

            case GetRetainedRecentlyAddedMusicInfo:
                sendRetainedRecentlyAddedMusicInfo(ec);
                break;

            case IsMusicActive:
                sendMusicActiveState(ec);
                break;

            case FindLocalMusicPlayer:
                findLocalMusicPlayer(ec);
                break;

            case IsEnoughMusicContents:
                sendIsEnoughMusicContents(ec, args);
                break;

            default:
                // Should not reach here.
                throw new IllegalArgumentException("Should not reach here.");
            }
        }
        // COMPLETE is returned for every call that does not throw, even when a helper printed a
        // failed event firing.
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void initializeModule(ModuleContext ec) throws ModuleException {
        EgfwLog.d(CLASS_TAG,"initialize");
        try {
            // Stores the service for all later functions; a lookup failure is wrapped so
            // initialization fails.
            mMusicService = ec.getPlatform().findService(MusicService.class);
        } catch (PlatformException e) {
            throw new ModuleException(e);
        }
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext ec,
            String functionName, Map<String, Object> args) {
        EgfwLog.d(CLASS_TAG,"Preparing func=" + functionName);
        // Nothing is prepared ahead of time, so each function reports COMPLETE.
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(ModuleContext ec) {
        // Only logs; the service reference and any retained map are kept.
        EgfwLog.d(CLASS_TAG,"terminate");
    }

    /**
     * The constant names must match the incoming function names exactly, because executeFunction
     * resolves them with valueOf.
     */
    enum FuncType {
        Play, Pause, SkipToPrev, SkipToNext, PlayFromSearchTitle, PlayFromSearchAlbum,
        GetPlayingMusicInfo, GetLastPlayedMusicInfo,
        GetRecentlyAddedMusicInfo, GetRetainedRecentlyAddedMusicInfo,
        IsMusicActive, FindLocalMusicPlayer, IsEnoughMusicContents
    }

    /**
     * Its names are sent as the MusicSourceType parameter of Info and NotFound events.
     */
    public enum MusicSourceType {
        Playing, LastPlayed, RecentlyAdded
    }

    /**
     * Full event paths for info lookups and for the active state.
     */
    public enum EventMusic {
        Info("System.MusicModule.Music.Info"),
        NotFound("System.MusicModule.Music.NotFound"),
        Active("System.MusicModule.Music.Active"),
        Inactive("System.MusicModule.Music.Inactive");

        private final String mFullPath;

        private EventMusic(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Full event paths for the local player lookup and the content-count check.
     */
    public enum EventLocalMusic {
        Player("System.MusicModule.LocalMusic.Player"),
        PlayerNotFound("System.MusicModule.LocalMusic.PlayerNotFound"),
        Content("System.MusicModule.LocalMusic.Content");

        private final String mFullPath;

        private EventLocalMusic(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * The full event path used only when resending retained RecentlyAdded info.
     */
    public enum EventRecentlyAddedMusic {
        RetainedInfo("System.MusicModule.RecentlyAddedMusic.RetainedInfo");

        private final String mFullPath;

        private EventRecentlyAddedMusic(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }
}
