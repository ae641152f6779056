package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p4.MplayerPresentation;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p4.MplayerUiDoc;

/**
 * The music the player answer is about: one line per item of the answer's document, the track (or
 * album or playlist) and its artist.
 */
public class MplayerView extends LinearLayout {

    public MplayerView(final Context context, final MplayerPresentation presentation) {
        super(context);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(presentation);
        setOrientation(VERTICAL);

        final MplayerUiDoc uiDoc = presentation.getMplayerUiDoc();
        if (uiDoc == null || uiDoc.getMplayerContainerItemList() == null) {
            return;
        }
        for (final MplayerContainerItem item : uiDoc.getMplayerContainerItemList()) {
            final TextView line = new TextView(context);
            line.setText(describe(item));
            addView(line);
        }
    }

    private static String describe(final MplayerContainerItem item) {
        String name = item.getMusic();
        if (name == null || name.isEmpty()) {
            name = item.getAlbum();
        }
        if (name == null || name.isEmpty()) {
            name = item.getPlaylist();
        }
        final String artist = item.getArtist();
        if (artist == null || artist.isEmpty()) {
            return name == null ? "" : name;
        }
        return name == null || name.isEmpty() ? artist : name + " / " + artist;
    }
}
