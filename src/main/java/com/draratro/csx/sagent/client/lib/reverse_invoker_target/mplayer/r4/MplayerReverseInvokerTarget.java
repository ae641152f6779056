/*
 * Serves music-player reverse-invoker requests. invoke stores the context and locale in fields,
 * dispatches the command to search, random-track, container or cache helpers that fill one output,
 * and reports the elapsed time. For search, random and capability commands, checkDefaultPlayer
 * then decides which player app the output names and how many candidate apps exist. It does this
 * by scanning installed packages into a bit mask and a version array, preferring known players,
 * falling back to the system's default media-search handler, and adjusting the result when the
 * first container item is a playlist. Every method that reads mContext relies on invoke having set
 * it first.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.cache.SearchCacheWriter;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util.MediaAppStatus;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search.MplayerSearchTarget;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search.MusicContainerTarget;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search.RandomTrackInvoker;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerOutput;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MplayerReverseInvokerTarget extends ReverseInvokerTarget {
    /**
     * ミュージックプレイヤーアプリ名．
     */
    private static final String WalkmanPackageName = "com.sonyericsson.music";
    private static final String SPOTPlayerPackageName = "com.draratro.csx.sagent.mplayer.activity";
    private static final String GooglePlayerPackageName = "com.google.android.music";
    private static final String YouTubePackageName = "com.google.android.youtube";
    private static final Logger logger = LoggerFactory.getLogger(MplayerReverseInvokerTarget.class.getSimpleName());

    /**
     * Bit flags combined by installedMusicPackage; Walkman plus the Google player gives 1 | 4 = 5.
     */
    private static final int ISWALKMAN_INSTALLED = 1;
    private static final int ISSPOTPLAYER_INSTALLED = 2;
    private static final int ISGOOGLEPLAYER_INSTALLED = 4;

    /**
     * Indexes into mVersioncode, one slot per known player.
     */
    private static final int WALKMAN_VER = 0;
    private static final int SPOTPLAYER_VER = 1;
    private static final int GOOGLEPLAYER_VER = 2;

    private Locale mLocale;
    private Context mContext;
    /**
     * Filled by installedMusicPackage; a slot is written only when that package is found enabled,
     * so otherwise it keeps its earlier value, 0 at first.
     */
    private int[] mVersioncode = new int[3];

    /**
     * プレイリスト再生の場合、旧Walkmanなら OLD_WALKMAN、複数アプリなら ONE_APPLICATION に設定
     */
    private MediaAppStatus getAppTypeWithPlaylistPlay(final MplayerReverseInvokerOutput output,
            final MediaAppStatus targetMediaAppStatus,
            final boolean isOldWalkman) {
        MediaAppStatus ret = targetMediaAppStatus;
        // Only the first container item decides; an empty list leaves the status unchanged.
        if (output.getMplayerReverseInvokerContainerList().size() > 0) {
            if (this.isPlaylistPlay(output.getMplayerReverseInvokerContainerList().get(0))) {
                if (isOldWalkman) {
                    output.setMusicPlayerPkgName(WalkmanPackageName);
                    output.setVersion(mVersioncode[WALKMAN_VER]);
                    ret = MediaAppStatus.OLD_WALKMAN;
                } else if (ret == MediaAppStatus.MORE_THAN_TWO_APPLICATIONS) {
                    ret = MediaAppStatus.ONE_APPLICATION;
                }
            }
        }

        return ret;
    }

    private MediaAppStatus getMediaSearchIntentAppType(final MplayerReverseInvokerOutput output) {
        MediaAppStatus ret = MediaAppStatus.UNKNOWN;
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        intent.putExtra(SearchManager.QUERY, "XXX");
        final int numPreferredActivity = this.getNumPreferredActivity(intent, output);
        // getNumPreferredActivity returns only 0, 1 or 2, so these cases cover every result; 0
        // leaves the status UNKNOWN.
        switch (numPreferredActivity) {
        case 0:
            break;
        case 1:
            ret = MediaAppStatus.ONE_APPLICATION;
            break;
        case 2:
            ret = MediaAppStatus.MORE_THAN_TWO_APPLICATIONS;
            break;
        }
        return ret;
    }

    private int getNumPreferredActivity(final Intent intent, final MplayerReverseInvokerOutput output) {
        final PackageManager manager = this.mContext.getPackageManager();
        // With flags 0, resolveActivity returns null when nothing handles the intent, which counts
        // as no preferred app.
        final ResolveInfo defaultActivity = manager.resolveActivity(intent, 0);
        if (defaultActivity == null) {
            return 0;
        }

        final List<ResolveInfo> activities = manager.queryIntentActivities(intent, 0);
        for (final ResolveInfo info : activities) {
            // Matching is by activity class name only. When no default is set, resolveActivity
            // typically returns the system chooser, whose name matches none of the queried
            // activities, so the loop ends and 2 is returned.
            if (defaultActivity.activityInfo.name.equals(info.activityInfo.name)) {

                // A default that is YouTube or Walkman counts as none and leaves the output
                // untouched; Walkman is named elsewhere through the version checks.
                if (YouTubePackageName.equals(info.activityInfo.packageName)) {
                    return 0;
                }

                if (WalkmanPackageName.equals(info.activityInfo.packageName)) {
                    return 0;
                }

                output.setMusicPlayerPkgName(info.activityInfo.packageName);
                try {
                    // If the package cannot be found at this point, the package name is still set
                    // but the version is left as it was.
                    output.setVersion(manager.getPackageInfo(info.activityInfo.packageName,
                            PackageManager.GET_META_DATA).versionCode);
                } catch (final PackageManager.NameNotFoundException e) {
                    // nothing to do
                }
                return 1;
            }
        }
        // 既定のアプリが決まっていない
        return 2;
    }

    private int getVersionCode(final PackageManager manager, final String packageName) {
        try {
            final PackageInfo info = manager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            return info.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // nothing to do
        }
        // A package that cannot be found reports version 0.
        return 0;
    }

    private int installedMusicPackage() {
        int ret = 0;
        final PackageManager manager = this.mContext.getPackageManager();
        // Walks every installed application; disabled copies of the known players are ignored.
        final List<ApplicationInfo> availableApp = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (final ApplicationInfo info : availableApp) {

            if (info.enabled && WalkmanPackageName.equals(info.packageName)) {
                // Walkman is installed
                ret |= ISWALKMAN_INSTALLED;
                this.mVersioncode[WALKMAN_VER] = this.getVersionCode(manager, WalkmanPackageName);
            }

            if (info.enabled && SPOTPlayerPackageName.equals(info.packageName)) {
                // SPOTPlayer is installed
                ret |= ISSPOTPLAYER_INSTALLED;
                this.mVersioncode[SPOTPLAYER_VER] = this.getVersionCode(manager, SPOTPlayerPackageName);
            }

            if (info.enabled && GooglePlayerPackageName.equals(info.packageName)) {
                // GooglePlayer is installed
                ret |= ISGOOGLEPLAYER_INSTALLED;
                this.mVersioncode[GOOGLEPLAYER_VER] = this.getVersionCode(manager, GooglePlayerPackageName);
            }
        }
        return ret;
    }

    private MplayerReverseInvokerOutput invokeMplayerRequest(final MplayerReverseInvokerInput input) {
        final MplayerReverseInvokerOutput output = new MplayerReverseInvokerOutput(true);
        logger.debug("### input.getCommandType()=" + input.getCommandType());

        final SearchCacheWriter searchCacheWriter = new SearchCacheWriter(this.mContext);
        final MplayerSearchTarget searchTarget = new MplayerSearchTarget(this.mContext, this.mLocale);
        final RandomTrackInvoker randomTrackInvoker = new RandomTrackInvoker(this.mContext, this.mLocale);
        final MusicContainerTarget musicContainerTarget = new MusicContainerTarget(this.mContext, this.mLocale);

        // TELL_TITLE, TELL_ARTIST and TELL_ALBUM pass the helper from getHelper() and skip
        // checkDefaultPlayer, so their output carries no player choice; SAVE_SOUNDID only writes
        // the cache and returns the output as constructed.
        switch (input.getCommandType()) {
        case SEARCH_MUSIC:
            searchCacheWriter.cacheSoundMusicSearch(input);
            searchTarget.search(input, output);
            // The player check runs after the search because getAppTypeWithPlaylistPlay reads the
            // container list the search has just filled.
            this.checkDefaultPlayer(output, input.getWalkmanLimitVersion());
            break;
        case ANY_MUSIC:
            randomTrackInvoker.fillRandomItems(input, output);
            this.checkDefaultPlayer(output, input.getWalkmanLimitVersion());
            break;
        case CHECK_CAPABILITY:
            randomTrackInvoker.fillRandomItem(input, output);
            this.checkDefaultPlayer(output, input.getWalkmanLimitVersion());
            break;
        case TELL_TITLE:
        case TELL_ARTIST:
        case TELL_ALBUM:
            musicContainerTarget.populate(input, output, this.getHelper());
            break;
        case SAVE_SOUNDID:
            searchCacheWriter.cacheTitleArtistAlbum(input);
            break;
        default:
            break;
        }
        return output;
    }

    private boolean isGooglePlayer(final int installed) {
        return ((installed & ISGOOGLEPLAYER_INSTALLED) == ISGOOGLEPLAYER_INSTALLED);
    }

    // change output parameter
    private boolean isKnownMusicPlayer(final MplayerReverseInvokerOutput output,
            final int walkmanLimitVersion) {
        // Example: with the SPOT player and the Google player both enabled, installed is 6 and the
        // SPOT player wins; Walkman is chosen only when its version is at least
        // walkmanLimitVersion.
        final int installed = this.installedMusicPackage();

        if (this.isSpotPlayer(installed)) {
            // SPOTP Player
            output.setMusicPlayerPkgName(SPOTPlayerPackageName);
            output.setVersion(this.mVersioncode[SPOTPLAYER_VER]);
            return true;
        } else if (this.isWalkman(installed, this.mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
            // walkman Player
            output.setMusicPlayerPkgName(WalkmanPackageName);
            output.setVersion(this.mVersioncode[WALKMAN_VER]);
            return true;
        } else if (this.isGooglePlayer(installed)) {
            // google Player
            output.setMusicPlayerPkgName(GooglePlayerPackageName);
            output.setVersion(this.mVersioncode[GOOGLEPLAYER_VER]);
            return true;
        } else{
            return false;
        }
    }

    private boolean isOldWalkman(final int installed, final int version, final int walkmanLimitVersion) {
        boolean ret = false;
        final boolean isWalkmanInstalled = ((installed & ISWALKMAN_INSTALLED) == ISWALKMAN_INSTALLED);
        if (isWalkmanInstalled) {
            // Walkman is installed
            if (version < walkmanLimitVersion) {
                ret = true;
            }
        }
        return ret;
    }

    private boolean isPlaylistPlay(final MplayerContainerItem item) {
        if (StringUtils.isNotBlank(item.getPlaylistId())) {
            if (StringUtils.isBlank(item.getMusicId())) {
                return true;
            }
        }
        return false;
    }

    private boolean isSpotPlayer(final int installed) {
        return ((installed & ISSPOTPLAYER_INSTALLED) == ISSPOTPLAYER_INSTALLED);
    }

    private boolean isWalkman(final int installed, final int version, final int walkmanLimitVersion) {
        boolean ret = false;
        final boolean isWalkmanInstalled = ((installed & ISWALKMAN_INSTALLED) == ISWALKMAN_INSTALLED);
        if (isWalkmanInstalled) {
            // Walkman is installed
            if (version >= walkmanLimitVersion) {
                ret = true;
            }
        }
        return ret;
    }

    public void checkDefaultPlayer(final MplayerReverseInvokerOutput output,
            final int walkmanLimitVersion) {
        // Example: only Walkman is enabled, at version 5 with a limit of 10. installed is 1,
        // isOldWalkman is true and isKnownMusicPlayer finds nothing, so the default media-search
        // handler is consulted. If that handler is Walkman it counts as 0 and the status stays
        // UNKNOWN, and the old-Walkman step below then sets OLD_WALKMAN.
        MediaAppStatus ret = MediaAppStatus.UNKNOWN;

        // Must run before isOldWalkman, which reads the Walkman version this call stores in
        // mVersioncode.
        final int installed = this.installedMusicPackage();
        final boolean isOldWalkman = this.isOldWalkman(installed,
                this.mVersioncode[WALKMAN_VER],
                walkmanLimitVersion);
        final boolean isKnown = this.isKnownMusicPlayer(output, walkmanLimitVersion);
        if (isKnown) {
            ret = MediaAppStatus.ONE_APPLICATION;
        }

        // An old Walkman forces the intent check even when a known player was found, and that
        // check may overwrite the package and version written by isKnownMusicPlayer.
        if ((ret == MediaAppStatus.UNKNOWN) || isOldWalkman) {
            ret = this.getMediaSearchIntentAppType(output);
        }

        ret = this.getAppTypeWithPlaylistPlay(output, ret, isOldWalkman);

        if ((ret == MediaAppStatus.UNKNOWN) && isOldWalkman) {
            output.setMusicPlayerPkgName(WalkmanPackageName);
            output.setVersion(this.mVersioncode[WALKMAN_VER]);
            ret = MediaAppStatus.OLD_WALKMAN;
        }

        if (ret == MediaAppStatus.UNKNOWN) {
            ret = MediaAppStatus.NO_APPLICATION;
        }
        // The status is stored as its numeric value; at this point it is never UNKNOWN.
        output.setRequestPlayerNum(ret.toValue());
    }

    @Override
    public Object invoke(final Context context, final Object o, final Locale currentLocale) {
        // These fields are overwritten on every call, even for input of another type, and are read
        // by all the helpers below.
        this.mLocale = currentLocale;
        this.mContext = context;

        MplayerReverseInvokerOutput mplayerOutput = null;
        if (o instanceof MplayerReverseInvokerInput) {
            final long invokeStartTime = System.currentTimeMillis();
            mplayerOutput = this.invokeMplayerRequest((MplayerReverseInvokerInput) o);
            // Elapsed wall-clock time of the request in milliseconds, sent as a string only when a
            // helper is available; an interruption while reporting is ignored and the output is
            // still returned.
            final long invokeTime = System.currentTimeMillis() - invokeStartTime;
            final ReverseInvokerHelper helper = this.getHelper();
            if (helper != null) {
                try {
                    helper.setGAPerformanceValue("time_get_music_info", Long.toString(invokeTime));
                } catch (final InterruptedException e) {
                    // empty
                }
            }
        }
        // Null for any input that is not a MplayerReverseInvokerInput.
        return mplayerOutput;
    }
}
