/*
 * Builds a preference screen of sample voice-command phrases grouped by category, with each title
 * taken from string resources and localized for the voice model's current locale. On every resume,
 * setupPreferenceList reinflates one of two XML preference resources, chosen by whether both the
 * voice locale and the device locale are Japanese. It then wires click handlers that open external
 * pages or apps, and retitles categories and commands through setCategoryTitle and
 * setCommandTitle, which both rely on getLocalizedString. A global layout listener then sizes the
 * ListView to the summed height of its rows in two passes: first it pre-measures every row, then
 * it re-measures using laid-out children. The activity reference set in onCreate is needed by the
 * locale checks, the news handler and the localization.
 */
package jp.co.draratro.agent.kizi.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.common.base.Preconditions;

import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.util.LanguageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VoiceCommands fragment
 */
public class VoiceCommandsFragment extends PreferenceFragment {

	// Logger
	private final Logger mLogger = LoggerFactory.getLogger(VoiceCommandsFragment.class);

	// ClientActivity
	private ClientActivity activity;

	// PreferenceScreen
	private PreferenceScreen preferenceScreen;

	// height measured
	private boolean heightMeasured = false;

	// ListView
	private ListView listView;

	// VoiceCommand is key of PreferenceScreen
	public enum VoiceCommand {
		// talk
		PREF_VOICECOMMANDS_TALK("prefkey_voice_commands_call"),
		PREF_VOICECOMMANDS_MISSEDCALL("prefkey_voice_commands_missedcall"),
		PREF_VOICECOMMANDS_CALLBACK("prefkey_voice_commands_callback"),

		// message
		PREF_VOICECOMMANDS_SENDSMS("prefkey_voice_commands_sendsms"),
		PREF_VOICECOMMANDS_REPLYSMS("prefkey_voice_commands_replysms"),

		// radio
		PREF_VOICECOMMANDS_RADIO("prefkey_voice_commands_radio"),
		PREF_VOICECOMMANDS_RADIO_NEXT_CHANNEL("prefkey_voice_commands_radio_next_channel"),

		// info
		PREF_VOICECOMMANDS_DATE("prefkey_voice_commands_date"),
		PREF_VOICECOMMANDS_TIME("prefkey_voice_commands_time"),
		PREF_VOICECOMMANDS_WEATHER("prefkey_voice_commands_weather"),
		PREF_VOICECOMMANDS_NEWS("prefkey_voice_commands_news"),

		// schedule
		PREF_VOICECOMMANDS_READSCHEDULE("prefkey_voice_commands_readschedule"),
		PREF_VOICECOMMANDS_MAKESCHEDULE("prefkey_voice_commands_makeschedule"),

		// navigation
		PREF_VOICECOMMANDS_NAVIEXE("prefkey_voice_commands_naviexe"),
		PREF_VOICECOMMANDS_MAPEXE("prefkey_voice_commands_mapexe"),

		// search
		PREF_VOICECOMMANDS_WIKIPEDIA("prefkey_voice_commands_wikipedia"),

		// music
		PREF_VOICECOMMANDS_MUSIC("prefkey_voice_commands_music"),

		// utility
		PREF_VOICECOMMANDS_ALARM("prefkey_voice_commands_alarm"),
		PREF_VOICECOMMANDS_TIMER("prefkey_voice_commands_timer"),
		PREF_VOICECOMMANDS_BATTERY("prefkey_voice_commands_battery"),
		PREF_VOICECOMMANDS_FINDAPHONE("prefkey_voice_commands_findaphone"),

		// help
		PREF_VOICECOMMANDS_HELP("prefkey_voice_commands_help"),

		/**
		 * Each constant carries its preference key, and setupPreferenceList walks values() in
		 * declaration order to retitle commands.
		 */
		;

		/**
		 * Linear scan over all constants comparing keys with equals; an unknown key or a null
		 * argument matches nothing and yields null, which setCommandTitle turns into a
		 * NullPointerException through Preconditions.checkNotNull.
		 */
		public static VoiceCommand fromKey(String str) {
			for(VoiceCommand category : values()) {
				if(category.mKey.equals(str)) {
					return category;
				}
			}
			return null;
		}

