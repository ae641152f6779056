/*
 * Shows and edits what one key gesture does, as three lists bound to the same BaseTapSettings
 * object from a subclass: fixed header rows, the available voice engines and the shortcut
 * commands. onCreateView calls setArguments() before setCommandListAdapter(), so a subclass
 * adapter is built after mSettings is set. A click in any list passes a command id to
 * mSettings.activate and then refreshes all three adapters, because each row's active state comes
 * from that one settings object. The voice engine and shortcut lists are refilled on the UI
 * thread, filtered by setup progress, language and country.
 */
package com.velnenor.hostapp.xea20.activities.fragments.key;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.SettingsController;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.settings.ui.keybehavior.KeyBehaviorHeaderListAdapter;
import com.velnenor.hostapp.xea20.settings.ui.keybehavior.KeyBehaviorHeaderListElement;
import com.velnenor.hostapp.xea20.settings.ui.shortcut.ShortcutCommandListAdapter;
import com.velnenor.hostapp.xea20.settings.ui.shortcut.ShortcutCommandListElement;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngine;
import com.velnenor.hostapp.xea20.settings.voice.ui.VoiceEngineAdapter;
import com.velnenor.hostapp.xea20.util.PhoneUtil;
import com.velnenor.hostapp.xea20.util.SpotUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class KeyBehaviorBaseFragment extends Fragment {

    /**
     * Bundle key for the KeyBehaviorFragmentArg; the no-argument setArguments writes it and
     * setArguments(Bundle) reads it back.
     */
    protected static final String KEY_BEHAVIOR_FRAGMENT_ARG = "FRAGMENT_ARG";

    private static final Class<KeyBehaviorBaseFragment> LOG_TAG = KeyBehaviorBaseFragment.class;

    private KeyBehaviorHeaderListAdapter mHeaderAdapter;
    protected ShortcutCommandListAdapter mShortcutCommandAdapter;
    /**
     * Null when the argument bundle held no arg; onCreateView then returns the layout without
     * setting up any list.
     */
    protected BaseTapSettings mSettings;
    private SettingsController mSettingsController;

    private VoiceEngineAdapter mVoiceEngineAdapter;
    private ListView mHeaderList;
    private ListView mVoiceEngineList;
    private ListView mShortCutList;

    /**
     * Called on every onCreateView through setArguments(), so each view creation edits a new
     * settings object for the subclass's gesture.
     */
    protected abstract BaseTapSettings newTapSettings();

    /**
     * Runs just after mSettings is set; an override may assign mShortcutCommandAdapter, and if it
     * stays null onCreateView builds a plain ShortcutCommandListAdapter.
     */
    protected abstract void setCommandListAdapter();

    /**
     * Shortcut adapter for long-press gestures; only the ANYTIME_TALK row gets its own sub label,
     * and every other row uses the parent's text.
     */
    static final class LongPressCommandListAdapter extends ShortcutCommandListAdapter {

        LongPressCommandListAdapter(Context context, BaseTapSettings settings) {
            super(context, settings);
        }

        @Override
        protected void setSubLabelText(TextView subLabelTextView, ShortcutCommandListElement element) {
            if (ShortcutCommandListElement.ANYTIME_TALK.equals(element)) {
                subLabelTextView.setText(R.string.host_strings_tap_hold_talking_others_txt);
            } else {
                super.setSubLabelText(subLabelTextView, element);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This order matters: setCommandListAdapter reads mSettings, which only setArguments()
        // fills.
        setArguments();
        setCommandListAdapter();

        View view = inflater.inflate(R.layout.frag_key_behavior, container, false);

        // Without settings, no adapter, listener or engine lookup is set up.
        if (mSettings == null) {
            HostAppLog.w(LOG_TAG, "onCreateView: mSettings is null");
            return view;
        }

        mSettingsController = (SettingsController) Feature.get("hostapp_feature_settings",
                getActivity());

        mHeaderList = (ListView) view.findViewById(R.id.list_elem_header);
        mHeaderAdapter = new KeyBehaviorHeaderListAdapter(getActivity(), mSettings);
        // The header list takes every enum value, with no filtering.
        mHeaderAdapter.addAll(getKeyBehaviorHeaderListElements());
        mHeaderList.setAdapter(mHeaderAdapter);

        mVoiceEngineList = (ListView) view.findViewById(R.id.list_elem_voice_engine);
        mVoiceEngineAdapter = new VoiceEngineAdapter(getActivity(), mSettings, mVoiceEngineAdapterCallback);
        mVoiceEngineList.setAdapter(mVoiceEngineAdapter);
        // The engine adapter starts empty; rows appear once the posted reload runs.
        reloadVoiceEngines();

        mShortCutList = (ListView) view.findViewById(R.id.list_elem_shortcut);
        if (mShortcutCommandAdapter == null) {
            mShortcutCommandAdapter = new ShortcutCommandListAdapter(getActivity(), mSettings);
        }
        // reloadShortcutCommands posts a clear before it refills, so this first fill is replaced
        // by the same filtered set rather than added to twice.
        mShortcutCommandAdapter.addAll(getShortcutCommands());
        mShortCutList.setAdapter(mShortcutCommandAdapter);
        reloadShortcutCommands();
        
        mHeaderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                KeyBehaviorHeaderListElement selectedItem =
                        mHeaderAdapter.getItem(position);
                // Only NOTHING is handled here, as command id 0; any other header row is logged
                // and nothing is activated.
                switch (selectedItem) {
                    case NOTHING:
                        mSettings.activate(0);
                        break;
                    default:
                        HostAppLog.e(LOG_TAG, "HeaderList Unknown item clicked");
                        break;
                }
                // Activating from one list changes which row is active in the other two, so all
                // three adapters redraw.
                mHeaderAdapter.notifyDataSetChanged();
                mVoiceEngineAdapter.notifyDataSetChanged();
                mShortcutCommandAdapter.notifyDataSetChanged();
            }
        });

        mVoiceEngineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                VoiceEngine selectedItem = mVoiceEngineAdapter.getItem(position);
                // Ids 2 and 3 also store the engine's package and class name, which the adapter
                // callback later uses to find the active engine; id 1 stores neither.
                switch (selectedItem.getType()) {
                    case SONY:
                        mSettings.activate(1);
                        break;
                    case OTHERS:
                        mSettings.activate(2,
                                selectedItem.getPackageName(), selectedItem.getClassName());
                        break;
                    case COMPANION:
                        mSettings.activate(3,
                                selectedItem.getPackageName(), selectedItem.getClassName());
                        break;
                    default:
                        HostAppLog.e(LOG_TAG, "VoiceEngineList Unknown item clicked");
                        break;
                }
                mHeaderAdapter.notifyDataSetChanged();
                mVoiceEngineAdapter.notifyDataSetChanged();
                mShortcutCommandAdapter.notifyDataSetChanged();
            }
        });

        mShortCutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ShortcutCommandListElement selectedItem = mShortcutCommandAdapter.getItem(position);
                // Shortcut ids are 4 to 7 and 10; an element not listed only logs an error.
                switch (selectedItem) {
                    case ANYTIME_TALK:
                        mSettings.activate(4);
                        break;
                    case DAILY_ASSIST:
                        mSettings.activate(5);
                        break;
                    case CURRENT_TIME:
                        mSettings.activate(6);
                        break;
                    case NEXT_CALENDAR_EVENT:
                        mSettings.activate(7);
                        break;
                    case REPLY_TO_MESSAGE:
                        mSettings.activate(10);
                        break;
                    default:
                        HostAppLog.e(LOG_TAG, "ShortCutList Unknown item clicked");
                        break;

                }
                mHeaderAdapter.notifyDataSetChanged();
                mVoiceEngineAdapter.notifyDataSetChanged();
                mShortcutCommandAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    private KeyBehaviorHeaderListElement[] getKeyBehaviorHeaderListElements() {
        return KeyBehaviorHeaderListElement.values();
    }

    /**
     * Keeps enum order. For example, with no activity, or in a country without support,
     * ANYTIME_TALK is dropped and every other element stays.
     */
    private ShortcutCommandListElement[] getShortcutCommands() {
        ArrayList<ShortcutCommandListElement> supportedList = new ArrayList<>();
        FragmentActivity activity = getActivity();
        for (ShortcutCommandListElement shortcut : ShortcutCommandListElement.values()) {
            if (shortcut != ShortcutCommandListElement.ANYTIME_TALK || (activity != null &&
                    PhoneUtil.isAnytimeTalkSupportedCountry(activity))) {
                supportedList.add(shortcut);
            }
        }
        return supportedList.toArray(new ShortcutCommandListElement[supportedList.size()]);
    }

    /**
     * Returns false while detached, which hides the engine type that needs setup.
     */
    private boolean isVoiceAssistantSetupCompleted() {
        if (getActivity() == null) {
            return false;
        }
        TutorialSettingsManager tutorialSettingsManager = new TutorialSettingsManager(getActivity());
        return tutorialSettingsManager.isVoiceAssistantSetupProgressCompleted();
    }

    /**
     * Adapter changes are posted to the UI thread. This needs an attached fragment, because
     * getActivity() is called without a null check.
     */
    public void reloadShortcutCommands() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShortcutCommandListElement[] shortcutCommands = getShortcutCommands();
                mShortcutCommandAdapter.clear();
                for (ShortcutCommandListElement shortcut : shortcutCommands) {
                    mShortcutCommandAdapter.add(shortcut);
                }
            }
        });
    }

    private void reloadVoiceEngines() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An engine of the type mapped to command 1 is shown only if setup is complete and
                // the language is Japanese; engines of other types are always added.
                List<VoiceEngine> engineList = mSettingsController.getAvailableVoiceEngines(true);
                mVoiceEngineAdapter.clear();
                boolean setupCompleted = isVoiceAssistantSetupCompleted();
                boolean isJapaneseLanguage = getContext() != null && SpotUtil.isLanguageJapanese(getContext());
                for (VoiceEngine voiceEngine : engineList) {
                    if (voiceEngine.getType() != VoiceEngine.Type.SONY ||
                            (setupCompleted && isJapaneseLanguage)) {
                        mVoiceEngineAdapter.add(voiceEngine);
                    }
                }
            }
        });
    }

    /**
     * Wraps a new subclass settings object in a Parcelable arg and sends it through the overridden
     * setArguments(Bundle), which sets mSettings.
     */
    private void setArguments() {
        BaseTapSettings settings = newTapSettings();
        KeyBehaviorFragmentArg arg = new KeyBehaviorFragmentArg(settings);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BEHAVIOR_FRAGMENT_ARG, arg);
        setArguments(bundle);
    }

    @Override
    public void setArguments(Bundle args) {
        KeyBehaviorFragmentArg arg = args.getParcelable(KEY_BEHAVIOR_FRAGMENT_ARG);
        mSettings = arg == null ? null : arg.mSettings;
    }
    /**
     * Tells the engine adapter which row is active. For example, with active id 2 and package
     * "a.b", only the engine of type OTHERS whose package is "a.b" is active; id 1 marks the
     * command-1 engine type whatever its package. Class names are not compared.
     */
    private final VoiceEngineAdapter.Callback mVoiceEngineAdapterCallback = new VoiceEngineAdapter.Callback() {
        @Override
        public boolean isVoiceEngineActive(VoiceEngine voiceEngine) {
            if (mSettings == null) {
                return false;
            }
            BaseTapSettings.AbstractCommand activeCommand = mSettings.getActiveCommand();
            if (activeCommand == null) {
                return false;
            }
            if (voiceEngine.getType() == VoiceEngine.Type.SONY) {
                return activeCommand.getCommandId() == 1;
            } else if (voiceEngine.getType() == VoiceEngine.Type.OTHERS) {
                if (activeCommand.getCommandId() == 2) {
                    String packageName = activeCommand.getPackageName();
                    return packageName != null && packageName.equals(voiceEngine.getPackageName());
                }

            } else if (voiceEngine.getType() == VoiceEngine.Type.COMPANION) {
                if (activeCommand.getCommandId() == 3) {
                    String packageName = activeCommand.getPackageName();
                    return packageName != null && packageName.equals(voiceEngine.getPackageName());
                }
            }
            return false;
        }
    };
}
