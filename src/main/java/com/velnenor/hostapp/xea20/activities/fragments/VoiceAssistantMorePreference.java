/*
 * A preference row with two touch targets. Binding the view attaches a click handler to the whole
 * row that forwards to the OnMorePreferenceClickListener, and a handler to the more icon that
 * opens a popup menu. The popup's edit and remove items forward to the
 * OnMorePreferenceMenuItemClickListener. Both listeners are kept in fields set through the two
 * setters and are read at click time, so a listener set after binding still takes effect.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.content.Context;
import android.preference.Preference;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.velnenor.hostapp.xea20.R;

public class VoiceAssistantMorePreference extends Preference {

    private OnMorePreferenceClickListener mOnMorePreferenceClickListener;
    private OnMorePreferenceMenuItemClickListener mOnMorePreferenceMenuItemClickListener;

    private static final Class<VoiceAssistantMorePreference> LOG_TAG = VoiceAssistantMorePreference.class;

    public interface OnMorePreferenceClickListener {
        public boolean onClick(VoiceAssistantMorePreference preference);
    }

    public interface OnMorePreferenceMenuItemClickListener {
        public boolean onEdit(VoiceAssistantMorePreference preference);

        public boolean onRemove(VoiceAssistantMorePreference preference);
    }

    public VoiceAssistantMorePreference(Context context) {
        super(context);
    }

    public VoiceAssistantMorePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceAssistantMorePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        // The bound layout must contain settings_item_icon_more, since that ImageView is looked up
        // and given a listener without a check.
        super.onBindView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row clicks are ignored until a listener is set; the listener's boolean result is
                // not used.
                if (mOnMorePreferenceClickListener == null) {
                    return;
                }
                mOnMorePreferenceClickListener.onClick(VoiceAssistantMorePreference.this);
            }
        });

        ImageView imageView = (ImageView) view.findViewById(R.id.settings_item_icon_more);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped icon is the popup's anchor, so the menu opens next to it.
                showMenu(view);
            }
        });
    }

    private void showMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true for edit and remove to mark the click as handled; any other item id
                // returns false.
                switch (item.getItemId()) {
                    case R.id.menu_edit:
                        mOnMorePreferenceMenuItemClickListener.onEdit(VoiceAssistantMorePreference.this);
                        return true;
                    case R.id.menu_remove:
                        mOnMorePreferenceMenuItemClickListener.onRemove(VoiceAssistantMorePreference.this);
                        return true;
                }
                return false;
            }
        });
        // A new menu is built on each icon tap, with its listener already set before it is
        // inflated and shown.
        popupMenu.inflate(R.menu.voice_assistant_menu_more);
        popupMenu.show();
    }

    public void setMorePreferenceClickListener(OnMorePreferenceClickListener palListener) {
        mOnMorePreferenceClickListener = palListener;
    }

    public void setOnMorePreferenceMenuItemClickListener(OnMorePreferenceMenuItemClickListener menuItemClickListener) {
        mOnMorePreferenceMenuItemClickListener = menuItemClickListener;
    }
}
