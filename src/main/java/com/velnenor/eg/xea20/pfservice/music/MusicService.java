/*
 * Contract for music playback: reading playing, last played or recently added track metadata as
 * MusicInfo, counting content, and play, pause, skip or search-play commands.
 */
package com.velnenor.eg.xea20.pfservice.music;

public interface MusicService {

    String findLocalMusicPlayerPackageName();

    MusicInfo getLastPlayedMusicInfo();

    int getMusicContentCount();

    MusicInfo getPlayingMusicInfo();

    MusicInfo getRecentlyAddedMusicInfo(long afterTimeMillis);

    boolean isMusicActive();

    void pause();

    void play();

    void playFromSearchAlbum(String artistQuery, String artist, String album);

    void playFromSearchTitle(String artistQuery, String artist, String title, String album);

    void skipToNext();

    void skipToPrev();
}
