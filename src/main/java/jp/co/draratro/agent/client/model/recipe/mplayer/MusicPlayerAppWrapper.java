/*
 * Contract used by runWalkmanMediaBrowser: check availability through AvailabilityCallback,
 * request playback by ID with a display name, then destroy.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import java.util.concurrent.atomic.AtomicBoolean;

interface MusicPlayerAppWrapper {

    void checkAvailability(AvailabilityCallback callback);
    void destroy();
    void playFromMediaIdTitle(String title, String mediaId);
    void playFromMediaIdAlbum(String album, String mediaId);
    void playFromMediaIdArtist(String artist, String mediaId);
    void playFromMediaIdPlaylist(String playlist, String mediaId);

    class AvailabilityCallback {

        /**
         * isChecked stays false until onChecked reports true.
         */
        private AtomicBoolean mChecked = new AtomicBoolean(false);

        public boolean isChecked() {
            return mChecked.get();
        }

        public void onChecked(final boolean isAvailable) {
            this.mChecked.set(isAvailable);
        }
    }

}
