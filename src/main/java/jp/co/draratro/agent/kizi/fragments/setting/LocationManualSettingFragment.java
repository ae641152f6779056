/*
 * Shows a manual location picker made of past choices and a toolbar search box, and saves the
 * picked entry as the weather location. Submitted search text starts one CitySearchTask at a time;
 * readUrlResult takes a JSON list of AccuWeatherLocationInfo, and showResultDialog turns it into
 * entries of the form "name / area[KEY]key" held in locationItems, showing only the text before
 * "[KEY]". Choosing a history row or a dialog row stores the entry through AreaPreferences, passes
 * its detail and name to the SettingController, opens LocationSettingActivity and finishes the
 * host. The host comes from onAttach and the controller from onViewCreated, so both are set before
 * the setupSearchAndHistory listeners can fire.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherLocationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.util.LanguageUtils;
import jp.co.draratro.agent.kizi.activities.LocationManualSettingActivity;
import jp.co.draratro.agent.kizi.activities.LocationSettingActivity;
import jp.co.draratro.agent.kizi.misc.AreaPreferences;
import jp.co.draratro.agent.kizi.misc.CitySearchTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implement manual-select-location screen.
 *
 */
public class LocationManualSettingFragment extends PreferenceFragment {

    private final Logger mLogger = LoggerFactory.getLogger(LocationManualSettingFragment.class);

    /**
     * Taken from the host in onViewCreated; the history and dialog click handlers call it, so it
     * stays null until the view exists.
     */
    private SettingController controller = null;

    /**
     * The search in flight, or null when none runs; searchWeatherLocation starts a task only while
     * this is null, and readUrlResult, resetSearchTask and onPause set it back to null.
     */
    private CitySearchTask searchTask = null;

    /**
     * Last submitted query, reused as the title of the result dialog.
     */
    private String searchQuery;

    /**
     * Full entries of the latest result list, in the same order as the dialog rows, so the clicked
     * row index picks the entry to save.
     */
    private String[] locationItems;

    /**
     * Character that buildLocationEntry turns into '?' in every entry it builds.
     */
    private final String separator = ";";

    /**
     * Host stored in onAttach; the cast there throws ClassCastException if the fragment is
     * attached to any other activity.
     */
    private LocationManualSettingActivity manualSettingActivity;

    /**
     * Search view from the host toolbar, kept so onDestroyView can clear its text.
     */
    private SearchView searchView;

    /**
     * Show result dialog.<br>
     * <br>
     *
     * @param localeList result list
     */
    private void showResultDialog(List<AccuWeatherLocationInfo> localeList) {
        // Falls to false on a null or empty list, or when no element has country, administrative
        // area and key; either case shows the no-candidate message instead of a list.
        boolean isValid = true;
        if (localeList == null || localeList.size() == 0) {
            isValid = false;
            mLogger.debug("localeList ERROR");
        } else {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < localeList.size(); i++) {
                AccuWeatherLocationInfo.CountryInfo country = localeList.get(i).getCountry();
                AccuWeatherLocationInfo.AdministrativeAreaInfo administrativeArea = localeList.get(i).getAdministrativeArea();
                String key = localeList.get(i).getKey();
                // Elements missing any of the three parts are skipped, so locationItems can be
                // shorter than localeList. Example: localized name Springfield, country Utopia,
                // area North, key 123 give "Springfield / Utopia (North)[KEY]123".
                if (country != null && administrativeArea != null && key != null) {
                    String areaName = formatLocationName(country.getLocalizedName(), administrativeArea.getLocalizedName());
                    items.add(buildLocationEntry(localeList.get(i).getLocalizedName(), areaName, key));
                }
            }
            if (items.size() > 0) {
                locationItems = items.toArray(new String[items.size()]);
            } else {
                isValid = false;
                mLogger.debug("list.size(0)");
            }
        }

        AlertDialog.Builder builder;

