package com.draratro.csx.sagent.util.common;

/**
 * Available trace points.
 * Specify trace points used when recording log.
 */
public enum TracePoint implements TraceMarker {

    /**
     * Constants without an argument are visible, meaning hidden is false. The names themselves are
     * written into the log through toString, so renaming a constant changes log output.
     */
    C_cancel,
    C_SAgentClientActivity_start, C_TimeLineView_addTimeLineItemView,
    C_SAgentClientViewModel_onRecognizerReadyForSpeech, C_SAgentClientViewModel_start,
    C_startDispatching, C_RecipeManagerInvoker_startDispatching,
    C_RecipeManagerInvoker_afterDispatching, C_GoogleSpeechRecognizerExEngine_start_recognizer,
    C_MyRecognitionListener_onBeginningOfSpeech, C_MyRecognitionListener_onEndOfSpeech,
    C_MyRecognitionListener_onError, C_MyRecognitionListener_onReadyForSpeech,
    C_MyRecognitionListener_onResults, C_MyRecognitionListener_startRecognize,
    C_GoogleSpeechRecognizerExEngine_onReadyForSpeech,

    // ClientManagerService
    C_ClientManagerService_onResult, C_ClientManagerService_OnRecognitionListener_onBeginningOfSpeech,
    C_ClientManagerService_OnRecognitionListener_onEndOfSpeech,
    C_ClientManagerService_OnRecognitionListener_onError,
    C_ClientManagerService_OnRecognitionListener_onPreRecognition,
    C_ClientManagerService_OnRecognitionListener_onReadyForSpeech,
    C_ClientManagerService_OnRecognitionListener_onResult,
    C_ClientManagerService_startDispatchingFromControlCommand,
    C_ClientManagerService_startDispatchingFromPresentation,
    C_ClientManagerService_startDispatchingFromSentences,
    C_ClientManagerService_startDispatchingFromEvent,
    C_ClientManagerService_startDispatchingFromUiDoc,
    C_ClientManagerService_startRecognition,

    // RecipeManagerInvoker
    C_RecipeManagerInvoker_startDispatching_before_run,
    C_RecipeManagerInvoker_startDispatching_interrupted_run,
    C_RecipeManagerInvoker_startDispatching_after_run,
    C_RecipeManagerInvoker_putFeedback_before_upload,
    C_RecipeManagerInvoker_putFeedback_after_upload,
    C_RecipeManagerInvoker_getExtraResource_before_get,
    C_RecipeManagerInvoker_getExtraResource_after_get,
    C_RecipeManagerInvoker_getRecipeServiceInfo_before_get,
    C_RecipeManagerInvoker_getRecipeServiceInfo_after_get,

    // LocalClientLoggingService
    C_LocalClientLoggingService_loggingInternal_before_logging,
    C_LocalClientLoggingService_loggingInternal_after_logging,

    // AccuWeatherService
    C_AccuWeatherService_getAccuWeatherLocationInfo_before_readUrl,
    C_AccuWeatherService_getAccuWeatherLocationInfo_after_readUrl,
    C_AccuWeatherService_getAccuWeatherDailyForecastsInfo_before_readUrl,
    C_AccuWeatherService_getAccuWeatherDailyForecastsInfo_after_readUrl,

    /**
     * clone error
     */
    C_CLONE_ERROR,

    /**
     * Service Attach Start.
     */
    C_SERVICE_ATTACH_START,
    /**
     * Service Attach End.
     */
    C_SERVICE_ATTACH_END,

    /**
     * Service Initialization Start.
     */
    C_SERVICE_INIT_START,
    /**
     * Service Initialization End.
     */
    C_SERVICE_INIT_END,

    /**
     * User Speech Start.
     */
    C_USER_SPEECH_START,
    /**
     * User Speech end.
     */
    C_USER_SPEECH_END,

    /**
     * Speech Recognizing Start.
     */
    C_SPEECH_RECOGNIZE_START,
    /**
     * Speech Recognizing End.
     */
    C_SPEECH_RECOGNIZE_END,

