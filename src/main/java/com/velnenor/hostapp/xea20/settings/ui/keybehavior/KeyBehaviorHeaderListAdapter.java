/*
 * Builds the rows of the header list in the key behavior settings screen. Each row shows one
 * KeyBehaviorHeaderListElement with a radio button, a label and an optional sub label, all read
 * from the element. The radio button state and color come from the shared BaseTapSettings passed
 * in at construction. The adapter reads from that object on every getView call, so rows show its
 * current state whenever the list redraws.
 */
package com.velnenor.hostapp.xea20.settings.ui.keybehavior;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.util.ViewUtil;

/**
 * Data adapter for the setting activity when choosing a command.
 */
public class KeyBehaviorHeaderListAdapter extends ArrayAdapter<KeyBehaviorHeaderListElement> {

    private static final Class<KeyBehaviorHeaderListAdapter> LOG_TAG = KeyBehaviorHeaderListAdapter.class;

    private final BaseTapSettings mSettings;

    /**
     * Constructor.
     *
     * @param context
     *            A context.
     * @param settings
     *            Preferences wrapper.
     */
    public KeyBehaviorHeaderListAdapter(Context context, BaseTapSettings settings) {
        // The layout passed to the superclass matches the one that getView inflates for new rows.
        super(context, R.layout.list_item_key_behavior_header);

        mSettings = settings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        KeyBehaviorHeaderListElement element = getItem(position);

        View v;
        // Recycled rows are reused as they are, so every field set below is set again for each
        // position.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.list_item_key_behavior_header, parent, false);
        } else {
            v = convertView;
        }

        // A null item has nothing to show, so the row is hidden instead of being filled in.
        if (element == null) {
            v.setVisibility(View.GONE);
            HostAppLog.w(LOG_TAG, "getView: getItem() return null.");
            return v;
        }

        RadioButton button = (RadioButton) v.findViewById(R.id.radio);

        boolean checked = false;
        // NOTHING is checked only when the settings have no active command. Any other element
        // falls to default and stays unchecked.
        switch (element) {

            case NOTHING:
                checked = mSettings.getActiveCommand() == null;
                break;
            default:
                break;
        }
        button.setChecked(checked);
        // The radio button color follows whether the settings are enabled.
        ViewUtil.setCompoundButtonColor(getContext(), button, mSettings.isEnabled());

        TextView label = (TextView) v.findViewById(R.id.label);
        label.setText(getContext().getString(element.getLabelResId()));

        TextView subLabel = (TextView) v.findViewById(R.id.sub_label);
        int subLabelResId = element.getSummaryResId();
        // A summary id of 0 means the element has no summary, so the sub label is hidden. NOTHING
        // has 0, so its row shows only the label.
        if (subLabelResId > 0) {
            subLabel.setText(subLabelResId);
            subLabel.setVisibility(View.VISIBLE);
        } else {
            subLabel.setVisibility(View.GONE);
        }

        return v;
    }
}
