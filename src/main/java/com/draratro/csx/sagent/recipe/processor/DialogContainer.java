/*
 * Holds the state of one dialog: client app and service info, the current time kept as epoch
 * milliseconds plus a zone ID, input and output objects, history, flag-keyed slots, the turn
 * count, the recipe function and its state, process logs and response complexity. clone builds a
 * copy in which most nested objects are cloned and the slot map is rebuilt, so a copy can be
 * changed without touching the original. Flags are stored by their enum ordinal, so every slot
 * method requires DialogFlag implementations that are enum constants.
 */
package com.draratro.csx.sagent.recipe.processor;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.core.dialog.DialogFlag;
import com.draratro.csx.sagent.recipe.core.dialog.DialogOutput;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogInputObject;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 対話コンテキストを管理するコンテナクラス
 *
 */
public class DialogContainer implements SAgentSerializable, Cloneable {

    private static final Logger mLogger = LoggerFactory.getLogger(DialogContainer.class);

    private ClientAppInfo mClientAppInfo;

    private ClientServiceInfo mClientServiceInfo;

    /**
     * Epoch milliseconds, meaningful only while mCurrentTimeZone is non-null; it is 0 when no time
     * was given.
     */
    private long mCurrentDatetime;

    /**
     * Zone ID such as "Asia/Tokyo"; null marks that no current time is set, and getCurrentDatetime
     * then returns null.
     */
    private String mCurrentTimeZone;

    private DialogInputObject mInput;

    private DialogOutputObject mOutput;

    private HistoryObject mHistory;

    /**
     * Keyed by the ordinal of a DialogFlag enum constant, so two flags with the same ordinal
     * address the same slot.
     */
    private Map<Integer, Object> mSlotMap;

    private int mTurnCount;

    private RecipeFunctionInfo mRecipeFunction;

    private RecipeFunctionStateInfo mRecipeFunctionState;

    /**
     * Transient, so excluded from serialized state. clone does not reassign it either, so a clone
     * shares this same map with the original.
     */
    private transient Map<String, String> mProcessLogs;

    private ResponseComplexity mResponseComplexity;

    /**
     * コンストラクタ
     */
    public DialogContainer() {
        // Client info, time and response complexity start unset: the zone ID is null, so
        // getCurrentDatetime returns null, and response complexity stays null until its setter is
        // called. The turn count starts at 0.
        mHistory = new HistoryObject();
        mSlotMap = new HashMap<Integer, Object>();
        mInput = new DialogInputObject();
        mOutput = new DialogOutputObject();
        mRecipeFunction = new RecipeFunctionInfo();
        mRecipeFunctionState = new RecipeFunctionStateInfo();
        mProcessLogs = new HashMap<String, String>();
    }

