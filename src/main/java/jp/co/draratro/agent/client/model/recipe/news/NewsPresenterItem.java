/*
 * Presents a news result as speech by turning each reading item into text-to-speech work items and
 * passing them to the runner inherited from BasePresenterItem. This happens only once headset
 * audio output has been acquired; otherwise the listener receives the disconnected-headset error
 * code and nothing is spoken.
 */
package jp.co.draratro.agent.client.model.recipe.news;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.AudioAcquireMode;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;

public class NewsPresenterItem extends BasePresenterItem {
    /**
     * Provides the headset audio output that runPresentation must acquire before anything is
     * spoken.
     */
    private final HeadsetAudioController mBtManager;

    public NewsPresenterItem(PresenterParam param) {
        super(param);
        this.mBtManager = param.getBtManager();
    }

    /**
     * An item with sentence text queues its title and then its sentences, and is dropped if the
     * title is empty. An item without sentence text needs both a name and a title, yet only the
     * title is queued. Any other item is skipped, so the result can be empty.
     */
    private List<PresenterWorkItem> createPresenterTtsWorkItem(NewsPresentation newsPresentation) {
        List<NewsReadingItem> items = newsPresentation.getReadingItemList();
        List<PresenterWorkItem> ttsItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            NewsReadingItem newsReadingItem = items.get(i);
            if (newsReadingItem.getSentencesTts() != null && !newsReadingItem.getSentencesTts().isEmpty()) {
                if (newsReadingItem.getTitleTts() == null || newsReadingItem.getTitleTts().isEmpty()) {
                    continue;
                }
                ttsItems.add(new PresenterTtsWorkItem(newsReadingItem.getTitleTts()));
                ttsItems.add(new PresenterTtsWorkItem(newsReadingItem.getSentencesTts()));
                continue;
            }
            if (newsReadingItem.getNameTts() == null || newsReadingItem.getNameTts().isEmpty()) {
                continue;
            }
            if (newsReadingItem.getTitleTts() == null || newsReadingItem.getTitleTts().isEmpty()) {
                continue;
            }
            ttsItems.add(new PresenterTtsWorkItem(newsReadingItem.getTitleTts()));
        }
        return ttsItems;
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext context,
                                PresenterItemListener listener) throws InterruptedException {
        Preconditions.checkArgument(presentation instanceof NewsPresentation);
        // Bluetoothコネクションが張られているかチェック
        if (!mBtManager.acquireAudio(AudioAcquireMode.OUT_DEFAULT)) {
            listener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }
        // The work items keep the order of the reading list.
        List<PresenterWorkItem> items = createPresenterTtsWorkItem((NewsPresentation) presentation);

        // The listener goes to the runner here, and the early return above is the only place where
        // this method reports completion itself.
        doPresenterWorkItems(context, items, listener);
    }
}