		/**
		 * Key of the matching preference entry in the inflated XML; set once by the constructor
		 * and read through getKey and fromKey.
		 */
		private String mKey;

		private VoiceCommand(String key) {
			mKey = key;
		}

		public String getKey() {
			return mKey;
		}
	}

	// VoiceCommandCategory is key of PreferenceCategory
	public enum VoiceCommandCategory {
		PREF_VOICECOMMANDS_CATEGORY_TALK("prefkey_voice_commands_category_talk"),
		PREF_VOICECOMMANDS_CATEGORY_MESSAGE("prefkey_voice_commands_category_message"),
		PREF_VOICECOMMANDS_CATEGORY_RADIO("prefkey_voice_commands_category_radio"),
		PREF_VOICECOMMANDS_CATEGORY_INFO("prefkey_voice_commands_category_info"),
		PREF_VOICECOMMANDS_CATEGORY_SCHEDULE("prefkey_voice_commands_category_schedule"),
		PREF_VOICECOMMANDS_CATEGORY_NAVIGATION("prefkey_voice_commands_category_navi"),
		PREF_VOICECOMMANDS_CATEGORY_SEARCH("prefkey_voice_commands_category_search"),
		PREF_VOICECOMMANDS_CATEGORY_MUSIC("prefkey_voice_commands_category_music"),
		PREF_VOICECOMMANDS_CATEGORY_UTILITY("prefkey_voice_commands_category_utility"),
		PREF_VOICECOMMANDS_CATEGORY_HELP("prefkey_voice_commands_category_help"),

		;

		/**
		 * Same lookup as VoiceCommand.fromKey: returns null for an unmatched or null key, and
		 * setCategoryTitle rejects that through checkNotNull.
		 */
		public static VoiceCommandCategory fromKey(String str) {
			for(VoiceCommandCategory category : values()) {
				if(category.mKey.equals(str)) {
					return category;
				}
			}
			return null;
		}

		/**
		 * Key of the PreferenceCategory in the inflated XML that this constant retitles.
		 */
		private String mKey;

		private VoiceCommandCategory(String key) {
			mKey = key;
		}

		public String getKey() {
			return mKey;
		}
	}

	/**
	 * Constructor
	 */
	public VoiceCommandsFragment() {
		mLogger.debug("VoiceCommandsFragment()");
	}

