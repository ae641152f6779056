package com.velnenor.hdl.features.anytimetalk.voice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.GestureSoundPlayButton;

/**
 * Rows of the gesture sound choice for one avatar sound type: caption rows (no setting) and
 * choosable sound rows with a radio button and a preview button; the selected setting is checked.
 */
public class AnytimeTalkGestureSoundAdapter extends ArrayAdapter<AnytimeTalkGestureSoundAdapter.Item> {

    private static final int VIEW_TYPE_CAPTION = 0;
    private static final int VIEW_TYPE_SOUND = 1;

    /**
     * One row: its text and its sound setting, or a null setting for a caption row.
     */
    public static class Item {
        public final String text;
        public final AvatarSound.SettingEx setting;

        public Item(String text, AvatarSound.SettingEx setting) {
            this.text = text;
            this.setting = setting;
        }
    }

    private final LayoutInflater mInflater;
    private final AvatarSound.Type mType;
    private AvatarSound.SettingEx mSelectedSetting;

    public AnytimeTalkGestureSoundAdapter(Context context, AvatarSound.Type type) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
        mType = type;
    }

    /**
     * Checks the row with this setting and unchecks the others.
     */
    public void selectSetting(AvatarSound.SettingEx setting) {
        mSelectedSetting = setting;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).setting == null ? VIEW_TYPE_CAPTION : VIEW_TYPE_SOUND;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).setting != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        if (item.setting == null) {
            View view = convertView != null ? convertView
                    : mInflater.inflate(R.layout.anytime_talk_gesture_sound_caption, parent, false);
            ((TextView) view.findViewById(R.id.gesture_sound_caption_text)).setText(item.text);
            return view;
        }
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.anytime_talk_gesture_sound_item, parent, false);
        ((TextView) view.findViewById(R.id.gesture_sound_text)).setText(item.text);
        ((RadioButton) view.findViewById(R.id.gesture_sound_radio))
                .setChecked(item.setting.equals(mSelectedSetting));
        GestureSoundPlayButton playButton =
                (GestureSoundPlayButton) view.findViewById(R.id.gesture_sound_play);
        if (item.setting.equals(AvatarSound.SettingEx.none())) {
            playButton.setVisibility(View.INVISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            playButton.setParam(mType, item.setting);
        }
        return view;
    }
}
