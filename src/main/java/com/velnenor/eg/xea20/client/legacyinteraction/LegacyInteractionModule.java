package com.velnenor.eg.xea20.client.legacyinteraction;

import android.content.Context;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.eg.xea20.client.legacyinteraction.presentationanalyzer.WeatherPresentationAnalyzer;
import com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter.GenericPresentationFilter;
import com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter.MplayerPresentationFilter;
import com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter.NewsPresentationFilter;
import com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter.PresentationFilter;
import com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter.SchedulePresentationFilter;
import com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter.SpecificDaySchedulePresentationFilter;
import com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter.WeatherPresentationFilter;
import com.velnenor.eg.xea20.client.legacyinteraction.speak.ForegroundInteractionHandler;
import com.velnenor.eg.xea20.client.legacyinteraction.speak.SpeakTask;
import com.velnenor.eg.xea20.client.legacyinteraction.speak.SpotEventListenerImpl;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.InteractionResult;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.SummaryInfoSettings;

/**
 * Module that lets scenarios use the legacy agent interaction: it prepares a summary info item
 * (time, weather, calendar, news...) or the answer to a free-word sentence in the background,
 * checks the result with the presentation filter of its kind, keeps the useful result under an id
 * and later speaks it in the foreground, waiting until the agent reports the interaction ended.
 */
public class LegacyInteractionModule extends BaseModule {

    private static final Class CLASS_TAG = LegacyInteractionModule.class;

    static final String PARAMETER_INFO_TYPE = "InfoType";
    static final String PARAMETER_LAST_STARTUP_TIME_MILLIS = "LastStartupTimeMillis";
    static final String PARAMETER_FORCE_READ = "ForceRead";
    static final String PARAMETER_DEMO = "Demo";
    static final String PARAMETER_SENTENCE = "Sentence";
    static final String PARAMETER_PRESENTATION_TYPE = "PresentationType";
    static final String PARAMETER_FILTER_TYPE = "FilterType";
    static final String PARAMETER_PRESENTATION_ID = "PresentationId";
    static final String PARAMETER_IS_FINISHED = "IsFinished";
    static final String VALUE_TRUE = "TRUE";

    private final Context mContext;
    /** Prepared, useful results waiting to be spoken, keyed by the id given in the event. */
    private final Map<String, InteractionResult> mPreparedResults = new ConcurrentHashMap<>();
    private ForegroundInteractionHandler mForegroundInteractionHandler;
    private SpotEventListenerImpl mSpotEventListener;
    private EventRelay mEventRelay;

    /**
     * Kinds of presentation a free-word sentence is expected to give; each has its filter.
     */
    enum PresentationType {
        Generic,
        Mplayer,
        News,
        Weather,
        Schedule
    }

    enum FuncType {
        PrepareSummaryInfo,
        PrepareFreeWord,
        Speak,
        CancelSpeak,
        ClearPrepared
    }

    enum EventLegacyInteraction {
        Prepared("System.LegacyInteractionModule.Prepare.Prepared"),
        NotPrepared("System.LegacyInteractionModule.Prepare.NotPrepared"),
        SpeakFinished("System.LegacyInteractionModule.Speak.Finished");

        private final String mFullPath;

        EventLegacyInteraction(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * @param context the application context.
     */
    public LegacyInteractionModule(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected void initializeModule(ModuleContext mc) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "initializeModule");
        mForegroundInteractionHandler = new ForegroundInteractionHandler();
        mSpotEventListener = new SpotEventListenerImpl();
        mEventRelay = findMandatoryService(EventRelay.class);
        mEventRelay.registerListener(mSpotEventListener);
    }

