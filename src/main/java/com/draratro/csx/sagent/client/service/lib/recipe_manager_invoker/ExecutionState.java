/*
 * A one-shot decision flag: an instance starting in PRECEDING moves once to DECIDED or CANCELED,
 * and threads in waitForDecided block until that happens or the timeout passes. Each waiter
 * registers its own latch while holding the lock on latches, and updateState counts all of them
 * down under the same lock, so a waiter either sees the new state or is released by it.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 現在が処理可能か否か。決定されるまで待てる。
 * 
 */
public class ExecutionState {
    public enum State {
        PRECEDING, DECIDED, CANCELED
    }

    /**
     * Shared, already decided instance; its waits return true at once and later updates are
     * ignored.
     */
    private static final ExecutionState DECIDED_INSTANCE = new ExecutionState(
            State.DECIDED);

    public static ExecutionState getDecided() {
        return DECIDED_INSTANCE;
    }

    private static final Logger mLogger = LoggerFactory
            .getLogger(ExecutionState.class);

    private final long timeoutSeconds;

    private State state;

    public ExecutionState(State initState) {
        // The default wait limit is 60 seconds.
        this(initState, 60l);
    }

    ExecutionState(State initState, long timeoutSeconds) {
        this.state = Preconditions.checkNotNull(initState);
        this.timeoutSeconds = timeoutSeconds;
        // Only a PRECEDING instance can ever gain waiters, so the others get an immutable empty
        // list that is never added to.
        this.latches = (State.PRECEDING.equals(state)) ? new ArrayList<CountDownLatch>()
                : Collections.<CountDownLatch> emptyList();
    }

    private final List<CountDownLatch> latches;

    /**
     * ステータスを更新する。
     * 
     * @param newState
     *            更新後のステータス
     */
    private void updateState(State newState) {
        synchronized (latches) {
            // The first transition wins; e.g. markCanceled after markDecided only logs, and the
            // state stays DECIDED.
            if (!State.PRECEDING.equals(state)) {
                mLogger.trace("updateState() : Ignore update to {}. Now {}",
                        newState, state);
                return;
            }

            mLogger.trace("updateState() : ###### To {} ######", newState);
            this.state = newState;
            for (CountDownLatch latch : latches) {
                latch.countDown();
            }
        }
    }

    /**
     * Recipe 実行可能が決定されるまで待つ。
     * 
     * @return 実行が決定した場合はtrue、キャンセルまたはタイムアウトした場合はfalseを返却
     * @throws InterruptedException
     *             待機中に割り込まれた場合
     */
    public boolean waitForDecided() throws InterruptedException {
        if (!State.PRECEDING.equals(state)) {
            mLogger.trace("waitForDecided() : ###### Now {}. No waiting. ######",
                    state);
            return State.DECIDED.equals(state);
        }

        mLogger.trace("waitForDecided() : ###### waiting.... ######");

        CountDownLatch latch = null;
        synchronized (latches) {
            // Checked again under the lock because the state may have changed after the unlocked
            // check; a latch added after the countdown would wait out the full timeout.
            if (!State.PRECEDING.equals(state)) {
                mLogger.trace(
                        "waitForDecided() : ###### Now {}. No waiting. ######",
                        state);
                return State.DECIDED.equals(state);
            }

            latch = new CountDownLatch(1);
            latches.add(latch);
        }

        boolean result = false;
        try {
            // A timed-out await gives false; a released one gives true only if the final state is
            // DECIDED, so CANCELED gives false.
            if (latch.await(timeoutSeconds, TimeUnit.SECONDS)) {
                result = State.DECIDED.equals(state);
            }
        } catch (InterruptedException e) {
            mLogger.trace("waitForDecided() : ###### await InterruptedException ######");
            throw e;
        }
        mLogger.trace("waitForDecided() : ###### await result={} ######", result);

        return result;
    }

    public void markDecided() {
        updateState(State.DECIDED);
    }

    public void markCanceled() {
        updateState(State.CANCELED);
    }
}
