package com.velnenor.hostapp.xea20.settings.voice.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngine;
import com.velnenor.hostapp.xea20.util.ViewUtil;

/**
 * Data adapter for the voice engines a key can start: one radio row per engine with its icon and
 * label, checked when the callback reports the engine as the key's active command.
 */
public class VoiceEngineAdapter extends ArrayAdapter<VoiceEngine> {

    /**
     * Tells the adapter which engine is the active one.
     */
    public interface Callback {

        /**
         * Returns whether the engine is the key's active command.
         *
         * @param voiceEngine the engine of a row
         */
        boolean isVoiceEngineActive(VoiceEngine voiceEngine);
    }

    private final BaseTapSettings mSettings;

    private final Callback mCallback;

    /**
     * Constructor.
     *
     * @param context a context
     * @param settings the key's settings
     * @param callback tells which engine is active
     */
    public VoiceEngineAdapter(Context context, BaseTapSettings settings, Callback callback) {
        super(context, R.layout.list_item_voice_engine);
        mSettings = settings;
        mCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_voice_engine, parent, false);
        } else {
            v = convertView;
        }

        VoiceEngine engine = getItem(position);
        if (engine == null) {
            return v;
        }

        RadioButton button = (RadioButton) v.findViewById(R.id.radio);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView label = (TextView) v.findViewById(R.id.label);

        button.setChecked(mCallback.isVoiceEngineActive(engine));
        ViewUtil.setCompoundButtonColor(getContext(), button, mSettings.isEnabled());
        icon.setImageDrawable(engine.getIcon());
        label.setText(engine.getLabel());
        label.setEnabled(engine.isUsable());
        return v;
    }
}
