/*
 * Builds MplayerContainerItem values from titles, albums, tracks and playlists by filling a
 * ten-slot string array and passing it to the item's constructor. Each factory writes a different
 * set of slots and leaves the rest as empty strings, so the slot a value lands in decides how that
 * constructor reads it. Slot 7, for instance, receives the id in ofTitleAndId, the caller's value
 * in fromAlbumWithValue and the artist id in fromTrack. Null arguments or getter results are
 * stored as null, not as empty strings.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Album;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ContainerItemRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Playlist;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

public final class MplayerContainerItemFactory {

    public static MplayerContainerItem ofTitleAndId(final String title, final String id) {
        final String[] containerItemWrapper = new String[10];
        containerItemWrapper[0] = title;
        containerItemWrapper[1] = "";
        containerItemWrapper[2] = "";
        containerItemWrapper[3] = title;
        containerItemWrapper[4] = "";
        containerItemWrapper[5] = "";
        containerItemWrapper[6] = "";
        containerItemWrapper[7] = id;
        containerItemWrapper[8] = "";
        containerItemWrapper[9] = "";

        return new MplayerContainerItem(containerItemWrapper);
    }

    /**
     * Album name fills slots 0 and 2, artist slot 3 and album id slot 6; slot 7 stays empty, which
     * is the only difference from fromAlbumWithValue.
     */
    public static MplayerContainerItem fromAlbum(final Album album) {
        final String[] containerItemWrapper = new String[10];
        containerItemWrapper[0] = album.getAlbum();
        containerItemWrapper[1] = "";
        containerItemWrapper[2] = album.getAlbum();
        containerItemWrapper[3] = album.getArtist();
        containerItemWrapper[4] = "";
        containerItemWrapper[5] = "";
        containerItemWrapper[6] = album.getId();
        containerItemWrapper[7] = "";
        containerItemWrapper[8] = "";
        containerItemWrapper[9] = "";

        return new MplayerContainerItem(containerItemWrapper);
    }

    public static MplayerContainerItem fromAlbumWithValue(final Album album, final String value) {
        final String[] containerItemWrapper = new String[10];
        containerItemWrapper[0] = album.getAlbum();
        containerItemWrapper[1] = "";
        containerItemWrapper[2] = album.getAlbum();
        containerItemWrapper[3] = album.getArtist();
        containerItemWrapper[4] = "";
        containerItemWrapper[5] = "";
        containerItemWrapper[6] = album.getId();
        containerItemWrapper[7] = value;
        containerItemWrapper[8] = "";
        containerItemWrapper[9] = "";
        return new MplayerContainerItem(containerItemWrapper);
    }

    /**
     * The only factory that sets a value outside the array: the track's idate is copied onto the
     * item after construction.
     */
    public static MplayerContainerItem fromTrack(final ContainerItemRequest track) {
        final String[] containerItemWrapper = new String[10];
        containerItemWrapper[0] = track.getTitle();
        containerItemWrapper[1] = track.getTitle();
        containerItemWrapper[2] = track.getAlbum();
        containerItemWrapper[3] = track.getArtist();

        containerItemWrapper[4] = "";
        containerItemWrapper[5] = "";
        containerItemWrapper[6] = track.getAlbumId();
        containerItemWrapper[7] = track.getArtistId();
        containerItemWrapper[8] = "";
        // The track id sits in slot 9, apart from the album id in slot 6 and the artist id in slot
        // 7.
        containerItemWrapper[9] = track.getId();

        final MplayerContainerItem result = new MplayerContainerItem(containerItemWrapper);
        result.setIdate(track.getIdate());
        return result;

    }

    public static MplayerContainerItem fromNameAndId(final Playlist nameAndId) {
        final String[] containerItemWrapper = new String[10];
        containerItemWrapper[0] = nameAndId.getName();
        containerItemWrapper[1] = "";
        containerItemWrapper[2] = "";
        containerItemWrapper[3] = "";
        containerItemWrapper[4] = nameAndId.getName();
        containerItemWrapper[5] = "";
        containerItemWrapper[6] = "";
        containerItemWrapper[7] = "";
        // The playlist id goes to slot 8, a slot no other factory uses, and the name fills slots 0
        // and 4.
        containerItemWrapper[8] = nameAndId.getID();
        containerItemWrapper[9] = "";
        return new MplayerContainerItem(containerItemWrapper);
    }
}
