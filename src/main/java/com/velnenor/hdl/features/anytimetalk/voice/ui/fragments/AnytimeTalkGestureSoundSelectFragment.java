/*
 * Lets the user pick which sound plays for one avatar gesture type, which comes from the launching
 * intent's "key_type" extra. Once the voice controller is initialized, setupAdapter fills the list
 * from the preset_sound_array resource and then adds a custom-voice section. Until then, a
 * runnable retries every START_ACCESSORY_SERVICE_DELAY ms. A tap saves the choice through the
 * controller, highlights it, and records PRESET or CUSTOM under a preference key. For a custom
 * entry the tap also opens the voice stamp dialog, and that dialog's recording callback stops
 * playback and refreshes the list.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkGestureSoundAdapter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class AnytimeTalkGestureSoundSelectFragment extends AnytimeTalkListFragmentBase
        implements AnytimeTalkVoiceStampDialog.SoundRecordUpdateCallback {
    public static final int VOICE_STAMP_DIALOG_FRAGMENT = 1;
    private static final String DIALOG_TAG = "anytime_talk_voice_stamp_dialog";
    /**
     * Retry interval in milliseconds while waiting for the controller to finish initializing.
     */
    private static final int START_ACCESSORY_SERVICE_DELAY = 2000;
    private static final Class<AnytimeTalkGestureSoundSelectFragment> LOG_TAG =
            AnytimeTalkGestureSoundSelectFragment.class;
    private final Handler mHandler = new Handler();
    public static final int DEFAULT_PRESET_NUMBER = 0;
    /**
     * Stays null if the extra is missing or is not an AvatarSound.Type, and is then passed as null
     * to the controller and the adapter.
     */
    private AvatarSound.Type mType;
    /**
     * Reposts itself for as long as the controller reports it is not initialized, then builds the
     * adapter and stops; onDestroy removes any pending post.
     */
    private final Runnable mServiceDelayedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAnytimeTalkVoiceController.isInitialized()) {
                setupAdapter();
            } else {
                mHandler.postDelayed(this, START_ACCESSORY_SERVICE_DELAY);
            }
        }
    };

    @Override
    public AnytimeTalkGestureSoundAdapter getListAdapter() {
        return (AnytimeTalkGestureSoundAdapter)super.getListAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Serializable object = getActivity().getIntent().getSerializableExtra("key_type");
        if (object instanceof AvatarSound.Type) {
            mType = (AvatarSound.Type) object;
        }

        getListView().setDivider(null);

        // When the controller is not ready, setup is deferred to the retry runnable and any voice
        // stamp dialog already found under DIALOG_TAG is dismissed.
        if (mAnytimeTalkVoiceController.isInitialized()) {
            setupAdapter();
        } else {
            mHandler.postDelayed(mServiceDelayedRunnable, START_ACCESSORY_SERVICE_DELAY);
            final AnytimeTalkVoiceStampDialog dialog =
                    (AnytimeTalkVoiceStampDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the retry loop so it cannot call setupAdapter after the fragment is destroyed.
        mHandler.removeCallbacks(mServiceDelayedRunnable);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AnytimeTalkGestureSoundAdapter.Item item = (AnytimeTalkGestureSoundAdapter.Item)l.getItemAtPosition(position);
        // The controller stores the new setting for mType first; the adapter then only moves its
        // highlight to that setting.
        mAnytimeTalkVoiceController.setAvatarSoundSetting(mType, item.setting);
        getListAdapter().selectSetting(item.setting);
        String value =
                (item.setting.isCustom()
                        ? AvatarSound.Setting.CUSTOM.toString()
                        : AvatarSound.Setting.PRESET.toString());
        // The recording dialog opens only for the custom entry, while the genre preference is
        // written for both kinds.
        if (item.setting.isCustom()) {
            showRecordingVoiceDialog();
        }
        putAvatarSoundGenre(value);
    }

    /**
     * Posts the refresh to the UI thread whatever thread calls it, and does nothing once the
     * fragment is detached from its activity.
     */
    private void notifyUpdateSounds() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getListAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Stores the genre string, the name of Setting.CUSTOM or Setting.PRESET, in the default shared
     * preferences; apply() writes asynchronously.
     */
    private void putAvatarSoundGenre(String value) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String key = getString(R.string.anytime_talk_avatar_sound_genre_pref_key);
        spf.edit().putString(key, value).apply();
    }

    private void setupAdapter() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Each entry of preset_sound_array is a string resource id; an entry without one yields
        // DEFAULT_PRESET_NUMBER (0).
        final TypedArray array = getResources().obtainTypedArray(R.array.preset_sound_array);
        final int arrayCount = array.length();

        final int[] textData = new int[array.length()];
        for (int i = 0; i < array.length(); ++i) {
            textData[i] = array.getResourceId(i, DEFAULT_PRESET_NUMBER);
        }

        // Recycled as soon as the ids are copied, so the typed array is not read after this point.
        array.recycle();

        final AnytimeTalkGestureSoundAdapter adapter = new AnytimeTalkGestureSoundAdapter(activity, mType);

        // Counts only real preset rows, so preset numbers stay contiguous across the none row and
        // the category caption rows.
        int presetNumber = 0;

        if (arrayCount >= 0) {
            final String none = getAppString(R.string.strings_att_preset_sound_none_txt);
            final List<String> categoryNames = Arrays.asList(
                    getAppString(R.string.strings_att_category_calling_txt),
                    getAppString(R.string.strings_att_category_feedback_txt));

            for (int i = 0; i < arrayCount; ++i) {
                final String text = getAppString(textData[i], "");
                final AvatarSound.SettingEx setting;
                // Example: texts [none, calling, A, B, feedback, C] become none(), null,
                // preset(0), preset(1), null, preset(2); a null setting marks a category caption
                // row.
                if (none.equals(text)) {
                    setting = AvatarSound.SettingEx.none();
                } else if (categoryNames.contains(text)) {
                    setting = null;
                } else {
                    setting = AvatarSound.SettingEx.preset(presetNumber++);
                }
                adapter.add(new AnytimeTalkGestureSoundAdapter.Item(text, setting));
            }
        }

        // After the presets come a custom-voice caption row with a null setting and one custom()
        // row. That row is labelled nodding head for GOOD and shaking head for any other type.
        final String title = getAppString(R.string.strings_att_custom_voice_txt);
        adapter.add(new AnytimeTalkGestureSoundAdapter.Item(title, null));

        String defaultGesture = mType == AvatarSound.Type.GOOD
                ? getAppString(R.string.strings_att_nodding_head_gesture_txt)
                : getAppString(R.string.strings_att_shaking_head_gesture_txt);
        adapter.add(new AnytimeTalkGestureSoundAdapter.Item(defaultGesture, AvatarSound.SettingEx.custom()));

        setListAdapter(adapter);

        // Once the adapter is attached, highlights the setting the controller currently holds for
        // mType.
        final AvatarSound.SettingEx preferenceSetting = mAnytimeTalkVoiceController
                .getAvatarSoundSetting(mType);
        adapter.selectSetting(preferenceSetting);
    }

    /**
     * Any earlier dialog with the same tag is removed in the same transaction, so only one is
     * shown. The transaction is added to the back stack so that Back pops the dialog.
     */
    private void showRecordingVoiceDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment previous = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (previous != null) {
            ft.remove(previous);
        }
        ft.addToBackStack(null);

        // Playback is stopped before the recording dialog appears.
        stopSound();
        AnytimeTalkVoiceStampDialog dialog = new AnytimeTalkVoiceStampDialog();
        dialog.setVoiceStampType(mType);
        dialog.setTargetFragment(this, VOICE_STAMP_DIALOG_FRAGMENT);
        dialog.show(ft, DIALOG_TAG);
    }

    private void stopSound() {
        // Acts only while a sound is PLAYING. The state is set to WAITING before stopping, and a
        // failed stop is only logged, so the state stays WAITING.
        if (mAnytimeTalkVoiceController.getVoiceHandlingState()
                == AnytimeTalkVoiceController.VoiceHandlingState.PLAYING) {
            mAnytimeTalkVoiceController
                    .setVoiceHandlingState(AnytimeTalkVoiceController.VoiceHandlingState.WAITING);
            if (!mAnytimeTalkVoiceController.stopAvatarSound()) {
                HostAppLog.d(LOG_TAG, "failed to stopAvatarSound");
            }
        }
    }

    /**
     * Ignores type and refreshes the whole list after stopping playback.
     */
    @Override
    public void onRecordedSoundUpdated(AvatarSound.Type type) {
        stopSound();
        notifyUpdateSounds();
    }
}
