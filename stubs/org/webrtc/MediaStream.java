package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for WebRTC's MediaStream: a label and its audio and video tracks.
 */
public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String mLabel;

    public MediaStream(String label) {
        mLabel = label;
    }

    public String label() {
        return mLabel;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public void dispose() {
        audioTracks.clear();
        videoTracks.clear();
    }

    @Override
    public String toString() {
        return "[" + mLabel + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
