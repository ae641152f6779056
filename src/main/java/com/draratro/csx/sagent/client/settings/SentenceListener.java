/*
 * Holds four on/off flags: mic, speech and dialog are on by default, and debug is off.
 */
package com.draratro.csx.sagent.client.settings;

/**
 * Holds sentence related on/off flags.
 */
public final class SentenceListener {

    private boolean micEnabled = true;
    private boolean speechEnabled = true;
    private boolean dialogEnabled = true;
    private boolean debugEnabled = false;
}