    /**
     * @return {@link DialogContainer}
     * @throws RuntimeException - if {@link CloneNotSupportedException} was thrown(As this class implements {@link Cloneable}, this should never happen)
     */
    @Override
    public DialogContainer clone() {
        try {
            // super.clone copies every field by reference; the lines below then replace the nested
            // objects. Fields left untouched, such as mProcessLogs and mResponseComplexity, stay
            // shared with the original.
            final DialogContainer cloned = DialogContainer.class.cast(super.clone());
            cloned.mClientAppInfo = (mClientAppInfo == null) ? null : mClientAppInfo.clone();
            cloned.mClientServiceInfo = (mClientServiceInfo == null) ? null : mClientServiceInfo.clone();
            cloned.mCurrentDatetime = this.mCurrentDatetime;
            cloned.mCurrentTimeZone = mCurrentTimeZone == null ? null : new String(mCurrentTimeZone);
            cloned.mInput = (mInput == null) ? null : mInput.clone();
            cloned.mOutput = (mOutput == null) ? null : mOutput.clone();
            cloned.mHistory = (mHistory == null) ? null : mHistory.clone();

            // A new map with the same keys, whose values are the same objects as in the original;
            // only the map itself is independent.
            if (mSlotMap != null) {
                cloned.mSlotMap = new HashMap<Integer, Object>();
                for (Map.Entry<Integer, Object> entry : mSlotMap.entrySet()) {
                    cloned.mSlotMap.put(entry.getKey(), entry.getValue());
                }
            } else {
                cloned.mSlotMap = null;
            }
            cloned.mTurnCount = this.mTurnCount;
            cloned.mRecipeFunction = (mRecipeFunction == null) ? null : (RecipeFunctionInfo) mRecipeFunction.clone();
            cloned.mRecipeFunctionState = (mRecipeFunctionState == null) ? null : (RecipeFunctionStateInfo) mRecipeFunctionState.clone();
            cloned.mResponseComplexity = mResponseComplexity;

            return cloned;
        } catch (final CloneNotSupportedException e) {
            // Wrapped as an unchecked exception so callers of clone need no checked-exception
            // handling.
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires a non-null output; setOutput(null) would make this throw NullPointerException.
     */
    public void clearOutput() {
        mOutput.clearMessages();
    }

    /**
     * @return the clientAppInfo
     */
    public ClientAppInfo getClientAppInfo() {
        return mClientAppInfo;
    }

    /**
     * @return the clientServiceInfo
     */
    public ClientServiceInfo getClientServiceInfo() {
        return mClientServiceInfo;
    }

    /**
     * 現在の日付を取得
     *
     * @return 設定されていない場合はnull
     */
    public Calendar getCurrentDatetime() {
        if (mCurrentTimeZone == null) {
            return null;
        }
        // Builds a new Calendar on each call, so a caller changing it does not change the stored
        // time. An unknown zone ID falls back to GMT, as TimeZone.getTimeZone does.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(mCurrentTimeZone));
        calendar.setTimeInMillis(mCurrentDatetime);
        return calendar;
    }

    /**
     * @return the currentDatetimeMillisec
     */
    public long getCurrentTimeInMillis() {
        // Returns 0 when no time has been set; use getCurrentTimeZone or getCurrentDatetime to
        // tell that case apart from a real epoch-zero time.
        return mCurrentDatetime;
    }

    /**
     *
     * @return mCurrentTimeZone
     */
    public String getCurrentTimeZone() {
        return mCurrentTimeZone;
    }

    /**
     * @return the history
     */
    public HistoryObject getHistory() {
        return mHistory;
    }

    /**
     * @return the input
     */
    public DialogInputObject getInput() {
        return mInput;
    }

    /**
     * @return the output
     */
    public DialogOutputObject getOutput() {
        return mOutput;
    }

    public int getOutputSize() {
        // Counts the messages currently in the output object and throws NullPointerException if
        // the output is null.
        return mOutput.getMessages().size();
    }

    /**
     * @return the processLogs
     */
    public Map<String, String> getProcessLogs() {
        // Returns the live map, so entries added by callers are seen by putProcessLog users and by
        // any clone that shares the map.
        return mProcessLogs;
    }

    /**
     * @return the recipeFunction
     */
    public RecipeFunction getRecipeFunction() {
        if (mRecipeFunction == null) {
            return null;
        }
        // Unwraps the enum value from its info holder, with a null check because clone can carry a
        // null holder.
        return mRecipeFunction.getRecipeFunction();
    }

    /**
     * @return the recipeFunction
     */
    public RecipeFunctionInfo getRecipeFunctionInfo() {
        return mRecipeFunction;
    }

    /**
     * @return the recipeFunctionState
     */
    public RecipeFunctionState getRecipeFunctionState() {
        if (mRecipeFunctionState == null) {
            return null;
        }
        return mRecipeFunctionState.getRecipeFunctionState();
    }

    /**
     * @return the recipeFunctionState
     */
    public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
        return mRecipeFunctionState;
    }

    /**
     * @return the responseComplexity
     */
    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }



    /**
     * @param flag slot key
     */
    public Object getSlot(final DialogFlag flag) {
        // The cast requires the flag to be an enum constant; any other DialogFlag implementation
        // throws ClassCastException. A flag with ordinal 3 reads slot 3.
        final int k = ((Enum<?>) flag).ordinal();

        return mSlotMap.get(k);
    }

    /**
     * @return the turnCount
     */
    public int getTurnCount() {
        return mTurnCount;
    }

    /**
     * @param key log key
     * @param value log value
     */
    public void putProcessLog(final String key, final String value) {
        mProcessLogs.put(key, value);
    }

    /**
     * @param flag slot key
     * @param slot slot value
     */
    public void putSlot(final DialogFlag flag, final Object slot) {
        final int k = ((Enum<?>) flag).ordinal();
        mSlotMap.put(k, slot);
    }

