package com.velnenor.eg.xea20.client.service.music;

/**
 * Adapts a music player app so the service can check it and start playback by search.
 */
public interface MusicPlayerAppWrapper {

    /**
     * The callback called when the music player availability check is completed.
     */
    public interface AvailabilityCallback {

        /**
         * Called when the music player availability check is completed.
         *
         * @param available {@code true} if the music player is available, {@code false} otherwise.
         */
        public void onChecked(boolean available);
    }

    /**
     * Checks whether this wrapped music player application is available.
     *
     * @param cb The callback that receives the result.
     */
    public void checkAvailability(AvailabilityCallback cb);

    /**
     * Returns the package name of the application which this object wraps.
     *
     * @return The package name of the application which this object wraps.
     */
    public String getPackageName();

    /**
     * Plays back a single album specified by the query.
     *
     * @param albumName The album name.
     * @param artistName The artist name.
     * @param albumId The album id.
     */
    public void playFromSearchAlbum(final String albumName, final String artistName, final String albumId);

    /**
     * Plays back a single music specified by its title. An artist, an album name or both of them
     * can also be given to help search.
     *
     * @param title The name of the title.
     * @param albumName The album name of the title.
     * @param artistName The artist name of the title.
     * @param mediaId The media id of the title.
     */
    public void playFromSearchTitle(final String title, final String albumName, final String artistName, final String mediaId);
}
