package jp.co.draratro.agent.client.model.telephone;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.Calendar;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.event.ModelEventObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model representing current call state and hang up time.
 */
public class TelephoneModel extends BaseModel {
    /** Logger that can use in this class. */
    private final Logger mLogger = LoggerFactory.getLogger(TelephoneModel.class);

    /** Model event types which are posted by this class. */
    public enum TelephoneEvent implements ModelEventObject {
        /** State changed. */
        TELEPHONE_STATE_CHANGED,
    }

    /** Telephone state. */
    public enum TelephoneState {
        /** No call. */
        IDLE,
        /** Incoming call. */
        RINGING,
        /** Call in progress. */
        OFF_HOOK,
    }

    /** Working information of this model. */
    private TelephoneState mTelephoneState = TelephoneState.IDLE;
    private TelephonePreference mTelephonePref;

    /**
     * Constructor.
     *
     * @param context the context
     */
    public TelephoneModel(Context context) {
        super(context);
        this.mTelephonePref = (TelephonePreference) PreferenceFactory.obtain(context, context.getPackageName())
                .getPreference(TelephonePreference.class);
    }

    /**
     * Save last hang up time.
     */
    private void saveLastHangupTime() {
        // The value is wall-clock epoch milliseconds, so it can be compared against later Calendar
        // readings.
        long hangupTime = Calendar.getInstance().getTimeInMillis();
        mTelephonePref.setLongValue(TelephonePreference.LAST_HANGUP_TIME_KEY, hangupTime);
    }

    /**
     * Get last hang up time.
     *
     * @return last hang up time in milliseconds
     */
    long getLastHangupTime() {
        return mTelephonePref.getLongValue(TelephonePreference.LAST_HANGUP_TIME_KEY);
    }

    /**
     * Get telephone state.
     *
     * @return telephone state
     */
    public TelephoneState getTelephoneState() {
        return mTelephoneState;
    }

    /**
     * check whether specified time has passed from hang up.
     *
     * @param millis milliseconds
     * @return true if specified time has passed from hang up, false otherwise
     */
    public boolean isPassedTimeFromHangup(long millis) {
        // A negative difference means the clock is now earlier than the stored hang-up time, for
        // example after a clock change; that case counts as passed so callers are not blocked.
        // With no saved time the stored value is 0, so any positive limit below the current epoch
        // millis passes.
        long timeDiff = Calendar.getInstance().getTimeInMillis() - getLastHangupTime();
        if (timeDiff < 0) {
            return true;
        } else if (timeDiff > millis) {
            return true;
        }
        return false;
    }

    /**
     * Set telephone state.
     *
     * @param state telephone state
     */
    public void setTelephoneState(TelephoneState state) {
        Preconditions.checkNotNull(state);
        // Repeating a state is ignored, so the hang-up time is not rewritten and no duplicate
        // event is posted.
        if (this.mTelephoneState == state) {
            return;
        }
        this.mTelephoneState = state;
        mLogger.debug("setTelephoneState {}", this.mTelephoneState);

        // The time is saved on every change into IDLE, including RINGING to IDLE when an incoming
        // call was not answered.
        if (this.mTelephoneState == TelephoneState.IDLE) {
            // remember hang up time
            saveLastHangupTime();
        }
        // notify
        postEvent(TelephoneEvent.TELEPHONE_STATE_CHANGED);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(TelephoneModel.class)
                .add("mTelephoneState", mTelephoneState)
                .toString();
    }
}
