/*
 * Tracks whether the dialog core is initialized and posts an InitializeEvent at each step.
 * initialize records the current state, marks INITIALIZING, posts STARTED and then calls the
 * initializer. The completion callback then posts COMPLETED, or the error callback posts FAILED.
 * STARTED is posted before the core call, so it always comes before the outcome event.
 */
package jp.co.draratro.agent.client.model.init;

import android.content.Context;

import com.draratro.csx.sagent.client.manager.ClientSettings;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.responder.ClientResponder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitModel extends BaseModel implements ClientResponder.InitializeCompletedListener {
    private final Logger mLogger = LoggerFactory.getLogger(InitModel.class);

    private DialogInitializer mDialogInitializer;

    /**
     * State saved at the last initialize call, restored by onError. A second initialize while
     * INITIALIZING saves INITIALIZING here, so a later error leaves the state INITIALIZING.
     */
    private InitState mPrevState;

    private InitState mState = InitState.NOT_INITIALIZED;

    public enum InitState {
        NOT_INITIALIZED, INITIALIZING, INITIALIZED;
    }

    public InitModel(Context context, DialogInitializer dialogInitializer) {
        super(context);
        this.mDialogInitializer = dialogInitializer;
    }

    /**
     * Setting the same state again is a no-op.
     */
    private void setInitState(InitState newState) {
        if (mState.equals(newState)) {
            return;
        }

        mState = newState;
    }

    public void initialize(ClientSettings clientSettings) {
        mPrevState = mState;
        setInitState(InitState.INITIALIZING);
        postEvent(new InitializeEvent(InitializeEvent.InitializeEventType.STARTED));

        mDialogInitializer.initialize(clientSettings);
    }

    @Override
    public void onError() {
        // Errors outside an initialization attempt are ignored, so no FAILED is posted for them.
        if (mState == InitState.INITIALIZING) {
            mState = mPrevState;
            postEvent(new InitializeEvent(InitializeEvent.InitializeEventType.FAILED));
        }
    }

    @Override
    public void onInitializeCompleted() {
        mLogger.debug("onInitializeCompleted");
        // Applied in any state, even without a preceding initialize call.
        setInitState(InitState.INITIALIZED);
        postEvent(new InitializeEvent(InitializeEvent.InitializeEventType.COMPLETED));
    }
}
