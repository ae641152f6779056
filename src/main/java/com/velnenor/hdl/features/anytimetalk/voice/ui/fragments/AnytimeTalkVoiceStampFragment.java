/*
 * Lists the gesture voice stamps (nod and shake), each with its title, the name of its current
 * sound setting and a play button. Rows are added only when the host is
 * AnytimeTalkGestureSoundActivity. Tapping a row stops any playing sound and opens
 * AnytimeTalkGestureSoundSelectActivity with the row's type under "key_type". The sound names are
 * recomputed from the controller every time a row is bound. onResume and notifyUpdateSounds
 * refresh the list to show changes made elsewhere, and stopSound runs on resume, on destroy and
 * before navigation so playback does not continue into another screen.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkGestureSoundActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkGestureSoundSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnytimeTalkVoiceStampFragment extends AnytimeTalkListFragmentBase {

    private static final Class<AnytimeTalkVoiceStampFragment> LOG_TAG = AnytimeTalkVoiceStampFragment.class;

    /**
     * Pairs a sound type with the row title shown for it.
     */
    private static class AnytimeTalkVoiceStampItem {
        private AvatarSound.Type mType;
        private String mTitle;

        private AnytimeTalkVoiceStampItem(AvatarSound.Type type, String title) {
            mType = type;
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public AvatarSound.Type getType() {
            return mType;
        }
    }

    /**
     * The simple_list_item_1 resource passed to super is unused for display, because getView
     * inflates the two-line layout itself.
     */
    private class AnytimeTalkVoiceStampAdapter extends ArrayAdapter<AnytimeTalkVoiceStampItem> {

        private LayoutInflater mLayoutInflater;

        private AnytimeTalkVoiceStampAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Picks the display name from the controller's setting for this type. None gives the
         * "none" label. A custom recording gives the nod or shake gesture label. A preset gives
         * its entry from the filtered preset list. Any other case returns an empty string.
         */
        private String getVoiceStampName(AvatarSound.Type type) {
            String voiceStampName = "";
            String nameNone = getAppString(R.string.strings_att_preset_sound_none_txt);
            String nameGoodSound =
                    getAppString(R.string.strings_att_nodding_head_gesture_txt);
            String nameBadSound =
                    getAppString(R.string.strings_att_shaking_head_gesture_txt);
            // These category titles sit in the preset array among the real sounds and must not
            // count as selectable presets.
            String[] exceptList =  {
                getAppString(R.string.strings_att_category_calling_txt),
                getAppString(R.string.strings_att_category_feedback_txt)
            };
            List<String> exceptSoundCategories = Arrays.asList(exceptList);

            // if setting selected is 'none', set none string for display
            AvatarSound.SettingEx setting = mAnytimeTalkVoiceController.getAvatarSoundSetting(type);
            if (setting.isNone()) {
                voiceStampName = nameNone;
                // if setting selected is a custom recording, set gesture name for display
            } else if (setting.isCustom()) {
                if (type.equals(AvatarSound.Type.GOOD)) {
                    voiceStampName = nameGoodSound;
                } else if (type.equals(AvatarSound.Type.BAD)) {
                    voiceStampName = nameBadSound;
                }
            } else if (setting.isPreset()) {
                // The preset index counts only selectable entries. For example, the array [none,
                // calling, A, B, feedback, C] filters to [A, B, C], and index 2 gives C. An index
                // outside that range throws IndexOutOfBoundsException.
                ArrayList<String> nameList = new ArrayList<String>();
                TypedArray voiceStampNames = getResources().obtainTypedArray(R.array.preset_sound_array);
                for (int i = 0; i < voiceStampNames.length(); i++) {
                    String name = getAppString(voiceStampNames.getResourceId(i, 0), "");
                    // filter out the none entry and the category names
                    if (!nameNone.equals(name) && !exceptSoundCategories.contains(name)) {
                        nameList.add(name);
                    }
                }
                // A TypedArray must be recycled after use; this happens before the lookup so the
                // resource is released either way.
                voiceStampNames.recycle();
                voiceStampName = nameList.get(setting.getPresetIndex());
            }

            return voiceStampName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AnytimeTalkVoiceStampItem item = getItem(position);
            View view = convertView;
            // A recycled row is reused instead of inflating a new one.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_gesture_sound_two_line, parent, false);
            }
            if (item != null) {
                TextView title = (TextView) view.findViewById(R.id.gesture_sound_item_title);
                title.setText(item.getTitle());

                TextView subText = (TextView) view.findViewById(R.id.gesture_sound_item_subtext);
                // The name is computed on each bind, so notifyDataSetChanged is enough to show a
                // changed setting.
                subText.setText(getVoiceStampName(item.mType));

                GestureSoundPlayButton playButton = (GestureSoundPlayButton) view.findViewById(R.id.play_button);
                playButton.setParam(item.getType(), null);

                // The shake row is the last one added, so its divider is hidden.
                if (AvatarSound.Type.BAD.equals(item.getType())) {
                    View divider = view.findViewById(R.id.divider);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Created in onActivityCreated; notifyUpdateSounds depends on it existing.
     */
    private AnytimeTalkVoiceStampAdapter mAdapter;

    /**
     * Any host other than AnytimeTalkGestureSoundActivity gets an empty list. Clearing first keeps
     * repeated calls from duplicating rows.
     */
    private void addSettingItems(Activity activity) {
        ArrayList<AnytimeTalkVoiceStampItem> list = new ArrayList<AnytimeTalkVoiceStampItem>();
        if (activity instanceof AnytimeTalkGestureSoundActivity) {
            list.add(new AnytimeTalkVoiceStampItem(
                    AvatarSound.Type.GOOD,
                    getAppString(R.string.strings_att_settings_voice_stamp_recording_nod_txt)));
            list.add(new AnytimeTalkVoiceStampItem(
                    AvatarSound.Type.BAD,
                    getAppString(R.string.strings_att_settings_voice_stamp_recording_shake_txt)));
        }
        mAdapter.clear();
        mAdapter.addAll(list);
    }

    /**
     * Playback is stopped before the select screen opens, so sound does not continue behind it.
     */
    private void showGestureSoundSelectActivity(AvatarSound.Type avatarSoundType) {
        stopSound();

        Intent intent = new Intent(getActivity(), AnytimeTalkGestureSoundSelectActivity.class);
        intent.putExtra("key_type", avatarSoundType);
        startActivity(intent);
    }

    /**
     * Acts only while PLAYING. The state is set to WAITING before the stop call, so it stays
     * WAITING even if stopAvatarSound fails; the failure is only logged.
     */
    private void stopSound() {
        if (mAnytimeTalkVoiceController.getVoiceHandlingState() == AnytimeTalkVoiceController.VoiceHandlingState.PLAYING) {
            mAnytimeTalkVoiceController.setVoiceHandlingState(AnytimeTalkVoiceController.VoiceHandlingState.WAITING);
            if (!mAnytimeTalkVoiceController.stopAvatarSound()) {
                HostAppLog.d(LOG_TAG, "failed to stopAvatarSound");
            }
        }
    }

    /**
     * Can be called from any thread; the refresh is posted to the UI thread. It does nothing once
     * the fragment is detached and getActivity returns null.
     */
    public void notifyUpdateSounds() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // The adapter must exist before addSettingItems fills it. The list divider is removed
        // because each row draws its own divider.
        mAdapter = new AnytimeTalkVoiceStampAdapter(activity);
        setListAdapter(mAdapter);
        addSettingItems(activity);
        getListView().setDivider(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSound();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A row without an item or type is logged and ignored instead of starting the activity.
        AnytimeTalkVoiceStampItem item = (AnytimeTalkVoiceStampItem) l.getItemAtPosition(position);
        if (item == null) {
            HostAppLog.d(LOG_TAG, "couldn't show activity because AnytimeTalkVoiceStampItem was null");
            return;
        }
        AvatarSound.Type avatarSoundType = item.getType();
        if (avatarSoundType == null) {
           HostAppLog.d(LOG_TAG, "couldn't show activity because avatarSoundType was null");
            return;
        }
        showGestureSoundSelectActivity(avatarSoundType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops leftover playback and rebinds the rows, so a sound chosen in the select activity
        // is shown on return.
        stopSound();
        notifyUpdateSounds();
    }
}
