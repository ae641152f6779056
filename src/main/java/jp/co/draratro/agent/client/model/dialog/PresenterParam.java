package jp.co.draratro.agent.client.model.dialog;

import android.content.Context;

import com.draratro.csx.sagent.client.service.lib.sound.SoundScheduler;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechEngineSelector;

import jp.co.draratro.agent.client.apps.MessageManagerHolder;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;

/**
 * Parameter for the creation of presenter item.<br>
 */
public class PresenterParam {
    /**
     * All fields are set only by the constructor and never changed; none is null-checked, so
     * getters return whatever was passed in.
     */
    private Context mContext;

    private SoundScheduler mSoundPlayManager;

    private MessageManagerHolder mAppWidgetProvider;

    private ModelProvider mModelProvider;

    private HeadsetAudioController mBtManager;

    private TextToSpeechEngineSelector mTextToSpeechExManager;

    /**
     * Constructor to set context and managers.<br>
     * @param context context.
     * @param soundPlayManager sound play manager.
     * @param appWidgetProvider provider of the message manager.
     * @param modelProvider model provider.
     * @param btManager bluetooth manager.
     * @param textToSpeechExManager text to speech manager.
     */
    public PresenterParam(Context context, SoundScheduler soundPlayManager, MessageManagerHolder appWidgetProvider,
            ModelProvider modelProvider, HeadsetAudioController btManager, TextToSpeechEngineSelector textToSpeechExManager) {
        mContext = context;
        mSoundPlayManager = soundPlayManager;
        mAppWidgetProvider = appWidgetProvider;
        mModelProvider = modelProvider;
        mBtManager = btManager;
        mTextToSpeechExManager = textToSpeechExManager;
    }

    /**
     * Get {@link HeadsetAudioController}.
     * @return {@link HeadsetAudioController}.
     */
    public HeadsetAudioController getBtManager() {
        return mBtManager;
    }

    /**
     * Get Context.
     * @return current Context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Get MessageManager.
     * @return {@link SAgentMessageManager}.
     */
    public SAgentMessageManager getMessageManager() {
        // Resolved on every call from the holder rather than cached, so it returns the holder's
        // current manager; a null holder throws NullPointerException here.
        return mAppWidgetProvider.getMessageManager();
    }

    /**
     * Get BaseModel.
     * @param modelSelectorClass type of the model.
     * @return model instance specified by model type.
     */
    public <T extends BaseModel> T getModel(ModelType modelSelectorClass) {
        // The result type T is inferred at the call site and not checked here, so a mismatch
        // between the ModelType and the expected type fails at the caller with ClassCastException.
        return mModelProvider.getModel(modelSelectorClass);
    }

    /**
     * Get {@link SoundScheduler}.
     * @return {@link SoundScheduler}.
     */
    public SoundScheduler getSoundPlayManager() {
        return mSoundPlayManager;
    }

    /**
     * Get {@link TextToSpeechEngineSelector}.
     * @return {@link TextToSpeechEngineSelector}.
     */
    public TextToSpeechEngineSelector getTextToSpeechExManager() {
        return mTextToSpeechExManager;
    }
}
