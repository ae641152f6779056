package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.AppResource.ArrayRes;
import jp.co.draratro.agent.client.AppResource.Id;
import jp.co.draratro.agent.client.AppResource.Layout;
import jp.co.draratro.agent.client.AppResource.StringRes;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.client.dialog.voice.VoiceChangeDialog;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.voice.OtherVoiceComparator;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.Voice.Type;
import jp.co.draratro.agent.client.model.voice.VoiceEvent;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 *<p>
 * Fragment to hold all the views & logic required for setting the Language of the agent.
 * All the custom voices associated with an archive file are displayed along with
 * some of the default languages.
 * Uses the VoiceChangeDialog to apply the voice (language) selected from the sticky ListView.
 *</p>
 */
public class LanguageSettingFragment extends LeakWatchedFragment implements
        VoiceChangeDialog.VoiceChangeListener, ModelEventObserver {

    /**
     * Boolean indicating whether the user can act on the screen (back key, list and buttons).
     */
    private boolean actionsEnabled;

    /**
     * Reference to the activity instance.
     */
    private ClientActivity activity;

    /**
     * List of all the added(special) voices & default voices.
     */
    private List<Voice> allVoices;

    /**
     * List of all the added(special) voices.
     */
    private List<Voice> addedVoices;

    /**
     * List of the default voices.
     */
    private List<Voice> defaultVoices;

    /**
     * The ListView containing the voices.
     */
    private StickyListHeadersListView listView;

    /**
     * VoiceModel containing all the voices
     */
    private VoiceModel mVoiceModel;

    /**
     * Position of the selected row in the list.
     */
    private int selectedIndex;

    /**
     * Boolean indicating whether the user selected an item from the list or not
     */
    private boolean itemPicked;

    private final Logger mLogger = LoggerFactory.getLogger(LanguageSettingFragment.class);

    /**
     * Dialog that applies the selected voice.
     */
    private VoiceChangeDialog voiceSelector;

    /**
     * Listener for voice change action
     */
    private Callback resultListener;

    /**
     * Reference to the config model
     */
    private ConfigModel mConfigModel;

    /**
     * Load and segregate all the voices into special (custom) and default voices.
     */
    private void loadVoices() {
        // Splits the voices into addedVoices, sorted by OtherVoiceComparator, and defaultVoices,
        // then rebuilds allVoices as the added voices followed by the default ones. defaultVoices
        // has one slot per approved language, in the order of the language-values array. A slot
        // stays null when no default voice has that locale, and a later voice with the same locale
        // overwrites an earlier one.
        List<Voice> allVoiceList = mVoiceModel.getVoiceList();

        allVoices = new ArrayList<>();
        addedVoices = new ArrayList<>();

        final Resources res = activity.getResources();
        String[] defaultLanguages = res.getStringArray(ArrayRes.sagent_languageValues);
        List<String> approvedLanguages = new ArrayList<>();
        Collections.addAll(approvedLanguages, defaultLanguages);
        // Remove Italian.
        approvedLanguages.remove("it_IT");
        Voice[] langArr = new Voice[approvedLanguages.size()];

        for (Voice v : allVoiceList) {
            // For Special voice, it adds it in the top of the list
            Type type = v.getType();
            // Any voice type other than ADDED or DEFAULT throws IllegalStateException.
            if (type == Type.ADDED) {
                addedVoices.add(v);
            } else if (type == Type.DEFAULT) {
                int langCounter = 0;
                for (String language : approvedLanguages) {
                    // Locales are compared as strings, ignoring case, so the locale en_US matches
                    // "en_us".
                    if (language.equalsIgnoreCase(v.getLocale().toString())) {
                        langArr[langCounter] = v;
                    }
                    langCounter = langCounter + 1;
                    // Assign value to our voice array position according to the order of language
                }
            } else {
                throw new IllegalStateException("Unknown voice type.");
            }
        }

        // Arrays.asList gives a fixed-size list backed by langArr.
        defaultVoices = Arrays.asList(langArr);
        Collections.sort(addedVoices, new OtherVoiceComparator());
        allVoices.addAll(addedVoices);
        // The order matters: the list adapter treats the first addedVoices.size() positions as
        // added voices.
        allVoices.addAll(defaultVoices);
    }

    /**
     * Build the names of all the languages.
     * Includes special voices and languages such as Korean, German etc.
     *
     * @return the languages names.
     */
    private ArrayList<String> buildLanguageNames() {
        // Voices are reloaded first, so allVoices and the returned names are rebuilt together. Row
        // i names allVoices element i only while the language-type array is in the same order as
        // the language-values array.
        loadVoices();

        ArrayList<String> languages = new ArrayList<>();

        for (Voice v : addedVoices) {
            languages.add(v.getDisplayText());
        }
        String[] buffer =
                activity.getResources().getStringArray(ArrayRes.sagent_languageType);
        languages.addAll(Arrays.asList(buffer));

        // Remove Italian.
        languages.remove(activity.getResources().getString(StringRes.sagent_item_lang_it));

        return languages;
    }

    /**
     * Get the selected voice
     *
     * @return the selected voice
     */
    private Voice getSelectedVoice() {
        // Throws IndexOutOfBoundsException when selectedIndex is -1, so callers check for a
        // non-negative index first.
        return allVoices.get(selectedIndex);
    }

    /**
     * Get the archive base name sent along with this activity as an intent extra.
     *
     * @return the archive base name
     */
    private String getArchiveNameExtra() {
        Intent i = activity.getIntent();

        // Returns null when there is no intent or no extras. A missing key also gives null.
        if (i == null || i.getExtras() == null) {
            return null;
        } else {
            return i.getExtras().getString("ARCHIVE_NAME");
        }
    }

    /**
     * find the index of the selected row in the language listview.
     *
     * @return the index position
     */
    private int findSelectedIndex() {
        String archiveBaseName = getArchiveNameExtra();
        // Added voices are matched by archive base name, ignoring case, and the first match wins.
        // Added voices come first in allVoices, so their index here is also their list position.
        if (StringUtils.isNotEmpty(archiveBaseName) && !addedVoices.isEmpty()) {
            int index = 0;
            for (Voice v : addedVoices) {
                if (v.getArchiveBaseName().equalsIgnoreCase(archiveBaseName)) {
                    return index;
                }
                index = index + 1;
            }
        }

        // return current voice index
        Voice voice = mVoiceModel.getCurrentVoice();
        // Otherwise the position of the current voice is used. The result is -1 when there is no
        // current voice or it is not in the list, and -1 means no row is selected.
        return voice != null ? indexOfVoice(voice) : -1;
    }

    /**
     * Check whether the selected voice is different than the current voice(language).
     *
     * @return true if a voice other than the current one is selected, false otherwise.
     */
    private boolean hasPendingChange() {
        // -1 means nothing is selected, so there is nothing to apply.
        if (selectedIndex < 0) {
            return false;
        }
        // Return true only if the selected voice differs from the current one.
        return !getSelectedVoice().equals(mVoiceModel.getCurrentVoice());
    }

    /**
     * Returns the index of the voice in the allVoices.
     *
     * @param voice the voice whose index we are interested in.
     * @return the index of the voice in list.
     */
    private int indexOfVoice(Voice voice) {
        return allVoices.indexOf(voice);
    }

    /**
     * Reload the list and refresh the selection
     */
    private void refreshVoiceList(boolean saveSelection) {
        // Keep the selected voice if requested
        Voice selectedVoice = saveSelection && selectedIndex >= 0 ? getSelectedVoice() : null;

        // Load up the listview
        listView =
                activity.findViewById(Id.sticky_listview);

        // The clicked position is used as an allVoices index, which holds because names and voices
        // share one order. itemPicked marks a user choice so that voice events keep it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                itemPicked = true;
            }
        });

        // This also reloads the voices, so allVoices is current for the index lookups below.
        ArrayList<String> languages = buildLanguageNames();

        // Initialize ListView Adapter.
        VoiceListAdapter voiceAdapter =
                new VoiceListAdapter(activity, Layout.sagent_list_row, languages);

        listView.setAdapter(voiceAdapter);

        // The saved voice is looked up again because its position may change after the reload.
        // When it is not found, the selection falls back.
        int selected = selectedVoice != null ? allVoices.indexOf(selectedVoice) : -1;
        if (selected < 0) {
            // While a voice change is still in progress, the pending voice is selected again, the
            // dialog is reattached with this fragment as listener, and the controls stay disabled
            // until the change ends.
            if (mConfigModel.isProcessing()) {
                Voice pendingVoice = mVoiceModel.getPendingVoice();
                selectedIndex = indexOfVoice(pendingVoice);
                selectRow(selectedIndex);
                voiceSelector.changeVoice(pendingVoice, this);
                setButtonsEnabled(false);
            } else {
                // There is no local change, use the current voice (language).
                selectedIndex = findSelectedIndex();
                selectRow(selectedIndex);
            }
        } else {
            selectedIndex = selected;
            selectRow(selectedIndex);
        }

        // A fresh load scrolls to the top. post defers the scroll until the list has handled the
        // new adapter.
        if (!saveSelection) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Enable or disable the selection related controls in the UI.
     *
     * @param value value set to true or false indicating whether to enable controls or not.
     */
    private void setButtonsEnabled(final boolean value) {
        // Click behaviour has to be run on the UI Thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs later on the UI thread, so the activity may have finished or the list
                // may be gone by then. In that case nothing is changed.
                if (activity == null || activity.isFinishing() || listView == null) {
                    return;
                }

                // actionsEnabled also decides whether the back key is blocked.
                actionsEnabled = value;

                listView.setEnabled(value);

                // Enable or disable the OK and cancel buttons.
                View okView = activity.findViewById(Id.btn_ok_lang_set);
                View cancelView = activity.findViewById(Id.btn_cancel_lang_set);

                mLogger.debug("okView = {}, cancelView = {}", okView, cancelView);


                // The buttons are toggled only when both are found in the activity.
                if(okView != null && cancelView != null) {
                    okView.setClickable(value);
                    cancelView.setClickable(value);
                }
            }
        });
    }

    /**
     * Specify the item to be selected in the listview
     *
     * @param index the position of the item to be selected
     */
    private void selectRow(int index) {
        // A negative index leaves the list untouched.
        if (index >= 0) {
            listView.setItemChecked(index, true);
            listView.setSelection(index);
        }
    }

    /**
     * function for the project Android M
     */
    private void storeActivity(Activity activity) {
        mLogger.debug("onAttachContext is called.");
        // The cast throws ClassCastException unless the host is a ClientActivity. Each attach
        // creates a new dialog and fetches the models again.
        this.activity = ClientActivity.class.cast(activity);

        voiceSelector = new VoiceChangeDialog(this.activity);

        mConfigModel = (ConfigModel) this.activity.getModel(ModelType.CONFIG);

        mVoiceModel = (VoiceModel) this.activity.getModel(ModelType.VOICE);
    }

    public void setResultListener(Callback callback) {
        resultListener = callback;
    }

    /**
     * function for the project Android M
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // From API 23 the overload taking a Context stores the activity, so returning here keeps
        // it from being stored twice.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        storeActivity(getActivity());
    }

    /**
     * function for the project Android M
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        storeActivity(getActivity());
    }

    @Override
    public void onCancel() {
        // The dialog closed without a change, so the controls are enabled again for another
        // choice.
        setButtonsEnabled(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(Layout.sagent_language_setting_fragment,
                container, false);
        actionsEnabled = true;
        // The root must be focusable in touch mode to get key events, which lets the listener
        // swallow back while actions are disabled.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back button pressed
                if ((keyCode == KeyEvent.KEYCODE_BACK) && !actionsEnabled) {
                    // Consume back button pressed event (do nothing)
                    return true;
                }

                // Parent handles everything else
                return false;
            }
        });

        // OK.
        ((Button) rootView.findViewById(Id.btn_ok_lang_set))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Controls are disabled at once so a second tap cannot start another
                        // change. They come back through onCancel, or the activity finishes.
                        setButtonsEnabled(false);
                        // Check if the selected voice is different
                        if (hasPendingChange()) {
                            // Save and switch to the selected Voice (Language).
                            voiceSelector.changeVoice(getSelectedVoice(), LanguageSettingFragment.this);
                        } else {
                            // The current voice (language) is selected again, so just finish.
                            activity.setResult(Activity.RESULT_OK);
                            // The current voice was chosen again, so there is nothing to apply and
                            // the result is still OK.
                            activity.finish();
                        }
                    }
                });

        // Cancel.
        ((Button) rootView.findViewById(Id.btn_cancel_lang_set))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setButtonsEnabled(false);
                        // Keep the current Voice (Language) and finish.
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The adapter holds the activity as its context, so it is detached before the view goes
        // away.
        listView.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * Refresh the voice listview UI
     * @param event the VoiceEvent signalling change
     */
    public void onEventMainThread(VoiceEvent event) {
        mLogger.trace("onEventMainThread() : eventType={}", event.getEventType());
        switch (event.getEventType()) {
            case ADDED:
            case UPDATED:
            case REMOVED_NOT_SELECTED:
                // These events keep the user's choice only if one was made since the last resume.
                // Otherwise the selection resets to the archive voice or the current voice.
                refreshVoiceList(itemPicked);
                break;

            case REMOVED:
                // A REMOVED event always drops the selection and scrolls to the top.
                refreshVoiceList(false);
                break;

            default:
                // Do nothing.
                break;
        }
    }

    @Override
    public void onPause() {
        // Events arrive only between resume and pause. Anything missed in between is picked up by
        // the refresh in onResume.
        ModelEventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is refreshed before registering, so it matches the model before any event
        // arrives.
        itemPicked = false;
        refreshVoiceList(false);
        ModelEventBus.register(this);
    }

    @Override
    public void onSuccess() {
        // Exit out.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The result is set before finish, and the listener is called last, on the UI
                // thread.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                if (resultListener != null) {
                    resultListener.onFinished();
                }
            }
        });

    }

    /**
     * The adapter for the Voice sticky listview
     * Adapts the VoiceModel getters to display voice names in the listview
     */
    public class VoiceListAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {

        private LayoutInflater mInflater;

        private VoiceListAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Checks if user has added voice to his addition list(Special list)
         * @return returns true if he has, false otherwise
         */
        private boolean hasAddedVoices() {
            return addedVoiceCount() > 0;
        }

        /**
         * checks the count of number of voices user has added.
         * @return returns the count of voices the user set
         */
        private int addedVoiceCount() {
            return addedVoices.size();
        }

        /**
         * Determine Section type for the Listview Header.
         * @param position as voice position to get the type of voice. Is it special or default.
         * @return Section code/Int
         */
        private int getSectionType(int position) {
            if (hasAddedVoices()) {
                // With added voices, positions below their count are section 0 and the rest are
                // section 1. For example, with 2 added voices, rows 0 and 1 are section 0 and row
                // 2 onward is section 1. Without added voices every row is section 0.
                return position < addedVoiceCount() ? 0 : 1;
            } else {
                return 0;
            }
        }

        @Override
        public long getHeaderId(int position) {
            return getSectionType(position);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (hasAddedVoices()) {
                // A header is inflated on every call, ignoring convertView. Without added voices a
                // header layout without a title is used.
                convertView = mInflater.inflate(Layout.sagent_sticky_header_row, null);
                TextView header = convertView.findViewById(Id.header_textview);
                header.setText(position < addedVoiceCount() ? getResources().getString(StringRes.sagent_setlang_section_special) : getResources().getString(StringRes.sagent_setlang_section_normal));
            } else {
                convertView = mInflater.inflate(Layout.sagent_sticky_header_null, null);
            }

            return convertView;
        }
    }
}
