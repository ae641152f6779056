/*
 * Runs the presentations of a PresentationContext one by one on a background thread, giving each
 * to a PresenterItem picked by the selector and waiting for that item's listener callback.
 * startPresentation stops any running thread, stores the new context and starts a thread whose
 * runPresentation result becomes the code passed to endPresentation, after a delayed audio
 * release. stopPresentation interrupts and joins that thread, so the thread's finally block ends
 * the context. The context and the thread each have their own lock object, and endPresentation
 * clears the context so it is ended at most once.
 */
package jp.co.draratro.agent.client.model.common;

import static com.draratro.csx.sagent.util.common.SAgentErrorCode.NO_ERROR;

import com.draratro.csx.sagent.common.util.common.ValueHolder;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.dialog.PresenterItemSelector;
import jp.co.draratro.agent.client.model.dialog.PresenterItemSelectorImpl;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link PresentationController}の実装.
 */
public class PresenterImpl implements PresentationController
{
    private final Logger mLogger = LoggerFactory.getLogger(PresenterImpl.class.getSimpleName());

    private final HeadsetAudioController mBtManager;

    private PresenterItemSelector mPresenterItemSelector;

    /**
     * Context waiting for its end call: set by startPresentation, cleared by endPresentation, and
     * read or written only under mPresentationContextSync.
     */
    private PresentationContext mPresentationContext;
    private final Object mPresentationContextSync = new Object();

    /**
     * Latest presentation thread, written and interrupted only under mPresentationThreadSync. It
     * stays set after a join, and interrupting or joining a finished thread returns at once.
     */
    private Thread mPresentationThread;
    private final Object mPresentationThreadSync = new Object();

    public PresenterImpl(PresenterParam presenterParam) {
        mLogger.debug("ctor() enter");
        this.mBtManager = presenterParam.getBtManager();
        this.mPresenterItemSelector = new PresenterItemSelectorImpl(presenterParam);
        mLogger.debug("ctor() leave");
    }

    private SAgentErrorCode runPresentation(final PresentationContext presentationContext) throws InterruptedException {

        mLogger.debug("runPresentation() enter");

        // Holds the latest result and is shared with the callback; with an empty presentation list
        // the loop never runs and NO_ERROR is returned.
        final ValueHolder<SAgentErrorCode> reErrorCode = new ValueHolder<>(SAgentErrorCode.NO_ERROR);

        try {
            for (Presentation presentation : presentationContext.getPresentationSet().getPresentations()) {
                mLogger.debug("presentation selected. class:{}, function:{}, functionState:{}", presentation.getClass()
                        .getSimpleName(), presentation.getRecipeFunction(), presentation.getRecipeFunctionState());

                final CountDownLatch latch = new CountDownLatch(1);

                PresenterItem presenterItem = mPresenterItemSelector.selectPresenterItem(presentation);
                mLogger.debug("PresenterItem selected. {}", presenterItem.getClass().getSimpleName());
                presenterItem.runPresentation(presentation, presentationContext, new PresenterItemListener() {
                    @Override
                    public void onCompletedPresentation(SAgentErrorCode errorCode) {
                        mLogger.debug("onCompletedPresentation {} : errorCode {}", presenterItem.getClass()
                                .getSimpleName(), errorCode);
                        reErrorCode.setValue(errorCode);
                        latch.countDown();
                    }
                });

                // Waits up to one minute for onCompletedPresentation; an interrupt from
                // stopPresentation throws InterruptedException out of here.
                if (!latch.await(1, TimeUnit.MINUTES)) { // タイムアウトエラー
                    reErrorCode.setValue(SAgentErrorCode.SERVICE_TIMEOUT);
                }

                // Example: with three presentations where the second reports SERVICE_TIMEOUT, the
                // third never runs and SERVICE_TIMEOUT is returned. An SAgentErrorPresenterItem
                // ends the run even when it reports NO_ERROR.
                if ((reErrorCode.getValue() != NO_ERROR) || (presenterItem instanceof SAgentErrorPresenterItem)) {
                    break; // NO_ERROR以外、またはSAgentErrorPresenterItemの後は続けてpresentationしない。
                }
            }
            return reErrorCode.getValue();
        } catch (InterruptedException e) {
            mLogger.debug("runPresentation() interrupted");
            throw e;
        } finally {
            mLogger.debug("runPresentation() leave {}", reErrorCode.getValue());
        }
    }

    protected void endPresentation(SAgentErrorCode errorCode) {
        mLogger.debug("endPresentation({}) enter", errorCode);
        synchronized (mPresentationContextSync) {
            mLogger.debug("endPresentation() mPresentationContextSync sync");

            // Nulling the context turns any later call for the same run into a logged no-op.
            if (mPresentationContext != null) {
                mPresentationContext.endPresentation(errorCode);
                mPresentationContext = null;
            } else {
                mLogger.debug("endPresentation() mPresentationContext is null then skip");
            }
        }
        mLogger.debug("endPresentation() leave");
    }

    @Override
    public void startPresentation(final PresentationContext presentationContext) {
        mLogger.debug("startPresentation() enter");

        // A presentation still running is stopped first, so it ends its own context.
        stopPresentation();

        // Assigned only after stopPresentation has joined the old thread, so that thread's
        // endPresentation still sees and ends the old context rather than this new one.
        synchronized (mPresentationContextSync) {
            mLogger.debug("startPresentation() mPresentationContextSync sync");
            mPresentationContext = presentationContext;
        }

        synchronized (mPresentationThreadSync) {
            mLogger.debug("startPresentation() mPresentationThreadSync sync");
            mPresentationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("startPresentation() run enter");

                    SAgentErrorCode errorCode = NO_ERROR;
                    // An interrupt maps to SERVICE_INTERRUPTED_EXCEPTION. The finally block then
                    // schedules the audio release and ends the context with the resulting code.
                    try {
                        errorCode = runPresentation(presentationContext);
                    } catch (InterruptedException e) {
                        errorCode = SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION;
                    } finally {
                        mBtManager.releaseAudioDelayed(true);
                        endPresentation(errorCode);
                        mLogger.debug("startPresentation() run leave");
                    }
                }
            });
            mPresentationThread.start();
        }

        mLogger.debug("startPresentation() leave");
    }

    @Override
    public void stopPresentation() {
        mLogger.debug("stopPresentation() enter");

        // Joining while holding this lock keeps startPresentation from creating a new thread until
        // the old one exits. The exiting thread takes only mPresentationContextSync, so the join
        // can finish. An interrupt during the join is logged and not rethrown.
        synchronized (mPresentationThreadSync) {
            mLogger.debug("stopPresentation() mPresentationThreadSync sync");
            if (mPresentationThread != null) {
                mPresentationThread.interrupt();
                try {
                    mPresentationThread.join();
                } catch (InterruptedException e) {
                    mLogger.debug("stopPresentation() interrupted");
                }
            } else {
                mLogger.debug("stopPresentation() mPresentationThread is null then skip");
            }
        }

        mLogger.debug("stopPresentation() leave");
    }
}
