/*
 * Shows an app-information preference screen. The screen loads the about-info preference XML in
 * onCreate and removes the padding of the root layout's first child in onCreateView. In
 * onViewCreated it makes the license entry open the license activity, and on every onResume it
 * fills the TTS version summary. The host must be an AboutInfoActivity, captured during attach
 * through whichever onAttach overload the platform calls; it supplies the config and voice models
 * that updateTtsVersion reads. If a model, the current voice or its archive base name is missing,
 * the version row is left as it was.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.activities.AboutInfoActivity;
import jp.co.draratro.agent.kizi.activities.AboutLicenseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutInfoFragment extends PreferenceFragment {

    /** Logger. */
    private final Logger mLogger = LoggerFactory.getLogger(
            AboutInfoFragment.class);

    /**
     * Host activity, set during attach; the license click listener uses its application context.
     */
    private AboutInfoActivity activity;
    private ConfigModel mConfigModel;
    private VoiceModel mVoiceModel;

    /**
     * Returning false reports the click as not consumed, so the preference's default click
     * handling, such as an intent declared on it, still runs after the license activity starts.
     */
    private void bindLicenseClick(Preference licensePreference) {
        licensePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(activity.getApplicationContext(), AboutLicenseActivity.class));
                return false;
            }
        });
    }

    /**
     * Looks up the installed config version keyed by the current voice's archive base name and
     * shows it as the row's summary. Each null guard returns early, so a missing model, voice or
     * name leaves the previous summary in place.
     */
    private void updateTtsVersion() {
        if(null == mConfigModel) {
            return;
        }
        if(null == mVoiceModel) {
            return;
        }
        Voice voice = mVoiceModel.getCurrentVoice();
        if(null == voice) {
            return;
        }
        String archiveFileName = voice.getArchiveBaseName();
        if(null == archiveFileName) {
            return;
        }
        Preference ttsVersionPreference = findPreference("prefkey_about_tts_version");
        String versionValue = String.valueOf(mConfigModel.getInstalledConfigVersion(archiveFileName));
        ttsVersionPreference.setSummary(versionValue);
        // Returning true consumes the click, so tapping the version row does nothing further.
        ttsVersionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
    }

    /**
     * Acts only when the root is a LinearLayout with at least one child; that first child loses
     * all padding and becomes full width with wrap-content height. Any other root is logged as an
     * error and left unchanged.
     */
    private void resetLayoutPadding(View root) {
        LinearLayout lilayout;
        if(root!=null && LinearLayout.class.isInstance(root)) {
            lilayout = (LinearLayout)root;
        } else {
            lilayout = null;
        }

        if (lilayout!=null && lilayout.getChildCount() >0) {
            lilayout.getChildAt(0).setPadding(0,0,0,0);
            lilayout.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            mLogger.error("resetLayoutPadding() Target layout not found!");
        }
    }

    /**
     * The cast throws ClassCastException for any other host activity; both models are fetched once
     * here and reused on each resume.
     */
    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        this.activity = AboutInfoActivity.class.cast(activity);

        mConfigModel = (ConfigModel)this.activity.getModel(ModelType.CONFIG);
        mVoiceModel = (VoiceModel)this.activity.getModel(ModelType.VOICE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // On API 23 and later the framework calls onAttach(Context), whose super call reaches this
        // method, so returning here keeps the setup from running twice.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        // API23+ will call onAttach(Context context)
        onAttachActivity(activity);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        // API23+ only
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // The host activity is already known to the fragment here, so getActivity() supplies it
        // even though only a Context is passed in.
        onAttachActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(AppResource.XmlRes.sagent_about_info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        resetLayoutPadding(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the summary matches whichever voice is current when the screen
        // comes back to the foreground.
        updateTtsVersion();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The about-info XML must contain this key, because bindLicenseClick uses the result
        // without a null check.
        Preference licensePreference = findPreference("prefkey_about_license");
        bindLicenseClick(licensePreference);
    }
}
