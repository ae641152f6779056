package com.velnenor.hdl.features.anytimetalk.voice;

/**
 * Interface for class which starts Activity Class
 */

public interface ActivityStarter {

    /*Activity Kind*/
    public enum ActivityKind {
        /** FIRST PAGE**/
        FIRST_PAGE,
        /** HOW TO START TALK FROM SETTINGS **/
        HOW_TO_START_TALK_FROM_SETTINGS,
        /** WHAT IS ANYTIME TALK **/
        WHAT_IS_ANYTIME_TALK,
        /** HOW TO USE GESTURE SOUND**/
        HOW_TO_USE_GESTURE_SOUND
    }

    /**
     * start Activity
     *
     * @param kind ActivityStarter.ActivityKind
     */
    void startActivity(final ActivityKind kind);

}