    /**
     * @param flag slot key
     */
    public void removeSlot(final DialogFlag flag) {
        final int k = ((Enum<?>) flag).ordinal();
        // Removing an absent flag is a no-op.
        if (mSlotMap.containsKey(k)) {
            mSlotMap.remove(k);
        }
    }

    /**
     * @param clientAppInfo where see {@link ClientAppInfo}
     */
    public void setClientAppInfo(final ClientAppInfo clientAppInfo) {
        mClientAppInfo = clientAppInfo;
    }

    /**
     * @param clientServiceInfo where see {@link ClientServiceInfo}
     */
    public void setClientServiceInfo(final ClientServiceInfo clientServiceInfo) {
        mClientServiceInfo = clientServiceInfo;
    }

    /**
     * 現在の日付を設定
     *
     * @param curDateTime 時間情報をもたない場合はnull
     */
    public void setCurrentDatetime(final Calendar curDateTime) {
        if (curDateTime == null) {
            mCurrentDatetime = 0;
            mCurrentTimeZone = null;
        } else {
            mCurrentDatetime = curDateTime.getTimeInMillis();
            mCurrentTimeZone = curDateTime.getTimeZone().getID();
        }
    }

    /**
     * @param history the history to set
     */
    public void setHistory(final HistoryObject history) {
        mHistory = history;
    }

    /**
     * @param input the input to set
     */
    public void setInput(final DialogInputObject input) {
        mInput = input;
    }

    /**
     * @param output the output to set
     */
    public void setOutput(final DialogOutput output) {
        mOutput = (DialogOutputObject) output;
    }

    /**
     * @param recipeFunction the recipeFunction to set
     */
    public void setRecipeFunction(final RecipeFunction recipeFunction) {
        // Non-enum implementations and null fail the instanceof test and are ignored without
        // notice, so the previous function stays in place.
        if (recipeFunction instanceof Enum<?>) {
            mRecipeFunction.setRecipeFunction(recipeFunction);
        }
    }

    /**
     * @param recipeFunctionState the recipeFunctionState to set
     */
    public void setRecipeFunctionState(final RecipeFunctionState recipeFunctionState) {
        // Same rule as setRecipeFunction: only enum constants replace the stored state.
        if (recipeFunctionState instanceof Enum<?>) {
            mRecipeFunctionState.setRecipeFunctionState(recipeFunctionState);
        }
    }

    /**
     * @param responseComplexity the responseComplexity to set
     */
    public void setResponseComplexity(final ResponseComplexity responseComplexity) {
        // Null is rejected with NullPointerException before assignment, so the previous value
        // stays.
        mResponseComplexity = Preconditions.checkNotNull(responseComplexity);
    }

    /**
     * @param slotMap the slotMap to set
     */
    public void setSlotMap(Map<DialogFlag, Object> slotMap) {
        // Clearing comes first, so a null argument empties the existing slots and then throws
        // NullPointerException. Entries are re-keyed by ordinal; a flag with ordinal 0 mapped to
        // "x" becomes key 0. The same map object is kept.
        mSlotMap.clear();
        for (Map.Entry<DialogFlag, Object> entry : slotMap.entrySet()) {
            mSlotMap.put(((Enum<?>) entry.getKey()).ordinal(), entry.getValue());
        }
    }

    /**
     * @param turnCount the turnCount to set
     */
    public void setTurnCount(final int turnCount) {
        // Negative values are logged and clamped to 0; for example, -2 is stored as 0.
        if (turnCount < 0) {
            mLogger.warn("variable 'turnCount' cannot set below 0: {}", turnCount);
            mTurnCount = 0;
        } else {
            mTurnCount = turnCount;
        }
    }

    /**
     * @return the container string
     */
    @Override
    public String toString() {
        // Slots, the turn count and process logs are not part of this text.
        return "{clientAppInfo" + mClientAppInfo + "clientServiceInfo" + mClientServiceInfo
                + ",time:" + mCurrentDatetime + ",currentTimeZone:" + mCurrentTimeZone + ",input:" + mInput
                + ",output:" + mOutput
                + ",history:" + mHistory + ",recipeFunction:" + mRecipeFunction + ",recipeFunctionState:" + mRecipeFunctionState
                + ",responseComplexity:" + mResponseComplexity + "}";
    }

    /**
     * increase dialog turn count.
     */
    public void upTurnCount() {
        // Increments without the non-negative check that setTurnCount applies.
        this.mTurnCount += 1;
    }
}
