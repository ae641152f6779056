/*
 * Ordered list of sound cues, filled in by each subclass's constructor.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

import java.util.ArrayList;

public abstract class CueList extends ArrayList<SoundCue> {
}
