/*
 * Runs one language-select pass through a VoiceChanger and makes the caller wait until it ends.
 * The order is: createLanguageSelector builds the selector and its listener and stores the
 * character, then start() arms a one-count latch, starts the selector and waits on the latch. The
 * listener fans each selector event out to the registered LanguageSelectCallbacks. Completion
 * counts the latch down, while abort and failure go through stop(), which sets the shared
 * DataSetupState to STOPPING and aborts the latch. When start() finishes, the selector is closed
 * and cleared, so every later start() needs a fresh createLanguageSelector call.
 */
package com.velnenor.hostapp.xea20.data.runner;

import android.content.Context;

import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.data.DataCountDownLatch;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.data.DataSetupUtil;
import com.velnenor.hostapp.xea20.data.state.DataSetupState;
import com.velnenor.hostapp.xea20.data.state.DataSetupStateProvider;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jp.co.draratro.agent.client.voice2.AgentCharacter;
import jp.co.draratro.agent.client.voice.VoiceChanger;
import jp.co.draratro.agent.client.voice.VoiceChangerFactory;

/**
 * Runner that selects the language with the voice changer.
 */
public class LanguageSelectRunner {
    private static final Class<LanguageSelectRunner> LOG_TAG = LanguageSelectRunner.class;

    /**
     * Recreated on every start(); stop() skips it while null, but letting onCompleted run before
     * the first start() would dereference null here.
     */
    private DataCountDownLatch mDataCountDownLatch;
    private final Context mContext;
    private final EgfwClientController mEgfwClientController;
    /**
     * Set by createLanguageSelector and cleared by closeLanguageSelector at the end of each
     * start(), so one selector serves a single run; start() and stop() return early while it is
     * null.
     */
    private VoiceChanger mLanguageSelector;

    /**
     * A copy-on-write set ignores duplicate registrations, and the listener loops iterate a
     * snapshot, so a callback may register or unregister during dispatch without breaking the
     * loop.
     */
    private final Set<LanguageSelectCallback> mLanguageSelectCallbacks = new CopyOnWriteArraySet<>();
    /**
     * The character handed to the selector in startSelect; it is replaced on every
     * createLanguageSelector call.
     */
    private SpotCharacterWrapper mSpotCharacterWrapper;
    /**
     * True from just before startSelect until the finally block of start() runs, whichever way the
     * wait ended.
     */
    private boolean mIsLanguageSelecting = false;

    /**
     * language select callback listener
     */
    public interface LanguageSelectCallback {

        void onAborted();

        void onCompleted(SpotCharacterWrapper spotCharacterWrapper);

        void onFailed(VoiceChanger.FailureReason r);

        void onStarted(SpotCharacterWrapper spotCharacterWrapper);
    }

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public LanguageSelectRunner(Context context) {
        mContext = context;
        // The controller is looked up once by feature key; it is used only in onStarted to stop
        // the plugin engine.
        mEgfwClientController = (EgfwClientController) Feature.get("egfw_client", mContext);
    }

