/*
 * Builds the rows of the shortcut command list. Each row shows one ShortcutCommandListElement with
 * a radio button, a label, a sub label, an option label and an edit view. For each position,
 * getView gets the element, reads the shortcut commands from the shared BaseTapSettings, and
 * checks the button when that element's command is active. Labels with a resource id of 0 are
 * hidden. Subclasses can change how the sub label and option label text is set by overriding the
 * two protected setters.
 */
package com.velnenor.hostapp.xea20.settings.ui.shortcut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.util.ViewUtil;

/**
 * Data adapter for the setting activity when choosing a command.
 */
public class ShortcutCommandListAdapter extends ArrayAdapter<ShortcutCommandListElement> {

    /**
     * Callers can implement this to handle a click on a row's edit view; it receives the element
     * and the clicked view.
     */
    public interface Callback {
        void onEditClick(ShortcutCommandListElement element, View v);
    }

    private BaseTapSettings mSettings;

    private Callback mCallback;

    /**
     * Constructor.
     *
     * @param context
     *            A context.
     * @param settings
     *            Preferences wrapper.
     */
    public ShortcutCommandListAdapter(Context context, BaseTapSettings settings) {
        super(context, R.layout.list_item_shortcut_command);

        mSettings = settings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.list_item_shortcut_command, parent, false);
        } else {
            v = convertView;
        }

        // A null item returns the view without filling it in, so a recycled row keeps whatever its
        // last position showed.
        final ShortcutCommandListElement element = getItem(position);
        if (element == null) {
            return v;
        }

        // The shortcut commands are read again for each row, so the radio state matches the
        // settings at draw time.
        BaseTapSettings.ShortcutCommands shortcutCommands = mSettings.getShortcutCommands();

        boolean checked = false;
        RadioButton button = (RadioButton) v.findViewById(R.id.radio);
        TextView label = (TextView) v.findViewById(R.id.label);
        TextView subLabel = (TextView) v.findViewById(R.id.sub_label);
        TextView optLabel = (TextView) v.findViewById(R.id.opt_label);
        View edit = v.findViewById(R.id.edit);

        // Each known element takes its checked state from its own command's isActive and hides the
        // edit view. The default case leaves the button unchecked and does not change the edit
        // view's visibility.
        switch (element) {
            case ANYTIME_TALK:
                checked = shortcutCommands.mAnytimeTalkCommand.isActive();
                edit.setVisibility(View.GONE);
                break;
            case DAILY_ASSIST:
                checked = shortcutCommands.mDailyAssistCommand.isActive();
                edit.setVisibility(View.GONE);
                break;
            case CURRENT_TIME:
                checked = shortcutCommands.mCurrentTimeCommand.isActive();
                edit.setVisibility(View.GONE);
                break;
            case NEXT_CALENDAR_EVENT:
                checked = shortcutCommands.mNextCalendarEventCommand.isActive();
                edit.setVisibility(View.GONE);
                break;
            case REPLY_TO_MESSAGE:
                checked = shortcutCommands.mReplyToMessageCommand.isActive();
                edit.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        button.setChecked(checked);
        // The radio button color follows whether the settings are enabled.
        ViewUtil.setCompoundButtonColor(getContext(), button, mSettings.isEnabled());

        label.setText(element.getLabelResId());
        // A resource id of 0 means no sub label. In ShortcutCommandListElement, only ANYTIME_TALK
        // and DAILY_ASSIST have a nonzero id, so only those rows show one.
        if (element.getSubLabelResId() > 0) {
            setSubLabelText(subLabel, element);
            subLabel.setVisibility(View.VISIBLE);
        } else {
            subLabel.setVisibility(View.GONE);
        }

        // Every element in ShortcutCommandListElement has 0 here, so the option label is hidden
        // for all of them.
        if (element.getOptLabelResId() > 0) {
            setOptLabelText(optLabel, element);
            optLabel.setVisibility(View.VISIBLE);
        } else {
            optLabel.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Replaces any callback set earlier; passing null clears it.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Sets the option label from the element's resource id. Subclasses can override this to show
     * other text.
     */
    protected void setOptLabelText(TextView optLabel, ShortcutCommandListElement element) {
        optLabel.setText(element.getOptLabelResId());
    }

    /**
     * Sets the sub label from the element's resource id. Subclasses can override this to show
     * other text.
     */
    protected void setSubLabelText(TextView subLabel, ShortcutCommandListElement element) {
        subLabel.setText(element.getSubLabelResId());
    }
}
