/*
 * Holds audio and video enable flags, both set true by the constructor.
 */
package com.velnenor.anytimetalk.core;

public class MediaOptions2 {

    public boolean audioEnabled;
    public boolean videoEnabled;

    public MediaOptions2() {
        audioEnabled = true;
        videoEnabled = true;
    }

}
