/*
 * Hosts the voice stamp recording screen as a full-screen dialog with a transparent window.
 * onCreateDialog configures the window, fills in the texts and icons, and wraps the views in an
 * AnytimeTalkVoiceStampView. It then passes those views, an inner callback and mType to a new
 * AnytimeTalkVoiceStampUIBehavior. The behavior calls back when OK is pressed, which dismisses the
 * dialog, and when a recording changes, which is forwarded to mCallback. setVoiceStampType must
 * therefore be called before the dialog is created, because mType is read only at that point.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class AnytimeTalkVoiceStampDialog extends AnytimeTalkDialogFragmentBase {

    public interface SoundRecordUpdateCallback {
        /*
         * Called when the recorded sound of the given type is updated.
         * @param soundType type of the updated sound.
         */
        void onRecordedSoundUpdated(AvatarSound.Type soundType);
    }

    /**
     * Resolved in onCreateDialog. It stays null when the activity does not implement the interface
     * and no target fragment is set.
     */
    private SoundRecordUpdateCallback mCallback;
    /**
     * Stays null until onCreateDialog succeeds and also when the window is missing, which is why
     * onCancel checks it.
     */
    private AnytimeTalkVoiceStampUIBehavior mAnytimeTalkVoiceStampUIBehavior;
    /**
     * Null unless setVoiceStampType was called before onCreateDialog.
     */
    private AvatarSound.Type mType;

    /**
     * Fills in texts and drawables, then bundles the title, both progress bars and all three
     * buttons for the behavior. Both progress bars get the same progress drawable.
     */
    private AnytimeTalkVoiceStampView createAnytimeTalkVoiceStampView(Dialog dialog) {
        TextView title = (TextView) dialog.findViewById(R.id.voice_stamp_dialog_title);
        title.setText(getAppString(R.string.strings_att_settings_voice_stamp_recording_room_in_out_txt));

        TextView description = (TextView) dialog.findViewById(R.id.voice_stamp_dialog_description);
        description.setText(getAppString(R.string.strings_att_settings_voice_stamp_recording_description_txt));

        ProgressBar horizontalRecordingProgressBar = (ProgressBar)dialog.findViewById(R.id.horizontal_recording_progress_bar);
        setProgressDrawable(horizontalRecordingProgressBar, R.string.anytime_talk_progress);

        ProgressBar horizontalPlayProgressBar = (ProgressBar)dialog.findViewById(R.id.horizontal_play_progress_bar);
        setProgressDrawable(horizontalPlayProgressBar, R.string.anytime_talk_progress);

        Button positiveBtn = (Button) dialog.findViewById(R.id.positive_button);
        positiveBtn.setText(getAppString(R.string.strings_ok_txt));

        ImageView recordBtn = (ImageView) dialog.findViewById(R.id.recording_button);
        setImageDrawable(recordBtn, R.string.icon_talk_rec_dialog);

        ImageView playBtn = (ImageView) dialog.findViewById(R.id.play_button);
        setImageDrawable(playBtn, R.string.host_att_voice_stamp_play_icon);

        return new AnytimeTalkVoiceStampView(title, horizontalRecordingProgressBar,
                horizontalPlayProgressBar, positiveBtn, recordBtn, playBtn);
    }

    /**
     * Receives events from the UI behavior for the lifetime of this fragment.
     */
    private final AnytimeTalkVoiceStampUIBehavior.Callback callback =
            new AnytimeTalkVoiceStampUIBehavior.Callback() {

        @Override
        public void onPositiveBtnClicked() {
            dismiss();
        }

        @Override
        public void onRecordedSoundUpdated(AvatarSound.Type type) {
            // The recorded sound may have changed, so the change is forwarded so a list showing
            // current sounds can refresh.
            if (mCallback != null){
                mCallback.onRecordedSoundUpdated(type);
            }
        }

        @Override
        public void onSwitchStateChanged() {
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closes the behavior before dismissing, so a back press or outside touch shuts it down
        // first.
        if (mAnytimeTalkVoiceStampUIBehavior != null) {
            mAnytimeTalkVoiceStampUIBehavior.close();
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is constructed directly rather than through the builder so its window can be
        // configured before any content is set.
        Dialog dialog = new MaterialAlertDialog(getActivity());

        Window window = dialog.getWindow();
        if (window == null) {
            // Without a window, no dialog is returned and no behavior is created.
            return null;
        }
        // Window features must be requested before setContentView, which is why this comes first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // A color of 0 is fully transparent, so only the drawable set on voice_stamp_root below is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(0));

        dialog.setContentView(R.layout.frag_anytime_talk_voice_stamp_dialog);

        View view = dialog.findViewById(R.id.voice_stamp_root);
        setBackgroundDrawable(view, R.string.voice_stamp_dialog_background);

        AnytimeTalkVoiceStampView av = createAnytimeTalkVoiceStampView(dialog);

        Activity activity = getActivity();
        // The host activity is preferred; otherwise the target fragment is cast. That fragment
        // must implement the interface if one is set.
        if (activity instanceof SoundRecordUpdateCallback) {
            mCallback = (SoundRecordUpdateCallback)activity;
        } else {
            mCallback = (SoundRecordUpdateCallback)getTargetFragment();
        }
        // mType is captured here, so calling setVoiceStampType later has no effect on an
        // already-created dialog.
        mAnytimeTalkVoiceStampUIBehavior = new AnytimeTalkVoiceStampUIBehavior(activity, av, callback, mType);

        return dialog;
    }

    /**
     * Call before showing the dialog.
     */
    public void setVoiceStampType(AvatarSound.Type type) {
        mType = type;
    }

}