    /**
     * Http request start.
     */
    C_HTTP_START(true),
    /**
     * Http request end.
     */
    C_HTTP_END(true),

    /**
     * Reverse Invocation Start.
     */
    C_REVERSE_INVOKE_START,
    /**
     * Reverse Invocation Invoked.
     */
    C_REVERSE_INVOKE_INVOKED,
    /**
     * Reverse Invocation Set Container.
     */
    C_REVERSE_INVOKE_SET_CONTAINER,
    /**
     * Reverse Invocation Push NodeStack.
     */
    C_REVERSE_INVOKE_PUSH_NODESTACK,
    /**
     * Reverse Invocation End.
     */
    C_REVERSE_INVOKE_END,

    /**
     * Presentation Start.
     */
    C_PRESENTATION_START,
    /**
     * Presentation End.
     */
    C_PRESENTATION_END,

    /**
     * Recipe send start.
     */
    C_RECIPE_SEND_START,
    /**
     * Recipe send end.
     */
    C_RECIPE_SEND_END,

    /**
     * Response to object Start.
     */
    C_RESPONSE_TO_OBJECT_START,
    /**
     * Response to object End.
     */
    C_RESPONSE_TO_OBJECT_END,

    /**
     * Get response value Start.
     */
    C_GET_RESPONSE_VALUE_START,
    /**
     * Get response value End.
     */
    C_GET_RESPONSE_VALUE_END,

    /**
     * Speech Start.
     */
    C_SYSTEM_SPEECH_START,
    /**
     * Speech End.
     */
    C_SYSTEM_SPEECH_END,

    /**
     * Client update info Start.
     */
    C_CLIENT_UPDATE_INFO_START,
    /**
     * Client update info End.
     */
    C_CLIENT_UPDATE_INFO_END,

    /**
     * Service notice Start.
     */
    C_SERVICE_NOTICE_START,
    /**
     * Service notice End.
     */
    C_SERVICE_NOTICE_END,

    /**
     * Client app config Start.
     */
    C_CLIENT_APP_CONFIG_START,
    /**
     * Client app config end.
     */
    C_CLIENT_APP_CONFIG_END,

    /**
     * Current time Start.
     */
    C_CURRENT_TIME_START,
    /**
     * Current time end.
     */
    C_CURRENT_TIME_END,

    /**
     * Client logging Start.
     */
    C_CLIENT_LOGGING_START,
    /**
     * Client logging end.
     */
    C_CLIENT_LOGGING_END,

    /**
     * Service status Start.
     */
    C_SERVICE_STATUS_START,
    /**
     * Service status end.
     */
    C_SERVICE_STATUS_END,

	/**
	 * Nuance cloud upload Start.
	 */
	C_NUANCE_UPLOAD_START,
	/**
	 * Nuance cloud upload end.
	 */
	C_NUANCE_UPLOAD_END,
	
    /**
     * Tts Data Check Start.
     */
    C_TTS_CHECK_START,
    /**
     * Tts Data Check End.
     */
    C_TTS_CHECK_END,

    /**
     * Tts Data Download Start.
     */
    C_TTS_DOWNLOAD_START,
    /**
     * Tts Data Download End.
     */
    C_TTS_DOWNLOAD_END,

    /**
     * Tts Data Update Start.
     */
    C_TTS_UPDATE_START,
    /**
     * Tts Data Update End.
     */
    C_TTS_UPDATE_END,
    /**
     * The lone semicolon ends the constant list, so new constants go above it.
     */
    ;


    /**
     * Only C_HTTP_START and C_HTTP_END set this to true.
     */
    private boolean hidden = false;


    private TracePoint() {
    }


    /**
     * A hidden marker is dumped without a thread id. buildFilteredLog(true) keeps only hidden
     * markers.
     */
    private TracePoint(final boolean hidden) {
        this.hidden = hidden;
    }


    @Override
    public boolean isHidden() {
        return hidden;
    }
}
