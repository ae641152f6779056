/*
 * Serves one text for the current day from tab-separated resources loaded per voice name and
 * category pair. LoadResource must run first for a pair: it reads the stream into a flat list of
 * fields, seven per row, and stores it under a two-element [voiceName, category] list key.
 * GetTextOnThisDay then formats the current date in two forms and collects the rows whose first
 * field matches either. It keeps those with the highest value in the fifth field, picks one at
 * random if several tie, and fires SpeechText with its texts and an optional dialog item, or
 * NotFound. initializeModule creates the map and looks up the three services, so it must run
 * before any function.
 */
package com.velnenor.eg.xea20.module.dailyassist;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;
import com.velnenor.agent.asset.common.resource.provider.ResourceProvider;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.LoadResource.LoadResourceService;
import com.velnenor.eg.xea20.pfservice.dailyassist.OnThisDayService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OnThisDayModule extends BaseModule {

    /**
     * Fields per resource row; the flat lists are walked in steps of this size, so every offset
     * taken from a record start must stay below it.
     */
    private final int RESOURCE_HEAD_COUNT = 7;
    public static final String KEY_VOICE_NAME = "VoiceName";
    public static final String KEY_CATEGORY = "Category";
    public static final String KEY_TEXT = "Text";
    public static final String KEY_SUBSTITUTE_TEXT = "SubstituteText";
    public static final String KEY_DISPLAY_TEXT = "DisplayText";
    public static final String KEY_EX_DIALOG_ITEM = "ExDialogItem";
    public static final String KEY_RESOURCE_KEY = "ResourceKey";

    private ResourceProvider mResourceService;
    private LoadResourceService mLoadResourceService;
    private OnThisDayService mOnThisDayService;
    /**
     * Key lists compare by content, so a new [voiceName, category] list built at lookup finds the
     * entry stored at load time; each stored value is one flat field list, seven fields per row.
     */
    private Map<List<String>, List<String>> mOnThisDayResourceMap;

    public static enum Functions {
        GetTextOnThisDay,   //get Today Text
        LoadResource        //load resource
    }

    private static final Class<?> CLASS_TAG = OnThisDayModule.class;

    public static enum EventTextOnThisDayPackage {
        SpeechText("System.OnThisDayModule.TextOnThisDay.SpeechText"),
        NotFound("System.OnThisDayModule.TextOnThisDay.NotFound");

        private final String mFullPath;

        EventTextOnThisDayPackage(String fullpath) {
            mFullPath = fullpath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    public OnThisDayModule() {
        super();
    }

    private void fireTextOnThisDayNotFoundEvent(ExecutionContext context) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "fireTextOnThisDayNotFoundEvent");

        Map<String, Object> params = new HashMap<>();
        fireFunctionEvent(context, EventTextOnThisDayPackage.NotFound.getFullPath(), params);
    }

    private void fireTextOnThisDaySpeechTextEvent(ExecutionContext context, String text, String substituteText, String displayText, String exDialogItem) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "fireTextOnThisDaySpeechTextEvent(text=%s, substituteText=%s, displayText=%s, dialogItem=%s)", text, substituteText, displayText, exDialogItem);

        Map<String, Object> params = new HashMap<>();
        params.put(KEY_TEXT, text);
        params.put(KEY_SUBSTITUTE_TEXT, substituteText);
        params.put(KEY_DISPLAY_TEXT, displayText);
        params.put(KEY_EX_DIALOG_ITEM, exDialogItem);
        fireFunctionEvent(context, EventTextOnThisDayPackage.SpeechText.getFullPath(), params);
    }

    private void getOnThisDayText(ExecutionContext context, String voiceName, String category, String targetDate, String shortDate) throws ModuleException {
        EgfwLog.d(CLASS_TAG, "getOnThisDayText");

        // Element order must match the key built in LoadResource, voice name first, or the lookup
        // misses.
        List<String> keyParam = new ArrayList<>();
        keyParam.add(voiceName);
        keyParam.add(category);
        List<String> resourceList = mOnThisDayResourceMap.get(keyParam);
        List<String> todayTextCandidates = new ArrayList<>();
        List<String> todayTextResult = new ArrayList<>();
        List<Integer> arrangeList = new ArrayList<>();

        // A pair never loaded gives null, and an empty resource gives an empty list; both fire
        // NotFound.
        if (resourceList == null) {
            fireTextOnThisDayNotFoundEvent(context);
            return;
        }

        if (resourceList.isEmpty()) {
            fireTextOnThisDayNotFoundEvent(context);
            return;
        }

        // indexOf scans every field, not only the date column, so this is a quick reject. A date
        // string found only in another column passes here and is caught by the empty-candidates
        // check below.
        if (resourceList.indexOf(targetDate) == -1 && resourceList.indexOf(shortDate) == -1) {
            fireTextOnThisDayNotFoundEvent(context);
            return;
        }

        // candidate list extraction
        for (int i = 0; i < resourceList.size(); i += RESOURCE_HEAD_COUNT) {
            // Record starts are 0, 7, 14 and so on. Only the first field of each row is compared,
            // against either the full date or the month/day form, so a row keyed by month and day
            // matches in every year.
            String date = resourceList.get(i);
            if (date.equals(targetDate) || date.equals(shortDate)) {

                    // The whole matching row is copied, keeping the seven-field layout so the next
                    // loop can use the same offsets.
                    todayTextCandidates.add(resourceList.get(i));
                    todayTextCandidates.add(resourceList.get(i + 1));
                    todayTextCandidates.add(resourceList.get(i + 2));
                    todayTextCandidates.add(resourceList.get(i + 3));
                    todayTextCandidates.add(resourceList.get(i + 4));
                    todayTextCandidates.add(resourceList.get(i + 5));
                    todayTextCandidates.add(resourceList.get(i + 6));
            }
        }

        if (todayTextCandidates.isEmpty()) {
            fireTextOnThisDayNotFoundEvent(context);
            return;
        }

        // result list extraction
        int top = 0;
        // Starting from a top of 0, offset 4 of each record holds the integer being ranked. A
        // higher value clears the earlier picks and an equal one is appended. A row is therefore
        // kept only if its value is zero or more, and all-negative candidates leave the result
        // empty with no event fired. For values 2, 5 and 5, the first row is kept, then cleared by
        // the second, and the third is added, leaving 14 fields.
        for(int i = 4; i < todayTextCandidates.size(); i += RESOURCE_HEAD_COUNT) {
            // A field that is not a decimal integer throws NumberFormatException out of the
            // module.
            int value = Integer.parseInt(todayTextCandidates.get(i));
            if (value > top) {
                todayTextResult.clear();
                top = value;
            }
            if (value == top) {
                todayTextResult.add(todayTextCandidates.get(i-4));
                todayTextResult.add(todayTextCandidates.get(i-3));
                todayTextResult.add(todayTextCandidates.get(i-2));
                todayTextResult.add(todayTextCandidates.get(i-1));
                todayTextResult.add(todayTextCandidates.get(i));
                todayTextResult.add(todayTextCandidates.get(i+1));
                todayTextResult.add(todayTextCandidates.get(i+2));
            }
        }

        // Exactly one row means no choice is needed; offsets 1, 2, 3, 5 and 6 give the spoken
        // text, substitute text, display text, year and search text.
        if (todayTextResult.size() == 7) {
            String text = todayTextResult.get(1);
            String substituteText =  todayTextResult.get(2);
            String  displayText =  todayTextResult.get(3);
            String searchText =  todayTextResult.get(6);
            String syear =  todayTextResult.get(5);
            // The dialog item is fetched only when both the search text and the year are
            // non-empty; otherwise an empty string is sent.
            String exDialogItem = (!searchText.isEmpty() && !syear.isEmpty()) ? mOnThisDayService.getDialogItem(displayText, searchText, syear) : "";
            fireTextOnThisDaySpeechTextEvent(context, text, substituteText, displayText, exDialogItem);
        }else if(todayTextResult.size() > 7){
            //Select randomly from extract results
            for (int i = 0; i < todayTextResult.size(); i += RESOURCE_HEAD_COUNT){
                // Collects the start offset of each tied row, so 14 fields give 0 and 7; after
                // shuffling, the first entry picks a row, with equal chance for each.
                arrangeList.add(i);
            }
            Collections.shuffle(arrangeList);
            int index = arrangeList.get(0);
            String text = todayTextResult.get(index+1);
            String substituteText =  todayTextResult.get(index+2);
            String displayText =  todayTextResult.get(index+3);
            String searchText =  todayTextResult.get(index+6);
            String syear =  todayTextResult.get(index+5);
            String exDialogItem = (!searchText.isEmpty() && !syear.isEmpty()) ? mOnThisDayService.getDialogItem(displayText, searchText, syear) : "";
            fireTextOnThisDaySpeechTextEvent(context, text, substituteText, displayText, exDialogItem);
        }
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext context, String functionName, Map<String, Object> params)
            throws ModuleException {
        EgfwLog.d(CLASS_TAG, "executeFunction");

        String voiceNameParam = (String) params.get(KEY_VOICE_NAME);
        String categoryParam = (String) params.get(KEY_CATEGORY);
        Functions function = Functions.valueOf(functionName);
        switch (function) {
            case GetTextOnThisDay:
                // Both strings come from the same instant and the default locale, so the full-date
                // and month/day forms always describe the same day.
                Date now = new Date(System.currentTimeMillis());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
                getOnThisDayText(context, voiceNameParam, categoryParam, dateFormat.format(now), shortDateFormat.format(now));
                break;
            case LoadResource:
                // Voice name and category from the same params form the key, so loading again for
                // a pair replaces its earlier resource.
                String resourceKey = (String) params.get(KEY_RESOURCE_KEY);
                ResourceLocation resourceLocation = mResourceService.locate(resourceKey);
                InputStream inputStream = mLoadResourceService.getInputStream(resourceLocation);
                // A null stream is only logged; the pair keeps whatever resource it had, and the
                // function still returns COMPLETE.
                if (inputStream != null) {
                    List<String> keyParam = new ArrayList<>();
                    keyParam.add(voiceNameParam);
                    keyParam.add(categoryParam);
                    mOnThisDayResourceMap.put(keyParam, loadResource(inputStream));
                } else {
                    EgfwLog.e(CLASS_TAG, "Load Resource failed : inputStream is null");
                }
                break;
            default:
                throw new IllegalArgumentException("Should not reach here.");
        }
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void initializeModule(ModuleContext context) throws ModuleException {
        EgfwLog.d(CLASS_TAG, "initializeModule");
        mOnThisDayResourceMap = new HashMap<>();
        try {
            mResourceService = context.getPlatform().findService(ResourceProvider.class);
            mLoadResourceService = context.getPlatform().findService(LoadResourceService.class);
            mOnThisDayService = context.getPlatform().findService(OnThisDayService.class);
        } catch (PlatformException e) {
            // A PlatformException from any lookup is wrapped in ModuleException and ends
            // initialization at that lookup.
            throw new ModuleException(e);
        }
    }

    public List<String> loadResource(InputStream inputStream) {
        List<String> result = new ArrayList<>();
        try {
            // Decodes as UTF-8 whatever the platform default charset is.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            // skip the header line
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of -1 keeps trailing empty fields, so a row ending in tabs still yields
                // all its columns; for example a\t\t gives three fields.
                result.addAll(Arrays.asList(line.split("\t", -1)));
                // The check is on the running total, so a row whose field count is not a multiple
                // of seven throws IllegalArgumentException, which is not caught here and reaches
                // the caller.
                if (result.size() % RESOURCE_HEAD_COUNT != 0) {
                    throw new IllegalArgumentException("Resource list size is invalid value");
                }
            }
            reader.close();
        } catch (IOException e) {
            // On a read error the rows read so far are still returned, and LoadResource stores
            // them.
            EgfwLog.e(CLASS_TAG, "Load Resource failed : ", e);
        }
        return result;
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext context, String functionName, Map<String, Object> params) {
        EgfwLog.d(CLASS_TAG, "prepareFunction");
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(ModuleContext context) {
        EgfwLog.d(CLASS_TAG, "terminateModule");
    }

}
