/*
 * Supplies a voice assistant card that is built on every load; its tap goes to the settings screen
 * once voice assistant setup has been completed and to the setup screen before that.
 */
package com.velnenor.hostapp.xea20.cards;

import android.content.Intent;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.VoiceAssistantSettingsActivity;
import com.velnenor.hostapp.xea20.activities.VoiceAssistantSetupActivity;
import com.velnenor.hostapp.xea20.cards.FirstRunCardPreferenceManager.FirstRunCardType;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

public class VoiceAssistantCardLoader extends BaseFirstRunCardLoader {

    /**
     * The setup state is read at tap time rather than at load time, so a card loaded before setup
     * finished still opens settings afterwards.
     */
    private final Runnable mFirstCardTapRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent;
            TutorialSettingsManager manager = new TutorialSettingsManager(getContext());
            if (manager.isVoiceAssistantSetupProgressCompleted()) {
                intent = new Intent(getContext(), VoiceAssistantSettingsActivity.class);
            } else {
                intent = new Intent(getContext(), VoiceAssistantSetupActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    };

    public VoiceAssistantCardLoader(final int viewType) {
        super(viewType);
    }

    @Override
    protected FirstRunCardType getFirstRunCardType() {
        return FirstRunCardType.VOICE_ASSISTANT;
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // A new plain FirstRunCardItem on every load; unlike the closable cards, no close listener
        // or stored closed state is involved.
        return new FirstRunCardItem(mViewType, true,
                R.string.host_strings_daily_assist_title_txt,
                R.string.host_strings_daily_assist_descrip_txt,
                R.drawable.card_p_assist,
                R.drawable.card_sss_assist,
                mFirstCardTapRunnable,
                FirstRunCardType.VOICE_ASSISTANT);
    }
}