    @Override
    protected void terminateModule(ModuleContext mc) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "terminateModule");
        mEventRelay.unregisterListener(mSpotEventListener);
        mPreparedResults.clear();
        mForegroundInteractionHandler.terminate();
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext ec,
            String functionName, Map<String, Object> args) {
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext ec,
            String functionName, Map<String, Object> args)
            throws ModuleException, InterruptedException {
        EgfwLog.i(CLASS_TAG, "executeFunction(functionName=%s)", functionName);
        FuncType function = FuncType.valueOf(functionName);
        switch (function) {
            case PrepareSummaryInfo:
                prepareSummaryInfo(ec, args);
                break;
            case PrepareFreeWord:
                prepareFreeWord(ec, args);
                break;
            case Speak:
                speak(ec, args);
                break;
            case CancelSpeak:
                mForegroundInteractionHandler.cancelRunningTask();
                break;
            case ClearPrepared:
                mPreparedResults.clear();
                break;
            default:
                throw new IllegalArgumentException("Should not reach here.");
        }
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private void prepareSummaryInfo(ExecutionContext ec, Map<String, Object> args)
            throws ModuleException, InterruptedException {
        SummaryInfoSettings.InfoType infoType = SummaryInfoSettings.InfoType.valueOf(
                getNonEmptyParameter(args, PARAMETER_INFO_TYPE));
        String lastStartup = (String) args.get(PARAMETER_LAST_STARTUP_TIME_MILLIS);
        long lastStartupTimeMillis = (lastStartup == null || lastStartup.isEmpty())
                ? 0L : Long.parseLong(lastStartup);
        boolean forceRead = equalsParameter(args, PARAMETER_FORCE_READ, VALUE_TRUE);
        boolean demo = equalsParameter(args, PARAMETER_DEMO, VALUE_TRUE);

        InteractionResult result = new PrepareSummaryInfoPresentationTask(lastStartupTimeMillis,
                forceRead, demo, infoType).call();
        InteractionResult filtered = createSummaryInfoFilter(infoType)
                .filter(getFilterType(args), result);

        Map<String, Object> params = new HashMap<>();
        if (infoType == SummaryInfoSettings.InfoType.WEATHER) {
            WeatherPresentationAnalyzer analyzer = new WeatherPresentationAnalyzer(mContext);
            params.putAll(filtered != null ? analyzer.analyze(filtered)
                    : analyzer.createUnsuccessfulResult());
        }
        firePrepared(ec, filtered, params);
    }

    private void prepareFreeWord(ExecutionContext ec, Map<String, Object> args)
            throws ModuleException, InterruptedException {
        String sentence = getNonEmptyParameter(args, PARAMETER_SENTENCE);
        String typeName = (String) args.get(PARAMETER_PRESENTATION_TYPE);
        PresentationType type = (typeName == null || typeName.isEmpty())
                ? PresentationType.Generic : PresentationType.valueOf(typeName);

        InteractionResult result = new PrepareFreeWordPresentationTask(sentence).call();
        InteractionResult filtered = createFreeWordFilter(type).filter(getFilterType(args), result);
        firePrepared(ec, filtered, new HashMap<String, Object>());
    }

    private void speak(ExecutionContext ec, Map<String, Object> args)
            throws ModuleException, InterruptedException {
        String id = getNonEmptyParameter(args, PARAMETER_PRESENTATION_ID);
        InteractionResult result = mPreparedResults.remove(id);
        if (result == null) {
            throw new ModuleException("no prepared presentation: id=" + id);
        }
        Boolean finished = mForegroundInteractionHandler.runForeground(
                new SpeakTask(result, mSpotEventListener));
        Map<String, Object> params = new HashMap<>();
        params.put(PARAMETER_PRESENTATION_ID, id);
        params.put(PARAMETER_IS_FINISHED, Boolean.toString(Boolean.TRUE.equals(finished)));
        fireFunctionEvent(ec, EventLegacyInteraction.SpeakFinished.getFullPath(), params);
    }

    /**
     * A result the filter kept is stored and announced with its id; a dropped one is announced as
     * not prepared.
     */
    private void firePrepared(ExecutionContext ec, InteractionResult result,
            Map<String, Object> params) throws ModuleException {
        if (result == null) {
            EgfwLog.d(CLASS_TAG, "presentation is not useful");
            fireFunctionEvent(ec, EventLegacyInteraction.NotPrepared.getFullPath(), params);
            return;
        }
        String id = UUID.randomUUID().toString();
        mPreparedResults.put(id, result);
        params.put(PARAMETER_PRESENTATION_ID, id);
        fireFunctionEvent(ec, EventLegacyInteraction.Prepared.getFullPath(), params);
    }

    private static PresentationFilter.FilterType getFilterType(Map<String, Object> args) {
        String name = (String) args.get(PARAMETER_FILTER_TYPE);
        if (name == null || name.isEmpty()) {
            return PresentationFilter.FilterType.IgnoreUnusefulPresentation;
        }
        return PresentationFilter.FilterType.valueOf(name);
    }

    private static PresentationFilter createSummaryInfoFilter(SummaryInfoSettings.InfoType type) {
        switch (type) {
            case WEATHER:
                return new WeatherPresentationFilter();
            case CALENDAR_EVENT:
                // Only the events of today are read out.
                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                Calendar end = (Calendar) start.clone();
                end.add(Calendar.DATE, 1);
                return new SchedulePresentationFilter(start.getTimeInMillis(),
                        end.getTimeInMillis());
            case GREETING_NEWS:
                return new NewsPresentationFilter();
            default:
                return new GenericPresentationFilter();
        }
    }

    private static PresentationFilter createFreeWordFilter(PresentationType type) {
        switch (type) {
            case Mplayer:
                return new MplayerPresentationFilter();
            case News:
                return new NewsPresentationFilter();
            case Weather:
                return new WeatherPresentationFilter();
            case Schedule:
                return new SpecificDaySchedulePresentationFilter();
            default:
                return new GenericPresentationFilter();
        }
    }
}