    /**
     * destroy and release the voice changer
     */
    private void closeLanguageSelector() {
        if (mLanguageSelector == null) {
            return;
        }

        try {
            mLanguageSelector.close();
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "An I/O error occurs in LanguageSelector");
        } finally {
            // Clearing in finally means even a failed close leaves the field null, so a second
            // close is a no-op and a later stop() returns early.
            mLanguageSelector = null;
        }
    }

    /**
     * Needs both a character and a selector from createLanguageSelector; if either is missing it
     * only logs and returns without starting anything.
     */
    private void startSelect() {
        if (mSpotCharacterWrapper == null) {
            HostAppLog.e(LOG_TAG, "SpotCharacterWrapper is not set");
            return;
        }

        if (mLanguageSelector == null) {
            HostAppLog.e(LOG_TAG, "LanguageSelector is not created");
            return;
        }

        HostAppLog.d(LOG_TAG, "LanguageSelector.start : ArchiveBaseName[%s]", mSpotCharacterWrapper.getArchiveBaseName());
        // Outcomes of this call arrive through the listener built in createLanguageSelector, not
        // as a return value.
        mLanguageSelector.start(mSpotCharacterWrapper.getSpotCharacter());
    }

    /**
     * create the voice changer.
     *
     * @param spotCharacterWrapper wrapper of the character to be applied.
     */
    public void createLanguageSelector(SpotCharacterWrapper spotCharacterWrapper) {
        HostAppLog.d(LOG_TAG, "createLanguageSelector");
        mSpotCharacterWrapper = spotCharacterWrapper;

        VoiceChanger.Listener listener = new VoiceChanger.Listener() {
            @Override
            public void onAborted() {
                // Language select is aborted
                HostAppLog.d(LOG_TAG, "Language selector is onAborted:");
                for (LanguageSelectCallback callback : mLanguageSelectCallbacks) {
                    callback.onAborted();
                }

                // Callbacks are notified before stop(), so they run while the selector is still
                // open.
                stop();
            }

            @Override
            public void onCompleted(AgentCharacter agentCharacter) {
                // Language select turned out successful and has switched the language to the selected one
                String archiveBaseName = agentCharacter.getArchiveBaseName();
                HostAppLog.d(LOG_TAG, "Language selector is started:" + archiveBaseName);
                // Marks the data update as done and resets the downloadable size to 0, so a later
                // confirm dialog in DataUpdateDialogCreator would show "0.0".
                DataSetupUtil.storeCompletedDataUpdateSetting(mContext);
                DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", mContext);
                dataSetup.setDownloadableArchivesTotalSize(0);
                for (LanguageSelectCallback callback : mLanguageSelectCallbacks) {
                    // Each callback gets its own new wrapper around the same AgentCharacter.
                    callback.onCompleted(new SpotCharacterWrapper(mContext, agentCharacter));
                }
                // The only path that counts the latch down; unlike abort and failure, completion
                // does not call stop().
                mDataCountDownLatch.countDown();
            }

            @Override
            public void onFailed(VoiceChanger.FailureReason failureReason) {
                // Language select has failed
                HostAppLog.e(LOG_TAG, "Language selector is onFailed :" + failureReason.name());
                for (LanguageSelectCallback callback : mLanguageSelectCallbacks) {
                    callback.onFailed(failureReason);
                }

                stop();
            }

            @Override
            public void onStarted(AgentCharacter agentCharacter) {
                // Language select has started
                String archiveBaseName = agentCharacter.getArchiveBaseName();
                HostAppLog.d(LOG_TAG, "Language selector is started:" + archiveBaseName);
                // The plugin engine is stopped before any callback hears that selection started.
                mEgfwClientController.stopPluginEngine();

                for (LanguageSelectCallback callback : mLanguageSelectCallbacks) {
                    callback.onStarted(new SpotCharacterWrapper(mContext, agentCharacter));
                }
            }
        };

        mLanguageSelector = VoiceChangerFactory.create(mContext, listener);
    }

    public boolean isLanguageSelecting() {
        return mIsLanguageSelecting;
    }

    public void registerLanguageSelectCallback(LanguageSelectCallback languageSelectCallback) {
        mLanguageSelectCallbacks.add(languageSelectCallback);
    }

    /**
     * start the voice changer and wait until the language select finishes.
     */
    public void start() {
        HostAppLog.d(LOG_TAG, "start");
        // A fresh one-count latch is made on every call, even when the method then returns early,
        // so stop() always finds the latch of the latest start().
        mDataCountDownLatch = new DataCountDownLatch(1);
        if (mLanguageSelector == null) {
            HostAppLog.d(LOG_TAG, "mLanguageSelector is null");
            return;
        }
        mIsLanguageSelecting = true;
        startSelect();
        try {
            // Blocks the calling thread until onCompleted counts down or stop() aborts the latch,
            // matching this method's contract.
            mDataCountDownLatch.await();
        } catch (InterruptedException e) {
            // An interrupt only prints the trace; the finally block still closes the selector and
            // clears the flag.
            e.printStackTrace();
        } finally {
            // After this the selector is gone, so the next start() logs and returns at once unless
            // createLanguageSelector is called again.
            closeLanguageSelector();
            mIsLanguageSelecting = false;
            HostAppLog.d(LOG_TAG, "Completed that handle to select language");
        }
    }

    /**
     * Stop language select.
     */
    public void stop() {
        // The shared state becomes STOPPING before the null check, so it changes even when there
        // is no selector to stop.
        DataSetupStateProvider.getInstance().setState(DataSetupState.STOPPING);
        if (mLanguageSelector == null) {
            return;
        }
        HostAppLog.d(LOG_TAG, "LanguageSelector.stop");
        mLanguageSelector.stop();
        // Aborting the latch of the current start() is how abort and failure end that method's
        // wait.
        if (mDataCountDownLatch != null) {
            mDataCountDownLatch.abort();
        }
    }

    public void unregisterLanguageSelectCallback(LanguageSelectCallback languageSelectCallback) {
        mLanguageSelectCallbacks.remove(languageSelectCallback);
    }
}
