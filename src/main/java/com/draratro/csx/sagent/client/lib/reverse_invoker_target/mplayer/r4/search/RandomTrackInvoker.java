/*
 * Produces time-based pseudo-random track picks for reverse access. Each public method first loads
 * all tracks and playlists from the inherited data source into the base lists. It then indexes the
 * track list with the current time in milliseconds and writes the track count and the chosen items
 * to the output object. fillRandomItems gathers 20 picks and reduces them through filterRecent;
 * fillRandomItem returns a single pick unfiltered.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.MplayerContainerItemFactory;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerOutput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * リバースアクセス
 *
 */
public class RandomTrackInvoker extends ContentBase {
    private static final Logger logger = LoggerFactory.getLogger(RandomTrackInvoker.class.getSimpleName());  /** Logger インスタンス */

    public RandomTrackInvoker(Context context, Locale locale) {
        super(context, locale);
    }

    /**
     * 指定アクションに MainActivity が応答するかを確認する
     * @param action
     * @return true : 応答する
     *         false : 応答しない、または、未インストール
     */
    private boolean hasMainActivity(String action) {
        PackageManager pm = getContext().getPackageManager();
        // Lists the activities that resolve the action with the default category; an empty list
        // gives false.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo activity : activities) {
            ActivityInfo info = activity.activityInfo;
            String activityName = info.name;
            // Only the activity class name is compared, not its package.
            if ("com.draratro.csx.sagent.mplayer.activity.MainActivity".equals(activityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * リバースアクセス: ランダム再生
     * @param param
     * @param out 結果の格納先
     */
    public void fillRandomItems(MplayerReverseInvokerInput param, MplayerReverseInvokerOutput out) {
        // 検索再生に MainActivity が対応しているかを確認
        boolean is4thAccess = hasMainActivity(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);

        setTracks(getDataSource().listAllTracks(false));
        out.setNumTracks(getDataSource().getNumTracks());

        // Playlists are loaded before filterRecent runs, because its fallback searches them for
        // the play-history playlist.
        setPlaylists(getDataSource().listPlaylists());
        List<MplayerContainerItem> mplayerReverseInvokerContainerList = new ArrayList<MplayerContainerItem>();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (getTracks().size() != 0) {
            // i takes the values 1, 2, 4, ... 524288, which is 20 picks. With 10 tracks and
            // currentTime 1000, the indices are 1, 2, 4, 8, 6, ... Repeats are possible, and each
            // repeat adds another item.
            for (long i = 1; i < 1024 * 1024; i *= 2) {
                // The remainder is below the track count, so the int cast cannot overflow.
                int index = (int) ((currentTime + i) % getTracks().size());
                MplayerContainerItem item = MplayerContainerItemFactory.fromTrack(getTracks().get(index));
                if (is4thAccess) {
                    item.setAttribute("ranking");
                }

                mplayerReverseInvokerContainerList.add(item);
            }
        }
        // filterRecent reduces the 20 candidates to one item, or leaves the list empty when there
        // are no tracks.
        out.setMplayerReverseInvokerContainerList(filterRecent(mplayerReverseInvokerContainerList));
    }

    /**
     * リバースアクセス: ランダム再生
     * @param param
     * @param out 結果の格納先
     */
    public void fillRandomItem(MplayerReverseInvokerInput param, MplayerReverseInvokerOutput out) {
        setTracks(getDataSource().listAllTracks(false));
        out.setNumTracks(getDataSource().getNumTracks());
        setPlaylists(getDataSource().listPlaylists());
        List<MplayerContainerItem> mplayerReverseInvokerContainerList = new ArrayList<MplayerContainerItem>();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (getTracks().size() != 0) {
            // For example, currentTime 1000 with 7 tracks gives index 6.
            int index = (int) (currentTime % getTracks().size());
            mplayerReverseInvokerContainerList.add(MplayerContainerItemFactory.fromTrack(getTracks().get(index)));
        }
        out.setMplayerReverseInvokerContainerList(mplayerReverseInvokerContainerList);
    }
}
