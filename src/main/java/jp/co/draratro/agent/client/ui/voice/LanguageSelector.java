package jp.co.draratro.agent.client.ui.voice;

import android.app.Activity;

import java.io.IOException;

import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.voice.VoiceChanger;
import jp.co.draratro.agent.client.voice.VoiceChangerFactory;
import jp.co.draratro.agent.client.voice2.AgentCharacter;
import jp.co.draratro.agent.client.voice2.CharacterResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Switches the agent to a voice from an activity: the voice changer installs the voice's data and
 * selects it, and the listener hears whether that succeeded.
 */
public class LanguageSelector {

    private final Logger mLogger = LoggerFactory.getLogger(LanguageSelector.class);

    private final Activity mActivity;

    /**
     * @param activity the activity the selection runs for
     */
    public LanguageSelector(final Activity activity) {
        mActivity = activity;
    }

    /**
     * Selects the voice; the listener gets onSuccess once the voice is in use, onCancel when the
     * change was aborted or failed.
     *
     * @param voice the voice to select
     * @param listener the result listener
     */
    public void selectLanguage(final Voice voice, final LanguageSelectListener listener) {
        mLogger.debug("selectLanguage({})", voice);
        final VoiceChanger[] changer = new VoiceChanger[1];
        changer[0] = VoiceChangerFactory.create(mActivity, new VoiceChanger.Listener() {
            @Override
            public void onStarted(final AgentCharacter newCharacter) {
                mLogger.debug("selectLanguage() started");
            }

            @Override
            public void onCompleted(final AgentCharacter newCharacter) {
                close(changer[0]);
                listener.onSuccess();
            }

            @Override
            public void onAborted() {
                close(changer[0]);
                listener.onCancel();
            }

            @Override
            public void onFailed(final VoiceChanger.FailureReason reason) {
                mLogger.debug("selectLanguage() failed {}", reason);
                close(changer[0]);
                listener.onCancel();
            }
        });
        changer[0].start(CharacterResolver.createCharacter(voice));
    }

    private void close(final VoiceChanger changer) {
        try {
            changer.close();
        } catch (final IOException e) {
            mLogger.debug("close() {}", e.getClass().getSimpleName());
        }
    }

    /**
     * Result of a language selection.
     */
    public interface LanguageSelectListener {
        /**
         * The selection was aborted or failed.
         */
        void onCancel();

        /**
         * The voice is selected.
         */
        void onSuccess();
    }
}