	/**
	 * setup preferenceList
	 */
	private void setupPreferenceList() {
		mLogger.debug("setupPreferenceList()");

		// Clearing the screen first makes addPreferencesFromResource build a fresh root instead of
		// merging into the old one, so repeated resumes do not stack duplicate entries.
		setPreferenceScreen(null);

		// Computed once and reused below to pick the XML resource, to install the radio handler
		// and to skip the radio-only and reply-SMS entries.
		final boolean isJapaneseOnly = isJapaneseOnly();
		if (isJapaneseOnly) {
			addPreferencesFromResource(AppResource.XmlRes.sagent_voice_commands_with_radio);
			mLogger.debug("setupPreferenceList() : sagent_voice_commands_with_radio");
		} else {
			addPreferencesFromResource(AppResource.XmlRes.sagent_voice_commands);
			mLogger.debug("setupPreferenceList() : sagent_voice_commands");
		}
		// Cached for the measuring methods, which read the root adapter's row count and views.
		preferenceScreen = getPreferenceScreen();

		View rootView = getView();
		// Without a view there is no ListView to size, so the method stops here; the preferences
		// stay inflated but keep their XML titles and get no click handlers.
		if(rootView == null) {
			return;
		}

		// ListView
		listView = (ListView) rootView.findViewById(android.R.id.list);

		// deleting line separators
		listView.setDivider(null);

		// Create the Global Layout Listener that measures the height of the list items
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Runs on each layout pass until it removes itself; heightMeasured tells the first
			// pass from the second.
			public void onGlobalLayout() {
				// first time
				if (!heightMeasured) {
					// pre-measure all list items
					measureAllListHeight();

					// The height set by measureAllListHeight triggers another layout, and that
					// next callback takes the else branch.
					heightMeasured = true;
				// second time
				} else {

					// re-measure using the laid-out list items
					measureVisibleListHeight();

					// Removing the listener after the second pass stops the height change from
					// re-triggering it endlessly. Resetting the flag lets the listener added on
					// the next resume start again from the first pass.
					listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					heightMeasured = false;
				}
			}
		});

		// set weather OnPreferenceClickListener
		findPreference(VoiceCommand.PREF_VOICECOMMANDS_WEATHER.getKey()).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Consuming the click by returning true stops any default preference handling; the
				// page opens in whatever app handles ACTION_VIEW for the URL.
				Uri u = Uri.parse("http://accuweather.com/");
				Intent i = new Intent(Intent.ACTION_VIEW, u);
				startActivity(i);
				return true;
			}
		});

		// set news OnPreferenceClickListener - launch the news app, or open its store page
		findPreference(VoiceCommand.PREF_VOICECOMMANDS_NEWS.getKey()).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				boolean processed = false;
				// launch the news app
				final String PKG_KIZIKUN = "com.draratro.nfx.app.sfrc";
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher entry, and that case falls through to the store page.
				Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PKG_KIZIKUN);
				if (intent != null) {
					try {
						startActivity(intent);
						processed = true;
					} catch (ActivityNotFoundException e) {
						mLogger.warn("ActivityNotFoundException");
					}
				}
				// Reached when the app is missing or its launch failed with
				// ActivityNotFoundException; this second startActivity has no catch.
				if (!processed) {
					// open the store page of the news app
					Uri uri = Uri.parse("market://details?id=com.draratro.nfx.app.sfrc");
					Intent intent2 = new Intent(Intent.ACTION_VIEW);
					intent2.setData(uri);
					startActivity(intent2);
				}
				return true;
			}
		});

		// set radio OnPreferenceClickListener - open the store page of the radio app
		if (isJapaneseOnly) {
			// Registered only in the Japanese layout, where the radio entry exists; the click
			// sends the user to the store page of the radio app.
			findPreference(VoiceCommand.PREF_VOICECOMMANDS_RADIO.getKey()).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// jp.radiko.Player
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=jp.radiko.Player"));
					startActivity(intent);
					return true;
				}
			});
		}

		VoiceCommandCategory[] categorys = VoiceCommandCategory.values();
		for(VoiceCommandCategory category : categorys) {
			// The radio category is retitled only when isJapaneseOnly holds; every other category
			// is always retitled.
			if(isJapaneseOnly || VoiceCommandCategory.PREF_VOICECOMMANDS_CATEGORY_RADIO != category) {
				// set category title
				setCategoryTitle(category.getKey());
			}
		}

		VoiceCommand[] commands = VoiceCommand.values();
		for(VoiceCommand command : commands) {
			// Radio, next-channel and reply-SMS entries are retitled only in the Japanese case;
			// every other command is retitled in both layouts.
			if(isJapaneseOnly
					|| (VoiceCommand.PREF_VOICECOMMANDS_RADIO_NEXT_CHANNEL != command
						&& VoiceCommand.PREF_VOICECOMMANDS_RADIO != command
						&& VoiceCommand.PREF_VOICECOMMANDS_REPLYSMS != command)) {
				// set command title
				setCommandTitle(command.getKey());
			}
		}
	}

	/**
	 * Spot language is japanese and phone language is japanese.
	 */
	private boolean isJapaneseOnly() {
        // Requires activity from onCreate; the cast assumes the model registered for
        // ModelType.VOICE is a VoiceModel.
        VoiceModel voiceModel = (VoiceModel)activity.getModel(ModelType.VOICE);
        Locale spotLocale = voiceModel.getCurrentLocale();
		Locale deviceLocale = getDeviceLocale();
		mLogger.debug("isJapaneseOnly() : spotLocale={}, deviceLocale={}", spotLocale, deviceLocale);
        // Both locales must equal ja_JP exactly: a device set to plain "ja" with no country, or a
        // voice locale of en_US, gives false and selects the layout without radio.
        return Locale.JAPAN.equals(spotLocale) && Locale.JAPAN.equals(deviceLocale);
	}

	/** get device locale */
	@SuppressWarnings("deprecation")
	private Locale getDeviceLocale() {
		final Locale deviceLocale;
		// From API 24 the configuration holds a LocaleList and the first entry is the user's top
		// preference; older releases expose only the single deprecated locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			deviceLocale = getResources().getConfiguration().getLocales().get(0);
		} else {
			deviceLocale = getResources().getConfiguration().locale;
		}
		return deviceLocale;
	}

	/**
	 * measure list items, using the laid-out child views where present.
	 */
	private void measureVisibleListHeight() {
		int totalHeight = 0;
		// Iterates over adapter positions; a row without a laid-out child is inflated and measured
		// on the spot, otherwise the real child's height is used.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (listView.getChildAt(i) == null) {
				// ListView inner List is null; pre-measure
				View listItem = listView.getAdapter().getView(i, null, listView);
				// measure(0, 0) is the same as passing UNSPECIFIED specs with size 0, so the row
				// reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
				mLogger.trace("totalHeight={} measure({})={}", totalHeight, i, listItem.getMeasuredHeight());
			} else {
				// ListView inner List is not null; use it
				totalHeight += listView.getChildAt(i).getHeight();
				mLogger.trace("totalHeight={} getChildAt({})={}", totalHeight, i, listView.getChildAt(i).getHeight());
			}
		}

		// set LayoutParams to ListView
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider per gap between rows, for example 20 rows of 48px with a 2px divider
		// give 960 + 38 = 998. Because setDivider(null) above sets the divider height to 0, the
		// gap term is 0 here.
		params.height = totalHeight + (listView.getDividerHeight() * (preferenceScreen.getRootAdapter().getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * pre-measure all list items of the preference adapter.
	 */
	private void measureAllListHeight() {
		// Header and footer counts decide which adapter positions get list-style layout params
		// below.
		int listviewHeader = listView.getHeaderViewsCount();
		int listviewFooter = listView.getFooterViewsCount();
		int totalHeight = 0;
		int count = preferenceScreen.getRootAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// Each row is inflated fresh with no convert view, so the measured views are
			// throwaways that are not attached to the list.
			View listItem = preferenceScreen.getRootAdapter().getView(i, null, listView);

			// Positions below the header count, or at or above count minus footer count, are
			// treated as header or footer rows: with 1 header, 1 footer and count 10, indexes 0
			// and 9 qualify.
			if (i < listviewHeader || i >= (count - listviewFooter)) {
				// for Header and Footer
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				listItem.setLayoutParams(params);
			} else {
				// for Content
				if (listItem instanceof ViewGroup) {
					// Content rows that are ViewGroups get wrap-content params, so measuring them
					// does not fail for lack of layout params.
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					listItem.setLayoutParams(params);
				}
			}
			// UNSPECIFIED on both axes lets each row report its unconstrained size, which is
			// summed as the row's height.
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
			mLogger.trace("totalHeight={} listItem.getMeasuredHeight({})={}", totalHeight, i, listItem.getMeasuredHeight());
		}

		// set LayoutParams to ListView
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (preferenceScreen.getRootAdapter().getCount() - 1));
		listView.setLayoutParams(params);
		// Padding is zeroed so the computed height is not cut short by list padding.
		listView.setPadding(0, 0, 0, 0);
	}

	/**
	 * set category title
	 * @param key preference key of the category
	 */
	private void setCategoryTitle(String key) {
		// set category title
		PreferenceGroup preferenceGroup = (PreferenceGroup) getPreferenceScreen().findPreference(key);
		VoiceCommandCategory category = VoiceCommandCategory.fromKey(key);
		Preconditions.checkNotNull(category);

		int resId = 0;
		switch(category) {
		case PREF_VOICECOMMANDS_CATEGORY_TALK:
			resId = AppResource.StringRes.sagent_samplephrase_category_talk;
			break;
		case PREF_VOICECOMMANDS_CATEGORY_MESSAGE:
			resId = AppResource.StringRes.sagent_samplephrase_category_message;
			break;
		case PREF_VOICECOMMANDS_CATEGORY_RADIO:
			resId = AppResource.StringRes.sagent_samplephrase_category_radio;
			break;
		case PREF_VOICECOMMANDS_CATEGORY_INFO:
			resId = AppResource.StringRes.sagent_samplephrase_category_info;
			break;
		case PREF_VOICECOMMANDS_CATEGORY_SCHEDULE:
			resId = AppResource.StringRes.sagent_samplephrase_category_schedule;
			break;
		case PREF_VOICECOMMANDS_CATEGORY_NAVIGATION:
			resId = AppResource.StringRes.sagent_samplephrase_category_navi;
			break;
		case PREF_VOICECOMMANDS_CATEGORY_SEARCH:
			resId = AppResource.StringRes.sagent_samplephrase_category_search;
			break;
		case PREF_VOICECOMMANDS_CATEGORY_MUSIC:
			resId = AppResource.StringRes.sagent_samplephrase_category_music;
			break;
		case PREF_VOICECOMMANDS_CATEGORY_UTILITY:
			resId = AppResource.StringRes.sagent_samplephrase_category_utility;
			break;
		case PREF_VOICECOMMANDS_CATEGORY_HELP:
			resId = AppResource.StringRes.sagent_samplephrase_category_help;
			break;
		// Unreachable while every constant has a case, but it keeps the title unchanged if a new
		// constant is added without one.
		default:
			return;
		}
		// Category titles are localized but never quoted, unlike command titles.
		preferenceGroup.setTitle(getLocalizedString(resId, false));
	}

	/**
	 * set command title
	 * @param key preference key of the command
	 */
	private void setCommandTitle(String key) {
		// set command title
		Preference preference = getPreferenceScreen().findPreference(key);
		VoiceCommand command = VoiceCommand.fromKey(key);
		Preconditions.checkNotNull(command);

		int resId = 0;
		switch(command) {

		// talk
		case PREF_VOICECOMMANDS_TALK:
			resId = AppResource.StringRes.sagent_samplephrase_call;
			break;
		case PREF_VOICECOMMANDS_MISSEDCALL:
			resId = AppResource.StringRes.sagent_samplephrase_missedcall;
			break;
		case PREF_VOICECOMMANDS_CALLBACK:
			resId = AppResource.StringRes.sagent_samplephrase_callback;
			break;

		// message
		case PREF_VOICECOMMANDS_SENDSMS:
			resId = AppResource.StringRes.sagent_samplephrase_sendsms;
			break;
		case PREF_VOICECOMMANDS_REPLYSMS:
			// Reply SMS gets a quoted phrase as its title plus an unquoted, localized subtext as
			// its summary, then returns so the shared setTitle below does not overwrite it.
			preference.setTitle(getLocalizedString(AppResource.StringRes.sagent_samplephrase_replysms, true));
			resId = AppResource.StringRes.sagent_samplephrase_replysms_subtext;
			preference.setSummary(getLocalizedString(resId, false));
			return;

		// radio
		case PREF_VOICECOMMANDS_RADIO:
			// Radio follows the reply-SMS pattern: a quoted title and a localized summary from the
			// need-app string.
			preference.setTitle(getLocalizedString(AppResource.StringRes.sagent_samplephrase_radio, true));
			resId = AppResource.StringRes.sagent_samplephrase_radio_need_app;
			preference.setSummary(getLocalizedString(resId, false));
			return;
		case PREF_VOICECOMMANDS_RADIO_NEXT_CHANNEL:
			resId = AppResource.StringRes.sagent_samplephrase_radio_next_channel;
			break;

		// info
		case PREF_VOICECOMMANDS_DATE:
			resId = AppResource.StringRes.sagent_samplephrase_date;
			break;
		case PREF_VOICECOMMANDS_TIME:
			resId = AppResource.StringRes.sagent_samplephrase_time;
			break;
		case PREF_VOICECOMMANDS_WEATHER:
			preference.setTitle(getLocalizedString(AppResource.StringRes.sagent_samplephrase_weather, true));
			// The summary is set from the resource id directly, so it skips the pickVariant
			// localization; the icon is set only for this entry.
			preference.setSummary(AppResource.StringRes.sagent_weather_poweredby);
			preference.setIcon(AppResource.DrawableRes.sagent_accuweather_logo);
			return;
		case PREF_VOICECOMMANDS_NEWS:
			preference.setTitle(getLocalizedString(AppResource.StringRes.sagent_samplephrase_news, true));
			// News gets a quoted title and a resource-id summary like weather, but no icon.
			preference.setSummary(AppResource.StringRes.sagent_news_poweredby);
			return;

		// schedule
		case PREF_VOICECOMMANDS_READSCHEDULE:
			resId = AppResource.StringRes.sagent_samplephrase_readschedule;
			break;
		case PREF_VOICECOMMANDS_MAKESCHEDULE:
			resId = AppResource.StringRes.sagent_samplephrase_makeschedule;
			break;

		// navigation
		case PREF_VOICECOMMANDS_NAVIEXE:
			resId = AppResource.StringRes.sagent_samplephrase_naviexe;
			break;
		case PREF_VOICECOMMANDS_MAPEXE:
			resId = AppResource.StringRes.sagent_samplephrase_mapexe;
			break;
		case PREF_VOICECOMMANDS_WIKIPEDIA:
			resId = AppResource.StringRes.sagent_samplephrase_wikipedia;
			break;

		// music
		case PREF_VOICECOMMANDS_MUSIC:
			resId = AppResource.StringRes.sagent_samplephrase_music;
			break;

		// utility
		case PREF_VOICECOMMANDS_ALARM:
			resId = AppResource.StringRes.sagent_samplephrase_alarm;
			break;
		case PREF_VOICECOMMANDS_TIMER:
			resId = AppResource.StringRes.sagent_samplephrase_timer;
			break;
		case PREF_VOICECOMMANDS_BATTERY:
			resId = AppResource.StringRes.sagent_samplephrase_battery;
			break;
		case PREF_VOICECOMMANDS_FINDAPHONE:
			resId = AppResource.StringRes.sagent_samplephrase_findaphone;
			break;

		case PREF_VOICECOMMANDS_HELP:
			resId = AppResource.StringRes.sagent_samplephrase_help;
			break;

		default:
			return;
		}
		// attach quote
		preference.setTitle(getLocalizedString(resId, true));
	}

	/**
	 * get localized string
	 * @param resId string resource id
	 * @param isQuoted whether to wrap the text in the locale's quote format
	 * @return the localized text, or null if the resource string is null
	 */
	private String getLocalizedString(int resId, boolean isQuoted) {
		// getString resolves against the fragment's resources before the voice locale is applied.
		String str = getString(resId);

		if (null != str) {
			// localization
			VoiceModel voiceModel = (VoiceModel) activity.getModel(ModelType.VOICE);
			Locale locale = voiceModel.getCurrentLocale();
			// pickVariant is given the locale's string form, such as "ja_JP", and returns the
			// variant of str chosen for that locale.
			str = LanguageUtils.pickVariant(activity, locale.toString(), str);
			if (isQuoted) {
				// locale quote
				String strQuote = getResources().getString(AppResource.StringRes.sagent_samplephrase_quote);
				strQuote = LanguageUtils.pickVariant(activity, locale.toString(), strQuote);
				// "<str>"
				str = String.format(strQuote, str);
			}
		}
		return str;
	}

	/**
	 * onCreate
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogger.debug("onCreate()");
        // Stored here because setupPreferenceList, which runs from onResume after onCreate, reads
        // the models and package manager through this ClientActivity cast.
        activity = (ClientActivity)getActivity();
    }

    /**
     * onDestroyView
     */
    @Override
    public void onDestroyView() {
        mLogger.debug("onDestroyView()");
        super.onDestroyView();
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
		super.onResume();
		mLogger.debug("onResume()");
		// Rebuilding on every resume picks up any change of voice or device locale since the
		// fragment was last shown, and re-arms the height listener.
		setupPreferenceList();
    }

    /**
     * onStop
     */
    @Override
	public void onStop() {
        mLogger.debug("onStop()");
		super.onStop();
	}

    /**
     * onViewCreated
     */
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        mLogger.debug("onViewCreated()");
	}
}
