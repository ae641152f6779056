/*
 * Fills the output's container list from the music info reported by the helper, giving either a
 * single track item or an empty list.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.MplayerContainerItemFactory;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ContainerItemRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.MusicInfoRecord;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerOutput;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MusicContainerTarget extends ContentBase {

    private static final Logger logger = LoggerFactory.getLogger(MusicContainerTarget.class.getSimpleName());

    public MusicContainerTarget(final Context context, final Locale locale) {
        super(context, locale);
    }

    /**
     * The output list is set in every case. It stays empty when the helper is null, reports no
     * info or is interrupted while waiting, because info then remains null.
     */
    public void populate(final MplayerReverseInvokerInput input, final MplayerReverseInvokerOutput output, final ReverseInvokerHelper invokerHelper) {
        List<MplayerContainerItem> result = new ArrayList<MplayerContainerItem>();
        MusicInfo info = null;
        if (invokerHelper != null) {
            try {
                info = invokerHelper.getMusicInfo();
            } catch (InterruptedException e) {
                // continue without music info
            }
        }
        if (info != null) {
            // Only album, artist and title come from the info; the remaining record fields are
            // fixed zero values.
            MusicInfoRecord record = new MusicInfoRecord(info.getAlbum(), info.getArtist(), info.getTitle(), "0", "0", "0", 0L);
            ContainerItemRequest request = new ContainerItemRequest(record, this.getLocale(), false, false);
            MplayerContainerItem resultItem = MplayerContainerItemFactory.fromTrack(request);
            // The factory builds the item first, and then the info's extension is copied into the
            // item's attribute.
            resultItem.setAttribute(info.getExtension());
            result.add(resultItem);
        }
        output.setMplayerReverseInvokerContainerList(result);
    }
}
