/*
 * Turns sentences into NLU results and publishes them as module events. Rules are added, removed
 * or cleared on an NluUnderstander through dispatched functions, singly or read from a rule
 * resource. Sentences come from the AnalyzeSentence function or from the natural-language registry
 * listener, which hands them to the module thread; each non-null result is stored in a
 * SentenceCache under its NluId and broadcast, and a null one is broadcast as unhandled. GetSlot
 * and GetTime read a stored result back by id and answer with a unicast event. Functions are
 * refused until initializeModule has set the understander and cache, and terminateModule clears
 * them.
 */
package com.velnenor.agent.asset.common.nlu;

import com.google.common.base.Optional;
import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.asset.common.nlu.analysis.AnalysisReporter;
import com.velnenor.agent.asset.common.nlu.reader.RuleFileReader;
import com.velnenor.agent.asset.common.nlu.result.CandidateResult;
import com.velnenor.agent.asset.common.nlu.result.Frame;
import com.velnenor.agent.asset.common.nlu.result.ExternalFrame;
import com.velnenor.agent.asset.common.nlu.result.NluGroup;
import com.velnenor.agent.asset.common.nlu.result.NluId;
import com.velnenor.agent.asset.common.nlu.result.NluPriority;
import com.velnenor.agent.asset.common.nlu.result.NluResult;
import com.velnenor.agent.asset.common.nlu.result.NluRule;
import com.velnenor.agent.asset.common.nlu.result.RegularExpression;
import com.velnenor.agent.asset.common.nlu.result.RuleId;
import com.velnenor.agent.asset.common.nlu.result.SemanticFrame;
import com.velnenor.agent.asset.common.nlu.result.Slot;
import com.velnenor.agent.asset.common.nlu.interaction.handling.ExternalInteractionHandling;
import com.velnenor.agent.asset.common.nlu.interaction.time.NluTimeCandidate;
import com.velnenor.agent.asset.common.nlu.registry.NaturalLanguageRegistry;
import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;
import com.velnenor.agent.asset.common.resource.provider.ResourceProvider;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NluModule extends AbstractCancelableModule {
    /**
     * NLUがマッチする条件を登録する機能名
     */
    public static final String FUNCTION_REGISTER_NLU_RULE = "RegisterNluRule";
    /**
     * NLUがマッチする条件を辞書から読み込み登録する機能名
     */
    public static final String FUNCTION_REGISTER_NLU_RULE_FROM_RESOURCE = "RegisterNluRuleFromResource";
    /**
     * NLUがマッチする条件を削除する機能名
     */
    public static final String FUNCTION_UNREGISTER_NLU_RULE = "UnregisterNluRule";
    /**
     * NLUグループを削除する機能名
     */
    public static final String FUNCTION_UNREGISTER_NLU_GROUP = "UnregisterNluGroup";
    /**
     * 登録済みのNLUがマッチする文字列を全て削除する機能名
     */
    public static final String FUNCTION_CLEAR_ALL_NLU_RULES = "ClearAllNluRules";
    /**
     * 渡された文字列を解析する機能名
     */
    public static final String FUNCTION_ANALYZE_SENTENCE = "AnalyzeSentence";
    /**
     * NLU分析結果のスロットを取得する機能名
     */
    public static final String FUNCTION_GET_SLOT = "GetSlot";
    /**
     * NLU分析結果の時間情報を取得する機能名
     */
    public static final String FUNCTION_GET_TIME = "GetTime";

    /**
     * 分析した文字列のID
     */
    public static final String PARAMETER_SENTENCE_ID = "sentenceId";
    /**
     * 分析対象の文字列
     */
    public static final String PARAMETER_SENTENCE = "sentence";
    /**
     * keyの値
     */
    public static final String PARAMETER_NLU_RULE_KEY = "key";
    /**
     * NLUグループ名の名称
     */
    public static final String PARAMETER_NLU_GROUP = "nluGroup";
    /**
     * 正規表現
     */
    public static final String PARAMETER_REGULAR_EXPRESSION = "regularExpression";
    /**
     * NLU結果のID
     */
    public static final String PARAMETER_NLU_ID = "nluId";
    /**
     * 正規表現パターンの優先順位
     */
    public static final String PARAMETER_NLU_PRIORITY_KEY = "priority";
    /**
     * NLUスロット名
     */
    public static final String PARAMETER_NLU_SLOT = "slotName";
    /**
     * NLUスロット
     */
    public static final String PARAMETER_NLU_SLOTS = "slots";
    /**
     * NLU時刻タイムゾーン
     */
    public static final String PARAMETER_NLU_TIME_ZONE = "nluTimeZone";
    /**
     * 分析した文字列の読み
     */
    public static final String PARAMETER_PRONUNCIATION = "pronunciation";
    /**
     * スロットの語句
     */
    public static final String PARAMETER_PHRASE = "phrase";
    /**
     * NLUに登録された読み上げ文字列
     */
    public static final String PARAMETER_READ_OUT = "readOut";
    /**
     * NLUの分析結果から作り出された意味
     */
    public static final String PARAMETER_SEMANTIC_FRAME = "semanticFrame";
    /**
     * NLU分析結果に時刻情報があるか
     */
    public static final String PARAMETER_HAS_TIME = "hasTime";
    /**
     * 時刻情報の開始時刻
     */
    public static final String PARAMETER_BEGIN_TIME = "beginTime";
    /**
     * 時刻情報の終了時刻
     */
    public static final String PARAMETER_END_TIME = "endTime";
    /**
     * 時刻情報の現在時刻
     */
    public static final String PARAMETER_CURRENT_TIME = "currentTime";
    /**
     * 外部連携のシステムIDのパラメータ名
     */
    public static final String PARAMETER_EXTERNAL_INTERACTION_SYSTEM_ID = "externalInteractionSystemId";
    /**
     * NLUの登録ルールファイルのリソース名
     */
    public static final String PARAMETER_NLU_RULE_RESOURCE = "nluRuleResource";
    /**
     * NLU分析結果のスロット名の区切り記号
     */
    public static final String SLOT_NAME_SEPARATOR = ",";
    /**
     * NLU有効フラグ（文字列）
     */
    public static final String VALUE_TRUE = "TRUE";
    /**
     * NLU有効でないフラグ（文字列）
     */
    public static final String VALUE_FALSE = "FALSE";
    /**
     * 不正な値
     */
    public static final String INVALID_VALUE = "-";
    /**
     * NLU分析結果発行イベントID
     */
    static final String EVENT_NLU_FRAME_DETECTED =
            "System.NluModule.NLU_FRAME.DETECTED";
    /**
     * NLU処理済み文字列発行イベントID
     */
    static final String EVENT_NLU_INFORMATION_UNHANDLED =
            "System.NluModule.NLU_INFORMATION.UNHANDLED";
    /**
     * NLUルール結果発行イベントID
     */
    static final String EVENT_NLU_RULE_DETECTED =
            "System.NluModule.NLU_RULE.DETECTED";
    /**
     * NLUスロット発行イベントID
     */
    static final String EVENT_NLU_SLOT_DETECTED =
            "System.NluModule.NLU_SLOT.DETECTED";
    /**
     * NLU時刻情報発行イベントID
     */
    static final String EVENT_NLU_TIME_DETECTED =
            "System.NluModule.NLU_TIME.DETECTED";
    /**
     * NLUスロット未発行イベントID
     */
    static final String EVENT_NLU_SLOT_UNDETECTED =
            "System.NluModule.NLU_SLOT.UNDETECTED";
    /**
     * NLU時刻情報未発行イベントID
     */
    static final String EVENT_NLU_TIME_UNDETECTED =
            "System.NluModule.NLU_TIME.UNDETECTED";
    /**
     * NLU外部連携結果発行イベントID
     */
    static final String EVENT_NLU_EXTERNAL_DETECTED =
            "System.NluModule.NLU_EXTERNAL.DETECTED";
    /**
     * ロガー
     */
    private static final org.slf4j.Logger sLogger = org.slf4j.LoggerFactory.getLogger(NluModule.class);
    /**
     * 自然言語の音声認識管理インタフェース
     */
    private NaturalLanguageRegistry mNaturalLanguageService;
    /**
     * リソース管理サービス
     */
    private ResourceProvider mResourceService;
    /**
     * 自然言語認識登録サービス通知リスナー
     */
    private NaturalLanguageListenerImpl mMyNaturalLanguageListener;
    /**
     * 自然言語認識結果の記憶
     */
    private SentenceCache mNluMemory;
    /**
     * 自然言語のルールファイルの読み込み
     */
    private RuleFileReader mRuleResources;
    /**
     * 自然言語の解析クラス
     */
    private NluUnderstander mNaturalLanguageUnderstanding;
    /**
     * NLU分析結果の統計処理
     */
    private AnalysisReporter mAnalysisLoggerHelper;

    public NluModule() {
        super(ExecutorType.CACHED);
    }

    /**
     * Handles AnalyzeSentence: the id goes through the non-empty parameter getter and the sentence
     * only through the non-null one, so the two checks differ.
     */
    private void analyzeSentence(Map<String, Object> parameters, NluUnderstander naturalLanguageUnderstanding, SentenceCache nluMemory) throws ModuleException {
        String sentenceId = getNonEmptyParameter(parameters, PARAMETER_SENTENCE_ID);
        String sentence = getNonNullParameter(parameters, PARAMETER_SENTENCE);

        // Only a non-null result is cached, so a later GetSlot or GetTime by this NluId finds
        // nothing when analysis returned null.
        NluResult nluResult = naturalLanguageUnderstanding.understand3(new Sentence(sentence, sentenceId));
        if (nluResult != null) {
            nluMemory.store(nluResult);
        }

        // A null result is still passed on so that fireNluResult broadcasts the unhandled event.
        // This path has no reading, so pronunciation is sent as an empty string, and the EMPTY
        // handling value takes the place of one from the registry.
        fireNluResult(nluResult, sentence, "", sentenceId, ExternalInteractionHandling.EMPTY);
    }

    /**
     * Dispatches a function id to its handler using the understander and cache passed in, which
     * the overriding executeFunction reads from the fields after checkExecutable. Every known id
     * ends with COMPLETE; an unknown id throws before any handler runs.
     */
    private FunctionResult executeFunction(
            ExecutionContext context,
            String functionId,
            Map<String, Object> parameters,
            NluUnderstander naturalLanguageUnderstanding,
            SentenceCache nluMemory) throws ModuleException {

        switch (functionId) {
            case FUNCTION_REGISTER_NLU_RULE:
                registerNluRule(parameters, naturalLanguageUnderstanding);
                break;
            case FUNCTION_REGISTER_NLU_RULE_FROM_RESOURCE:
                readRuleFromResource(parameters, naturalLanguageUnderstanding);
                break;
            case FUNCTION_UNREGISTER_NLU_RULE:
                unregisterNluRule(parameters, naturalLanguageUnderstanding);
                break;
            case FUNCTION_UNREGISTER_NLU_GROUP:
                unregisterNluGroup(parameters, naturalLanguageUnderstanding);
                break;
            case FUNCTION_CLEAR_ALL_NLU_RULES:
                // Needs no parameters; it acts on the understander directly.
                naturalLanguageUnderstanding.clear();
                break;
            case FUNCTION_ANALYZE_SENTENCE:
                analyzeSentence(parameters, naturalLanguageUnderstanding, nluMemory);
                break;
            case FUNCTION_GET_SLOT:
                getSlot(context, parameters, nluMemory);
                break;
            case FUNCTION_GET_TIME:
                getTime(context, parameters, nluMemory);
                break;
            default:
                throw new ModuleException("unknown function name =" + functionId);
        }
        return FunctionResult.COMPLETE;
    }

    /**
     * Looks up the cached result for nluId and unicasts SLOT.DETECTED with the slot's phrase, or
     * SLOT.UNDETECTED. When no result is cached, sentenceId and nluGroup are set to "-", which is
     * how a receiver can tell an unknown id from a known result that lacks the slot.
     */
    private void getSlot(ExecutionContext context, Map<String, Object> parameters, SentenceCache nluMemory) throws ModuleException {
        String nluId = getNonEmptyParameter(parameters, PARAMETER_NLU_ID);
        String slotName = getNonEmptyParameter(parameters, PARAMETER_NLU_SLOT);

        Optional<NluResult> nluResult = nluMemory.lookup(NluId.of(nluId));

        Map<String, Object> emitParameters = new HashMap<>();
        emitParameters.put(PARAMETER_NLU_ID, nluId);
        emitParameters.put(PARAMETER_NLU_SLOT, slotName);

        Slot foundSlot = null;
        if (nluResult.isPresent()) {
            emitParameters.put(PARAMETER_SENTENCE_ID, nluResult.get().getSentence().getSentenceId());
            emitParameters.put(PARAMETER_NLU_GROUP, nluResult.get().getSemantics().getFrame().getNluGroup().getValue());

            // The first slot with an exactly equal name wins and the loop stops, so later slots
            // with the same name are never returned.
            for (Slot slot : nluResult.get().getSemantics().getSlots()) {
                if (slot.getSlotName().equals(slotName)) {
                    sLogger.trace("getSlot() : Found slot. nluId={}, foundSlot={}",
                            nluId,
                            slot);
                    foundSlot = slot;
                    break;
                }
            }
        } else {
            emitParameters.put(PARAMETER_SENTENCE_ID, INVALID_VALUE);
            emitParameters.put(PARAMETER_NLU_GROUP, INVALID_VALUE);

            sLogger.warn("getSlot() : Not found  NluResult. nluId={}, slotName={}",
                    nluId,
                    slotName);
        }

        String eventId;
        // The phrase parameter is present only in the detected event; the undetected one carries
        // only the id, slot name, sentence id and group.
        if (foundSlot != null) {
            emitParameters.put(PARAMETER_PHRASE, foundSlot.getPhrase());
            eventId = EVENT_NLU_SLOT_DETECTED;
        } else {
            eventId = EVENT_NLU_SLOT_UNDETECTED;
        }

        fireUnicastEvent(context, eventId, emitParameters);
        // The analysis report gets the same map that was sent with the event, after the event has
        // fired.
        mAnalysisLoggerHelper.reportAction(FUNCTION_GET_SLOT, emitParameters);
    }

    /**
     * Same lookup as getSlot, but it reports the time of a cached result. With two time
     * candidates, only the one at index 0 is sent.
     */
    private void getTime(ExecutionContext context, Map<String, Object> parameters, SentenceCache nluMemory) throws ModuleException {
        String nluId = getNonEmptyParameter(parameters, PARAMETER_NLU_ID);

        Optional<NluResult> nluResult = nluMemory.lookup(NluId.of(nluId));

        Map<String, Object> emitParameters = new HashMap<>();
        emitParameters.put(PARAMETER_NLU_ID, nluId);

        NluTimeCandidate foundTime = null;
        if (nluResult.isPresent()) {
            emitParameters.put(PARAMETER_SENTENCE_ID, nluResult.get().getSentence().getSentenceId());
            emitParameters.put(PARAMETER_NLU_GROUP, nluResult.get().getSemantics().getFrame().getNluGroup().getValue());

            List<NluTimeCandidate> timeCandidateList = nluResult.get().getSemantics().getTimes();
            // An empty candidate list leaves foundTime null, so a result without times yields
            // TIME.UNDETECTED even though its sentence id and group are filled in.
            if (timeCandidateList.isEmpty() == false) {
                foundTime = timeCandidateList.get(0);
            }
        } else {
            emitParameters.put(PARAMETER_SENTENCE_ID, INVALID_VALUE);
            emitParameters.put(PARAMETER_NLU_GROUP, INVALID_VALUE);

            sLogger.warn("getTime() : Not found  NluResult. nluId={}",
                    nluId);
        }

        String eventId;
        if (foundTime != null) {
            // Zone, begin, end and current time are put together, and only when a candidate
            // exists; the undetected event carries none of them.
            emitParameters.put(PARAMETER_NLU_TIME_ZONE, foundTime.getTimeZone().getTimeZone());
            emitParameters.put(PARAMETER_BEGIN_TIME, foundTime.getBegin().getNluTime());
            emitParameters.put(PARAMETER_END_TIME, foundTime.getEnd().getNluTime());
            emitParameters.put(PARAMETER_CURRENT_TIME, foundTime.getCurrent().getNluTime());
            eventId = EVENT_NLU_TIME_DETECTED;
        } else {
            eventId = EVENT_NLU_TIME_UNDETECTED;
        }

        fireUnicastEvent(context, eventId, emitParameters);
        mAnalysisLoggerHelper.reportAction(FUNCTION_GET_TIME, emitParameters);
    }

    /**
     * Runs on the module thread, posted there by NaturalLanguageListenerImpl. Unlike
     * analyzeSentence it uses understand2 with the registry's candidate list and external
     * handling, and it forwards the sentence's own pronunciation.
     */
    private void onNewSentence(Sentence sentence, List<CandidateResult> semanticsList, ExternalInteractionHandling handling) {
        sLogger.trace("onNewSentence() : sentence={}, semanticsList={}",
                sentence,
                semanticsList);

        // Callbacks that reach the module thread while isInitialized() is false are dropped
        // without analysis.
        if (!isInitialized()) {
            return;
        }

        NluResult nluResult = mNaturalLanguageUnderstanding.understand2(sentence, semanticsList, handling);

        if (nluResult != null) {
            mNluMemory.store(nluResult);
        }

        // There is no caller to rethrow to from this callback, so a ModuleException from firing is
        // logged and the sentence is dropped.
        try {
            fireNluResult(nluResult, sentence.getSentence(), sentence.getPronunciation(), sentence.getSentenceId(), handling);
        } catch (ModuleException e) {
            sLogger.error("Could not fire nlu result. sentence={}, e={}", sentence, e);
        }
    }

    /**
     * Reads a rule file named by nluRuleResource. An unknown resource throws a ModuleException
     * before any stream is opened. Each rule the reader finds is added to the understander passed
     * in, through RuleListenerImpl.
     */
    private void readRuleFromResource(Map<String, Object> parameters, NluUnderstander naturalLanguageSemangize) throws ModuleException {
        String ruleFilePath = getNonEmptyParameter(parameters, PARAMETER_NLU_RULE_RESOURCE);

        ResourceLocation location = mResourceService.locate(ruleFilePath);
        if (location == null) {
            sLogger.error("rule resource not found. PARAMETER_NLU_RULE_RESOURCE={}", ruleFilePath);
            throw new ModuleException("rule resource not found");
        }

        // try-with-resources closes the stream whether reading succeeds or fails. An IOException
        // is wrapped in a ModuleException, and rules added before the failure stay registered.
        try (InputStream stream = mResourceService.openStream(location)) {
            mRuleResources.readRules(stream, new RuleListenerImpl(naturalLanguageSemangize));
        } catch (IOException e) {
            sLogger.error("readRuleFromResource() : rule file read error", e);
            throw new ModuleException("rule file read error", e);
        }
    }

    /**
     * readOut is optional and passed through as read, possibly null, while group, key and regular
     * expression must be given. A priority of 5 becomes NluPriority.of(5); without a priority
     * parameter the rule gets NluPriorities.priorityLow.
     */
    private void registerNluRule(Map<String, Object> parameters, NluUnderstander natualLanguageSemangize) {
        String readout = (String) parameters.get(PARAMETER_READ_OUT);
        String nluGroup = getNonEmptyParameter(parameters, PARAMETER_NLU_GROUP);
        String key = getNonEmptyParameter(parameters, PARAMETER_NLU_RULE_KEY);
        String regex = getNonEmptyParameter(parameters, PARAMETER_REGULAR_EXPRESSION);
        NluPriority priority;
        Integer priorityImp = getIntegerParameter(parameters, PARAMETER_NLU_PRIORITY_KEY);
        if (priorityImp != null) {
            priority = NluPriority.of(priorityImp);
        } else {
            priority = NluPriorities.priorityLow;
        }

        natualLanguageSemangize.addRule(
                RuleId.of(key),
                NluGroup.of(nluGroup),
                RegularExpression.of(regex),
                priority,
                readout);
    }

    private void unregisterNluGroup(Map<String, Object> parameters, NluUnderstander naturalLanguageSemangize) {
        // Removes the rules of the named group in one call, keyed only by nluGroup.
        naturalLanguageSemangize.unregister(NluGroup.of(getNonEmptyParameter(parameters, PARAMETER_NLU_GROUP)));
    }

    private void unregisterNluRule(Map<String, Object> parameters, NluUnderstander naturalLanguageSemangize) {
        // Removes a single rule by the same key it was registered with in registerNluRule.
        naturalLanguageSemangize.removeRule(RuleId.of(getNonEmptyParameter(parameters, PARAMETER_NLU_RULE_KEY)));
    }

    /**
     * Throws IllegalStateException through Preconditions when the understander or cache is null,
     * that is before initializeModule or after terminateModule.
     */
    protected void checkExecutable() {
        com.google.common.base.Preconditions.checkState(mNaturalLanguageUnderstanding != null, "must initialized");
        com.google.common.base.Preconditions.checkState(mNluMemory != null, "must initialized");
    }

    @Override
    protected FunctionResult executeFunction(
            ExecutionContext context,
            String functionId,
            Map<String, Object> parameters) throws ModuleException {

        // The check runs before the fields are read and passed down, so the handlers never see a
        // null understander or cache.
        checkExecutable();

        return executeFunction(
                context,
                functionId,
                parameters,
                mNaturalLanguageUnderstanding,
                mNluMemory);
    }

    /**
     * Builds one parameter map and broadcasts it. A non-null result adds its id, group, readout
     * and slot information, and its event depends on the frame type; a null result fires
     * INFORMATION.UNHANDLED instead. Either way the map is then reported to the analysis helper,
     * with the result's slots or an empty list.
     */
    protected void fireNluResult(
            NluResult nluResult,
            String sentence,
            String pronunciation,
            String sentenceId,
            ExternalInteractionHandling externalInteractionHandling
    ) throws ModuleException {
        Map<String, Object> returnParameters = new HashMap<>();
        returnParameters.put(PARAMETER_SENTENCE_ID, sentenceId);
        returnParameters.put(PARAMETER_SENTENCE, sentence);
        returnParameters.put(PARAMETER_PRONUNCIATION, pronunciation);
        List<Slot> slotList = new ArrayList<>();

        if (nluResult != null) {
            returnParameters.put(PARAMETER_NLU_ID, nluResult.getNluId().getValue());
            returnParameters.put(PARAMETER_NLU_GROUP, nluResult.getSemantics().getFrame().getNluGroup().getValue());
            Optional<String> foundReadout = nluResult.getSemantics().getFrame().getReadOut();
            // A missing readout is sent as an empty string, so the readOut key is always present
            // for a non-null result.
            returnParameters.put(PARAMETER_READ_OUT, foundReadout.isPresent() ? foundReadout.get() : "");

            String receiverScopeEventId;
            Frame frame = nluResult.getSemantics().getFrame();
            // The frame's class picks both the extra parameter and the event id: a rule adds its
            // key, a semantic frame its semantic-frame value, and an external frame the system id.
            // Any other class throws before anything is broadcast or reported.
            if (frame instanceof NluRule) {
                NluRule rule = (NluRule) frame;
                returnParameters.put(PARAMETER_NLU_RULE_KEY, rule.getRuleKey().getKey());
                receiverScopeEventId = EVENT_NLU_RULE_DETECTED;
            } else if (frame instanceof SemanticFrame) {
                SemanticFrame semanticFrame = (SemanticFrame) frame;
                returnParameters.put(PARAMETER_SEMANTIC_FRAME, semanticFrame.getSemanticFrame());
                receiverScopeEventId = EVENT_NLU_FRAME_DETECTED;
            } else if (frame instanceof ExternalFrame) {
                returnParameters.put(PARAMETER_EXTERNAL_INTERACTION_SYSTEM_ID, ((ExternalFrame) frame).getExternalHandling().getSystemId());
                receiverScopeEventId = EVENT_NLU_EXTERNAL_DETECTED;
            } else {
                throw new ModuleException("Unknown frame class. " + frame.getClass().getName());
            }

            slotList = nluResult.getSemantics().getSlots();
            // Slot names are joined with "," and no trailing separator: slots "place" and "date"
            // give "place,date", and no slots give "".
            StringBuilder slotNames = new StringBuilder();
            for (Slot slot : slotList) {
                if (slotNames.length() > 0) {
                    slotNames.append(SLOT_NAME_SEPARATOR);
                }
                slotNames.append(slot.getSlotName());
            }
            returnParameters.put(PARAMETER_NLU_SLOTS, slotNames.toString());

            // hasTime is the string "TRUE" or "FALSE", not a boolean, and reflects only whether
            // the time list is non-empty.
            String hasTime = nluResult.getSemantics().getTimes().isEmpty() ? VALUE_FALSE : VALUE_TRUE;
            returnParameters.put(PARAMETER_HAS_TIME, hasTime);

            fireBroadcastEvent(receiverScopeEventId, returnParameters);
        } else {
            // The id is built from the sentence id with index 0, so the event still carries an
            // NluId even though nothing was cached under it.
            returnParameters.put(PARAMETER_NLU_ID, NluId.ofWithIndex(sentenceId, 0).getValue());
            returnParameters.put(PARAMETER_NLU_GROUP, INVALID_VALUE);
            // The external system id key is always set here: to the handling's system id when it
            // was handled externally, otherwise to "".
            returnParameters.put(PARAMETER_EXTERNAL_INTERACTION_SYSTEM_ID,
                    externalInteractionHandling.isHandledExternalSystem() ? externalInteractionHandling.getSystemId() : "");

            fireBroadcastEvent(EVENT_NLU_INFORMATION_UNHANDLED, returnParameters);
        }

        mAnalysisLoggerHelper.reportAction(FUNCTION_ANALYZE_SENTENCE, returnParameters, slotList);
    }

    @Override
    protected void initializeModule(ModuleContext context) throws ModuleException {
        // Fresh cache, reader and understander per initialization, so rules and cached results
        // from a previous run do not carry over.
        mNluMemory = new SentenceCache();
        mRuleResources = new RuleFileReader();
        mNaturalLanguageUnderstanding = new NluUnderstander();

        mNaturalLanguageService = findMandatoryService(NaturalLanguageRegistry.class);
        mResourceService = findMandatoryService(ResourceProvider.class);

        mMyNaturalLanguageListener = new NaturalLanguageListenerImpl();
        // The listener is registered only after the understander and cache exist, since its
        // callbacks go straight to them on the module thread.
        mNaturalLanguageService.registerNaturalLanguageListener(mMyNaturalLanguageListener);

        mAnalysisLoggerHelper = new AnalysisReporter();
    }

    @Override
    protected FunctionResult prepareFunction(
            ExecutionContext context,
            String functionId,
            Map<String, Object> parameters) {

        // Only checks state; every function does its work in executeFunction.
        checkExecutable();
        return FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(ModuleContext context) {
        // With these nulled, checkExecutable rejects any later function call.
        mNluMemory = null;
        mRuleResources = null;
        mNaturalLanguageUnderstanding = null;

        // Unregisters the very instance registered in initializeModule, so this must happen before
        // mMyNaturalLanguageListener is cleared.
        mNaturalLanguageService.unregisterNaturalLanguageListener(mMyNaturalLanguageListener);
        mNaturalLanguageService = null;
        mResourceService = null;
        mMyNaturalLanguageListener = null;

        mAnalysisLoggerHelper = null;
    }

    /**
     * Inner, non-static listener: it needs the enclosing module to post work to its thread and to
     * reach its fields.
     */
    private final class NaturalLanguageListenerImpl implements NaturalLanguageRegistry.NaturalLanguageListener {
        NaturalLanguageListenerImpl() {
        }

        @Override
        public void onNewSentence(Sentence sentence, List<CandidateResult> semanticsList, ExternalInteractionHandling handling) {
            // 認識結果の処理はモジュールのスレッドで行う
            runOnModuleThread(() -> NluModule.this.onNewSentence(sentence, semanticsList, handling));
        }
    }

    /**
     * Static adapter that feeds each rule from RuleFileReader into addRule, the same way
     * registerNluRule does. It keeps the understander given when reading started rather than
     * reading the module field.
     */
    private static final class RuleListenerImpl implements RuleFileReader.RuleConsumer {
        private final NluUnderstander mNaturalLanguageUnderstanding;

        private RuleListenerImpl(NluUnderstander naturalLanguageSemangize) {
            mNaturalLanguageUnderstanding = naturalLanguageSemangize;
        }

        @Override
        public void accept(String key, String nluGroup, String regex, NluPriority priority, String readout) {
            mNaturalLanguageUnderstanding.addRule(RuleId.of(key),
                    NluGroup.of(nluGroup),
                    RegularExpression.of(regex),
                    priority,
                    readout);
        }
    }
}
