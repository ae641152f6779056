/*
 * Builds a preference screen with two readout language choices, for the China and US locales, that
 * behave like radio buttons, and reports which one is checked. onCreate creates the screen, then
 * createLanguageItems adds one RadioButtonPreference per locale and pre-checks the one whose tag
 * matches the ReadoutController's current character. The shared change listener keeps at most one
 * item checked by unchecking every other item when one is selected. getReadoutCharacter reads the
 * result back by scanning the same root adapter.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.preference.MaterialPreferenceFragment;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.readout.ReadoutCharacter;
import com.velnenor.hostapp.xea20.readout.ReadoutController;

import java.util.Locale;

public class ReadoutLanguageListFragment extends MaterialPreferenceFragment {

    @SuppressWarnings("unused")
    private static final Class<?> LOG_TAG = ReadoutLanguageListFragment.class;

    /**
     * Created in onCreate before any item is added. Every item in its root adapter is a
     * RadioButtonPreference, which the casts in this class rely on.
     */
    private PreferenceScreen mPreferenceScreen;

    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean isSelectable = true;

            // Returning false for an uncheck rejects the change and leaves the item checked, so
            // the list cannot end up with nothing selected.
            if (Boolean.FALSE.equals(newValue)) {
                isSelectable = false;
            } else {
                ListAdapter adapter = mPreferenceScreen.getRootAdapter();
                int count = adapter.getCount();

                // Selecting an item checks it and unchecks all the others; returning true then
                // lets the framework store the new checked value.
                for (int i = 0; i < count; i++) {
                    RadioButtonPreference p = (RadioButtonPreference) adapter.getItem(i);
                    if (preference == p) {
                        p.setChecked(true);
                    } else {
                        p.setChecked(false);
                    }
                }
            }
            return isSelectable;
        }
    };

    /**
     * A checkbox preference drawn with a radio-button widget, carrying the language it stands for.
     */
    public class RadioButtonPreference extends CheckBoxPreference {
        public ReadoutCharacter mLanguage;

        public RadioButtonPreference(Context context, ReadoutCharacter lang) {
            super(context, null);
            setWidgetLayoutResource(R.layout.preference_widget_radiobutton);
            mLanguage = lang;
        }

        @Override
        public void onClick() {
            // Clicks on the already checked item are ignored, so an item can only be turned off by
            // selecting another one.
            if (isChecked() == false) {
                super.onClick();
            }
        }
    }

    private void createLanguageItems() {
        Activity activity = getActivity();
        addItem(Locale.CHINA, activity);
        addItem(Locale.US, activity);

        ReadoutController readoutController = (ReadoutController) Feature.get("ReadoutController",
                getActivity());
        ReadoutCharacter language = readoutController.getReadoutCharacter();
        // When the controller has no current character, every item stays unchecked.
        if (language == null) {
            return;
        }

        ListAdapter adapter = mPreferenceScreen.getRootAdapter();
        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            RadioButtonPreference p =
                    (RadioButtonPreference) adapter.getItem(i);
            // Items are matched by tag rather than by identity, because each item holds its own
            // ReadoutCharacter built from its locale. Only the first match is checked.
            if (p.mLanguage.getTag().equals(language.getTag())) {
                p.setChecked(true);
                break;
            }
        }
    }

    /**
     * Get current readout Character
     *
     * @return ReadoutCharacter
     */
    public ReadoutCharacter getReadoutCharacter() {
        ReadoutCharacter language = null;

        ListAdapter adapter = mPreferenceScreen.getRootAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            RadioButtonPreference p =
                    (RadioButtonPreference) adapter.getItem(i);
            if (p.isChecked()) {
                language = p.mLanguage;
                break;
            }
        }
        // Null when no item is checked.
        return language;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The screen must exist before createLanguageItems runs, since addItem adds to it.
        mPreferenceScreen
                = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(mPreferenceScreen);
        createLanguageItems();
    }

    private void addItem(Locale locale, Context context) {
        ReadoutCharacter language = new ReadoutCharacter(locale);

        RadioButtonPreference buttenItem = new RadioButtonPreference(context, language);
        buttenItem.setTitle(language.getDescription(context));
        mPreferenceScreen.addPreference(buttenItem);
        // All items share this listener, which is what lets one selection uncheck the rest.
        buttenItem.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
    }
}
