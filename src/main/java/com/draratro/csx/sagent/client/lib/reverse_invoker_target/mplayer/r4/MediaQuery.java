/*
 * Reads playlists, albums and music tracks from the device media store through the context's
 * ContentResolver and wraps each row in the matching scorable model object for the stored locale.
 * Each list method runs one query, walks the cursor, skips rows it cannot use, stops after a fixed
 * cap and closes the cursor. listAllTracks also stores a track count that getNumTracks returns.
 * Tracks from listPlaylistTracks come back unnormalized and need normalize before they are scored.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Playlists;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Album;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ContainerItemRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.MusicInfoRecord;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Playlist;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaQuery {

    private static final Logger logger = LoggerFactory.getLogger(MediaQuery.class.getSimpleName());

    private Context mContext = null;
    private Locale mLocale = null;
    /**
     * Track count from the latest listAllTracks call; it is 0 before the first call.
     */
    private int mNumTracks = 0;

    public MediaQuery(Context context, Locale locale) {
        super();
        mContext = context;
        mLocale = locale;
    }

    /**
     * Returns at most 1001 playlists, because only rows with a non-blank id and name are counted
     * and the loop breaks once the count passes 1000.
     */
    public List<Playlist> listPlaylists() {
        List<Playlist> sPlaylist = new ArrayList<Playlist>();

        ContentResolver cr = mContext.getContentResolver();
        Cursor mCursor = cr.query(Playlists.EXTERNAL_CONTENT_URI, new String[] {
                Playlists._ID, Playlists.NAME }, null, null, null);

        int cnt = 0;
        String idStr, nameStr;
        while (mCursor.moveToNext()) {
            idStr = mCursor.getString(mCursor.getColumnIndex(Playlists._ID));
            nameStr = mCursor.getString(mCursor.getColumnIndex(Playlists.NAME));
            if ((StringUtils.isNotBlank(idStr)) && (StringUtils.isNotBlank(nameStr))) {
                sPlaylist.add(new Playlist(idStr, nameStr, mLocale));
                cnt++;
            }
            if (cnt > 1000) {
                break;
            }
        }
        mCursor.close();

        return sPlaylist;
    }

    /**
     * Returns at most 4001 albums, because the cap check follows the add.
     */
    public List<Album> listAlbums() {
        List<Album> sAlbums = new ArrayList<Album>();

        ContentResolver cr = mContext.getContentResolver();
        Cursor mCursor = cr.query(Albums.EXTERNAL_CONTENT_URI, new String[] {
                Albums._ID, AlbumColumns.ARTIST, AlbumColumns.ALBUM }, null, null, null);

        int cnt = 0;
        String albumId, artistName, albumName;
        while (mCursor.moveToNext()) {
            albumId = mCursor.getString(mCursor.getColumnIndex(Albums._ID));
            artistName = mCursor.getString(mCursor.getColumnIndex(AlbumColumns.ARTIST));
            albumName = mCursor.getString(mCursor.getColumnIndex(AlbumColumns.ALBUM));

            // A row without an album name is skipped, because Album dereferences the name; a
            // missing artist becomes "" for the same reason, while the album id is passed on as
            // read.
            if (albumName == null) {
                continue;
            }

            if (artistName == null) {
                artistName = "";
            }

            sAlbums.add(new Album(albumId, artistName, albumName, mLocale));

            cnt++;
            if (cnt > 4000) {
                break;
            }
        }
        mCursor.close();

        return sAlbums;
    }

    /**
     * Lists the music tracks of the playlist with the given id.
     * 
     * @param id
     *            playlist id
     */
    public List<ContainerItemRequest> listPlaylistTracks(long id) {
        ContentResolver resolver = mContext.getContentResolver();
        // Members URI of the given playlist on the external volume.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        String[] cols = new String[] {
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DATE_MODIFIED,
        };
        List<ContainerItemRequest> sTracks = new ArrayList<ContainerItemRequest>();
        // Only music rows are read, and the track id comes from the member's audio id column, not
        // from the membership row id.
        Cursor c = resolver.query(uri, cols, "is_music = 1", null, null);
        int iAlbm = c.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        int iArtist = c.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int iTitle = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int iID = c.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        int iAid = c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        int iArtistId = c.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
        int iidate = c.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
        int cnt = 0;

        while (c.moveToNext()) {
            String albumStr = c.getString(iAlbm);
            String artistStr = c.getString(iArtist);
            String titleStr = c.getString(iTitle);
            String idStr = c.getString(iID);
            String albumId = c.getString(iAid);
            String artistIdStr = c.getString(iArtistId);
            String idateStr = c.getString(iidate);
            // A blank or non-numeric modification date leaves idate at 0; a parse failure is
            // logged and the row is still kept.
            long idate = 0;
            try {
                if (StringUtils.isNotBlank(idateStr)) {
                    idate = Long.parseLong(idateStr);
                }
            } catch (NumberFormatException e) {
                logger.warn("getMusicbyPlaylist : MediaStore.MediaColumns.DATE_MODIFIED "
                        + e.getMessage());
            }

            MusicInfoRecord rec = new MusicInfoRecord(albumStr, artistStr, titleStr, idStr,
                    albumId, artistIdStr, idate);

            // Both flags are false, so the request is neither normalized nor given romaji keys. At
            // most 1001 tracks are returned.
            sTracks.add(new ContainerItemRequest(rec, mLocale, false, false));

            cnt++;
            if (cnt > 1000) {
                break;
            }
        }

        c.close();

        return sTracks;
    }

    /**
     * Lists all music tracks on external storage and records the total track count.
     */
    public List<ContainerItemRequest> listAllTracks(boolean existFlag) {
        List<ContainerItemRequest> sTracks = new ArrayList<ContainerItemRequest>();

        ContentResolver resolver = mContext.getContentResolver();
        String[] cols = new String[] {
                AudioColumns.ALBUM,
                AudioColumns.ARTIST,
                AudioColumns.TITLE,
                AudioColumns._ID,
                AudioColumns.ALBUM_ID,
                AudioColumns.ARTIST_ID,
                AudioColumns.DATE_MODIFIED,
        };
        Cursor c = resolver.query(
                Audio.Media.EXTERNAL_CONTENT_URI, cols, AudioColumns.IS_MUSIC + " = 1", null,
                null);
        int iAlbm = c.getColumnIndex(AudioColumns.ALBUM);
        int iArtist = c.getColumnIndex(AudioColumns.ARTIST);
        int iTitle = c.getColumnIndex(AudioColumns.TITLE);
        int iID = c.getColumnIndex(AudioColumns._ID);
        int iAid = c.getColumnIndex(AudioColumns.ALBUM_ID);
        int iArtistId = c.getColumnIndex(AudioColumns.ARTIST_ID);
        int iidate = c.getColumnIndex(AudioColumns.DATE_MODIFIED);
        int cnt = 0;

        while (c.moveToNext()) {
            String albumStr = c.getString(iAlbm);
            String artistStr = c.getString(iArtist);

            // Rows whose album is "voice" and whose artist is "<unknown>" are skipped and do not
            // count toward the cap.
            if (("voice".equals(albumStr)) && ("<unknown>".equals(artistStr))) {
                continue;
            }

            String titleStr = c.getString(iTitle);
            String idStr = c.getString(iID);
            String albumId = c.getString(iAid);
            String artistIdStr = c.getString(iArtistId);

            String idateStr = c.getString(iidate);
            long idate = 0;
            try {
                if (StringUtils.isNotBlank(idateStr)) {
                    idate = Long.parseLong(idateStr);
                }
            } catch (NumberFormatException e) {
                logger.warn("getAllMusic : MediaStore.MediaColumns.DATE_MODIFIED " + e.getMessage());
            }

            MusicInfoRecord rec = new MusicInfoRecord(albumStr, artistStr, titleStr, idStr,
                    albumId, artistIdStr, idate);
            // The request is normalized at once when existFlag is true, and it gets romaji keys
            // because the dialog flag is true.
            sTracks.add(new ContainerItemRequest(rec, mLocale, true, existFlag));

            cnt++;
            if (cnt > 4000) {
                break;
            }
        }

        c.close();

        // When the cap was hit, the stored count is replaced by a count of all music rows, which
        // also includes the skipped "voice" rows. Otherwise it equals the number of tracks
        // returned. For example, 6000 music rows yield 4001 items and mNumTracks 6000.
        if (cnt > 4000) {
            c = resolver.query(
                    Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        AudioColumns._ID
                    }, "is_music = 1", null, null);
            cnt = c.getCount();
            c.close();
        }

        mNumTracks = cnt;
        return sTracks;
    }

    /**
     * Reflects only the latest listAllTracks call.
     */
    public int getNumTracks() {
        return mNumTracks;
    }

}
