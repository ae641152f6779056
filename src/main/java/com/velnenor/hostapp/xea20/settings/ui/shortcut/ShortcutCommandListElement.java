/*
 * Lists the commands shown in the shortcut command list, in display order. Each holds four string
 * resource ids: the label, the sub label, the option label and the option sub label. An id of 0
 * means that text does not exist, and ShortcutCommandListAdapter hides the matching view. Every
 * element has a label, only two have a sub label, and none has an option label.
 */
package com.velnenor.hostapp.xea20.settings.ui.shortcut;

import com.velnenor.hostapp.xea20.R;

/**
 * Enum representation of {@link ShortcutCommandListAdapter} elements.
 */
public enum ShortcutCommandListElement {

    /**
     * Anytime talk command.
     */
    ANYTIME_TALK(R.string.host_strings_att_label_txt, R.string.host_strings_tap_start_stop_talk_txt, 0, 0),

    /**
     * Daily assist command.
     */
    DAILY_ASSIST(R.string.host_strings_daily_assist_name_txt,
            R.string.host_strings_long_press_command_greeting_voice_message_sub_txt, 0, 0),

    /**
     * Current time command.
     */
    CURRENT_TIME(R.string.host_strings_current_time_txt, 0, 0, 0),

    /**
     * Next calendar event command.
     */
    NEXT_CALENDAR_EVENT(R.string.host_strings_long_press_command_new_calendar_event_txt, 0, 0, 0),

    /**
     * Reply to message command.
     */
    REPLY_TO_MESSAGE(R.string.host_strings_long_press_command_message_reply_txt, 0, 0, 0);

    private int mLabelResId;

    private int mSubLabelResId;

    private int mOptLabelResId;

    private int mOptSubLabelResId;

    /**
     * The arguments come in this order: label, sub label, option label, option sub label. For
     * example, CURRENT_TIME passes (label, 0, 0, 0), so its row shows only the label.
     */
    ShortcutCommandListElement(int labelResId, int subLabelResId, int optLabelResId, int optSubLabelResId) {
        mLabelResId = labelResId;
        mSubLabelResId = subLabelResId;
        mOptLabelResId = optLabelResId;
        mOptSubLabelResId = optSubLabelResId;
    }

    public int getLabelResId() {
        return mLabelResId;
    }

    public int getOptLabelResId() {
        return mOptLabelResId;
    }

    public int getOptSubLabelResId() {
        return mOptSubLabelResId;
    }

    public int getSubLabelResId() {
        return mSubLabelResId;
    }
}