        if (isValid) {
            // The rows come from getLocationViewItems(locationItems) in the same order, so which
            // indexes locationItems directly rather than localeList.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The entry is saved first so getAreaDetail and getAreaName read the new
                    // choice back when it is handed to the controller.
                    AreaPreferences.saveAreaManual(manualSettingActivity, locationItems[which]);
                    controller.setWeatherLocation(AreaPreferences.getAreaDetail(manualSettingActivity), AreaPreferences.getAreaName(manualSettingActivity));
                    mLogger.debug("showResultDialog setWeatherLocation " + AreaPreferences.getAreaDetail(manualSettingActivity) + " " + AreaPreferences.getAreaName(manualSettingActivity));
                    // Opens the location setting screen and closes this picker.
                    startActivity(new Intent(getActivity(), LocationSettingActivity.class));
                    manualSettingActivity.finish();
                }
            };
            builder = new AlertDialog.Builder(getActivity()).setTitle(searchQuery).setItems(getLocationViewItems(locationItems), listener);
        } else {
            // The no-candidate text is passed through LanguageUtils.pickVariant with the default
            // locale string before it is shown.
            String message = LanguageUtils.pickVariant(
                    manualSettingActivity, Locale.getDefault().toString(),
                    getString(AppResource.StringRes.sagent_error_no_loc_candidate));
            builder = new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(AppResource.StringRes.sagent_btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }
            );
        }
        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }
        ).show();
    }

    /**
     * Search and History preference.
     */
    private void setupSearchAndHistory() {
        // Cleared first because this method runs again from onConfigurationChanged; without
        // removeAll the history rows would be added twice.
        PreferenceCategory preferenceCategory = (PreferenceCategory) this.findPreference("prefcategorykey_loc_history");
        preferenceCategory.removeAll();
        // Each row title is the text before "[KEY]" in the stored string, while a click saves the
        // whole string back as the current area.
        String[] historyArray = AreaPreferences.loadAreaManualList(manualSettingActivity);
        if (historyArray != null && historyArray.length > 0) {
            for (final String history : historyArray) {
                Preference preference = new Preference(manualSettingActivity);
                String locationName = extractLocationName(history);
                preference.setTitle(locationName);
                preference.setLayoutResource(AppResource.Layout.sagent_custom_multi_line_preference);
                preferenceCategory.addPreference(preference);
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Same order as the dialog handler: save, hand the stored detail and name
                        // to the controller, then leave for the setting screen; returning true
                        // marks the click handled.
                        AreaPreferences.saveAreaManual(manualSettingActivity, history);
                        controller.setWeatherLocation(AreaPreferences.getAreaDetail(manualSettingActivity), AreaPreferences.getAreaName(manualSettingActivity));
                        startActivity(new Intent(getActivity(), LocationSettingActivity.class));
                        manualSettingActivity.finish();
                        return true;
                    }
                });
            }
        }
        // Search setup runs only when the host has this toolbar; the title view, menu item and
        // SearchView child views are then used without null checks.
        Toolbar searchBox = (Toolbar) manualSettingActivity.findViewById(AppResource.Id.toolbar);
        if (searchBox != null) {
            View titleView = searchBox.findViewById(AppResource.Id.title);
            titleView.setVisibility(View.GONE);
            MenuItem searchItem = searchBox.getMenu().findItem(AppResource.Id.menu_search);
            searchView = (SearchView) searchItem.getActionView();

            final ImageView closeButton = (ImageView) searchView.findViewById(AppResource.Id.search_close_btn);
            final ImageView mag = (ImageView) searchView.findViewById(AppResource.Id.search_mag_icon);
            final SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(AppResource.Id.search_src_text);

            // setIconifiedByDefault(false) together with setIconified(false) keeps the box
            // expanded with its text field showing instead of a collapsed icon.
            searchView.setIconifiedByDefault(false);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    mLogger.debug("onClose()");
                    return false;
                }
            });
            // The clear button starts hidden and is shown only while the query text is not empty;
            // the search icon inside the field is removed.
            closeButton.setVisibility(View.INVISIBLE);
            mag.setImageDrawable(null);
            searchView.setQueryHint(getString(AppResource.StringRes.sagent_setting_loc_current_placehld));
            searchView.setIconified(false);
            autoComplete.setHintTextColor(
                    LanguageUtils.getColorCompat(manualSettingActivity, AppResource.ColorRes.sagent_font_secondary_white)
            );
            searchView.setVisibility(View.VISIBLE);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mLogger.debug("onQueryTextSubmit");
                    hideKeyboard(searchView);
                    searchQuery = query;
                    searchWeatherLocation(searchQuery);
                    if (query.length() > 0) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else {
                        closeButton.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (query.length() > 0) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else {
                        closeButton.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }
            });

            // Every focus change hides the clear button; gaining focus raises the soft keyboard
            // and losing it hides it.
            autoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    closeButton.setVisibility(View.INVISIBLE);
                    if (hasFocus) {
                        mLogger.debug("hasFocus is true.");
                        showKeyboard(v);
                    } else {
                        hideKeyboard(v);
                    }
                }
            });

        }
    }

    /**
     * Build location name.
     *
     * @param availableLocaleName availableLocaleName
     * @param administrativeArea  administrativeArea
     * @return formatted string
     */
    private String formatLocationName(String availableLocaleName, String administrativeArea) {
        // With an empty area only the first name is returned; otherwise the area follows in
        // parentheses, so "Utopia" and "North" give "Utopia (North)".
        if (administrativeArea.isEmpty()) {
            return availableLocaleName;
        }
        return availableLocaleName + " (" + administrativeArea + ")";
    }

    /**
     * Reset layout padding.<br>
     * <br>
     *
     * @param contentView inflated view
     */
    private void resetLayoutPadding(View contentView) {
        // Zeroes the padding of the first child of the LinearLayout that PreferenceFragment
        // inflates; any other root, or one with no children, is only logged.
        if (contentView != null && LinearLayout.class.isInstance(contentView)) {
            LinearLayout listView = (LinearLayout) contentView;
            if (listView.getChildCount() <= 0) {
                mLogger.error("resetLayoutPadding() Target layout not found!");
            } else {
                View child = listView.getChildAt(0);
                child.setPadding(0, 0, 0, 0);
            }
        } else {
            mLogger.error("resetLayoutPadding() Target layout not found!");
        }
    }

    /**
     * Show keyboard.<br>
     * <br>
     *
     * @param view focused view
     */
    private void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) manualSettingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hide keyboard.<br>
     * <br>
     *
     * @param view focused view
     */
    private void hideKeyboard(View view) {
        // The window token of the given view tells the input method service which window's
        // keyboard to hide.
        InputMethodManager inputMethodManager = (InputMethodManager) manualSettingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Get the displayed area names.<br>
     * <br>
     *
     * @param items all data
     * @return displayed data
     */
    private String[] getLocationViewItems(String[] items) {
        // Maps each full entry to its shown text, the part before the first "[KEY]": "Springfield
        // / Utopia (North)[KEY]123" becomes "Springfield / Utopia (North)". Returns null for a
        // null or empty array.
        List<String> viewList = new ArrayList<String>();
        if (items != null && items.length > 0) {
            mLogger.debug("getLocationViewItems items.length=" + items.length);
            for (String item : items) {
                String[] locations = item.split("\\[KEY]");
                if (locations.length > 0) {
                    viewList.add(locations[0]);
                }
            }
            return viewList.toArray(new String[viewList.size()]);
        }
        return null;
    }

    /**
     * Extract location name.<br>
     * <br>
     *
     * @param data all data
     * @return extracted data(locationName)
     */
    private String extractLocationName(String data) {
        // Returns null for null input, and also for a string that is only "[KEY]", since split
        // drops trailing empty parts and leaves an empty array.
        if (data != null) {
            String[] locations = data.split("\\[KEY]");
            if (locations.length > 0) {
                return locations[0];
            }
        }
        return null;
    }

    /**
     * start task.<br>
     * <br>
     *
     * @param searchWord search key parameter
     */
    private void searchWeatherLocation(String searchWord) {
        // A submit while a task is still held is ignored rather than queued.
        if (searchTask == null) {
            searchTask = new CitySearchTask(this);
            try {
                // A RejectedExecutionException is only logged, and no dialog appears for that
                // query.
                searchTask.execute(searchWord);
            } catch (RejectedExecutionException e) {
                mLogger.error("searchWeatherLocation : RejectedExecutionException occurred!");
            }
        }
    }

    /**
     * Build location entry ("name / area[KEY]key", with ';' replaced by '?').<br>
     * <br>
     *
     * @param areaName     area name
     * @param locationName location name
     * @param locationKey  location key
     * @return LocationDetail format string
     */
    private String buildLocationEntry(String areaName, String locationName, String locationKey) {
        // Example: "Springfield", "Utopia (North)" and "123" give "Springfield / Utopia
        // (North)[KEY]123"; any ';' in the parts or the key comes out as '?'.
        return (areaName + " / " + locationName + "[KEY]" + locationKey).replace(separator, "?");
    }

    /**
     * Clear the search task reference.
     */
    public void resetSearchTask() {
        // Lets the next submitted query start a new task.
        searchTask = null;
    }

    /**
     * Read Url result.
     *
     * @param jsonStr Url result string
     */
    public void readUrlResult(String jsonStr) {
        // Logs the whole response at info level.
        mLogger.info("readUrlResult() jsonStr = " + jsonStr);

        List<AccuWeatherLocationInfo> list = null;

        // A null string, or JSON that Gson cannot parse, leaves list null, which shows the
        // no-candidate message.
        if (jsonStr != null) {
            try {
                list = new Gson().fromJson(jsonStr, new TypeToken<List<AccuWeatherLocationInfo>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                mLogger.debug("JsonSyntaxException {}" + e.getMessage());
            }
        }
        showResultDialog(list);
        // Cleared after the dialog is shown so the next submit can search again.
        searchTask = null;
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach() is called.");
        super.onAttach(activity);
        manualSettingActivity = LocationManualSettingActivity.class.cast(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mLogger.debug("onConfigurationChanged is called.");
        // Rebuilds the history rows and reconfigures the search box when the activity handles the
        // configuration change itself instead of being recreated.
        setupSearchAndHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate() is called.");
        super.onCreate(savedInstanceState);
        // The XML must contain the category "prefcategorykey_loc_history", which
        // setupSearchAndHistory casts and fills without a null check.
        addPreferencesFromResource(AppResource.XmlRes.sagent_location_setting_history);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = super.onCreateView(inflater, container, savedInstanceState);
        resetLayoutPadding(inflated);
        return inflated;
    }

    @Override
    public void onDestroyView() {
        mLogger.debug("onDestroyView is called.");
        super.onDestroyView();
        if (searchView != null) {
            // Empties the search text without submitting it, since the second argument is false.
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onPause() {
        mLogger.debug("onPause is called.");
        super.onPause();
        if (searchTask != null) {
            // Cancels with false and drops the reference, so a new search can start after the
            // fragment resumes.
            searchTask.cancel(false);
            searchTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is fetched before setupSearchAndHistory, so it is set by the time any row
        // handler calls setWeatherLocation.
        controller = (SettingController) manualSettingActivity.getController(ControllerRegistry.ControllerType.SETTING);
        setupSearchAndHistory();
    }
}
