/*
 * Turns character changes into voice changes on the VoiceModel and reports the model's voice
 * events back to a VoiceChanger.Listener. The constructor takes the voice model from the given
 * ModelFactory and registers this object on ModelEventBus; close unregisters it. start converts a
 * license-checked character to a Voice and requests the change, and stop cancels it. onEvent turns
 * each request, completion, abort or failure event into the matching listener call, building the
 * character from the model's pending or current voice.
 */
package jp.co.draratro.agent.client.voice;

import android.app.Activity;
import android.content.Context;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.voice2.AgentCharacter;
import jp.co.draratro.agent.client.voice2.CharacterResolver;
import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceEvent;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Voice changer impl.
 */
public class VoiceChangerImpl extends Activity implements VoiceChanger, ModelEventObserver {
    private final Logger mLogger = LoggerFactory.getLogger(VoiceChangerImpl.class);
    private final Context mContext;
    private final VoiceChanger.Listener listener;
    /**
     * Both the target of change requests and the place onEvent reads the pending and current voice
     * from.
     */
    private final VoiceModel mVoiceModel;

    /**
     * Instantiates a new VoiceChangerImpl.
     * @param context the context
     * @param listener the listener
     * @param modelFactory the model factory
     */
    public VoiceChangerImpl(final Context context, final VoiceChanger.Listener listener, ModelFactory modelFactory) {
        mLogger.trace("ctor() enter");
        mContext = context;
        this.listener = listener;
        // A null modelFactory fails here with NullPointerException, before registration with the
        // bus.
        mVoiceModel = (VoiceModel) modelFactory.getModel(ModelType.VOICE);
        ModelEventBus.register(this);
        mLogger.trace("ctor() leave");
    }

    @Override
    public void start(AgentCharacter newCharacter) {
        mLogger.trace("start({}) enter", newCharacter);
        // A character whose license is not checked throws IllegalStateException, and no change is
        // requested.
        Preconditions.checkState(newCharacter.isLicenseChecked(), "can not change character is not licence checked.");
        Voice voice = CharacterResolver.toVoice(newCharacter);
        // The request always disables the downloadable check and passes the character's forced
        // config URL unchanged.
        mVoiceModel.requestVoiceChange(voice, new RequestOption(false, newCharacter.getForcedConfigUrl()));
        mLogger.trace("start() leave");
    }

    @Override
    public void close() {
        mLogger.trace("close() enter");
        ModelEventBus.unregister(this);
        mLogger.trace("close() leave");
    }

    public void onEvent(final VoiceEvent event) {
        mLogger.trace("onEvent({}) enter", event.getEventType());
        switch (event.getEventType()) {
            case REQUEST_CHANGE:
                // The requested voice is read from the model's pending slot; a null here throws
                // IllegalStateException before the listener is called.
                Voice requestedVoice = mVoiceModel.getPendingVoice();
                Preconditions.checkState(requestedVoice != null);
                AgentCharacter requestedCharacter = CharacterResolver.createCharacter(requestedVoice);
                mLogger.trace(
                        "onEvent({} requestedVoice:{} requestedCharacter:{}) ",
                        event.getEventType(),
                        requestedVoice,
                        requestedCharacter);
                listener.onStarted(requestedCharacter);
                break;
            case CHANGE_COMPLETED:
                // On completion the character is rebuilt from the model's current voice rather
                // than the pending one; a null current voice throws IllegalStateException.
                Voice selectedVoice = mVoiceModel.getCurrentVoice();
                Preconditions.checkState(selectedVoice != null);
                AgentCharacter selectedCharacter = CharacterResolver.createCharacter(selectedVoice);
                mLogger.trace(
                        "onEvent({} selectedVoice:{} selectedCharacter:{}) ",
                        event.getEventType(),
                        selectedVoice,
                        selectedCharacter);
                listener.onCompleted(selectedCharacter);
                break;
            case CHANGE_ABORTED:
                listener.onAborted();
                break;
            case CHANGE_FAILED:
                final VoiceChanger.FailureReason failureReason;
                // Only the exact parameter "GoogleTtsNotAvailable" gives GOOGLE_TTS_NOT_AVAILABLE;
                // any other value, including null, is reported as UNSUPPORTED_LANGUAGE, so this
                // method never reports DATA_MISSING or UNKNOWN.
                if ("GoogleTtsNotAvailable".equals(event.getEventParam())) {
                    failureReason = VoiceChanger.FailureReason.GOOGLE_TTS_NOT_AVAILABLE;
                } else {
                    failureReason = VoiceChanger.FailureReason.UNSUPPORTED_LANGUAGE;
                }
                listener.onFailed(failureReason);
                break;
            default:
                // NOP.
                break;
        }
        mLogger.trace("onEvent() leave");
    }

    @Override
    public void stop() {
        mLogger.trace("stop() enter");
        // Cancellation goes only to the model; this method calls no listener method itself.
        mVoiceModel.cancelVoiceChange();
        mLogger.trace("stop() leave");
    }

    /**
     * Carries the two request settings to the voice model as a VoiceEvent.RequestChangeOption.
     */
    private static final class RequestOption implements VoiceEvent.RequestChangeOption {

        private final boolean downloadableCheckEnabled;
        private final String mForcedConfigUrl;

        RequestOption(boolean downloadableCheckEnabled, String forcedConfigUrl) {
            this.downloadableCheckEnabled = downloadableCheckEnabled;
            this.mForcedConfigUrl = forcedConfigUrl;
        }

        @Override
        public String getForcedConfigUrl() {
            return mForcedConfigUrl;
        }

        @Override
        public boolean isDownloadableCheckEnabled() {
            return downloadableCheckEnabled;
        }

        @Override
        public String toString() {
            // A null URL prints as empty text and any other URL is quoted, for example
            // isDownloadableCheckEnabled:false forcedConfigUrl:"a/b".
            return "isDownloadableCheckEnabled:" + downloadableCheckEnabled + " forcedConfigUrl:" +
                    ((mForcedConfigUrl == null) ? "" : ("\"" + mForcedConfigUrl + "\""));
        }
    }
}
