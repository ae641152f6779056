/*
 * Keeps the dialog history across runs by saving it encrypted in a preference store and loading it
 * back at construction. The constructor takes the first flow off the base class's history, appends
 * the stored flows, then puts that flow back at the end, and sets the history limit to 30 flows.
 * Each new dialog item triggers a save of the whole history, which is serialized, encrypted with
 * the stored salt, and written as Base64 ciphertext, IV and salt under three keys. It also
 * supplies this module's flow and item types, and passes speech recognition results on to the base
 * class only when there is no error.
 */
package jp.co.draratro.agent.kizi.model.dialog;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.List;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.util.CryptoUtils;
import jp.co.draratro.agent.client.util.SerializationUtil;
import jp.co.draratro.agent.kizi.model.history.DialogFlowImpl;
import jp.co.draratro.agent.kizi.model.history.item.KiziSystemDialogItem;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;
import jp.co.draratro.agent.kizi.storage.HistoryPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KiziDialogModel extends DialogModel {
    /**
     * Limit handed to the base class as the number of dialog flows kept in history.
     */
    private final static int DIALOG_FLOW_HISTORY_MAX = 30;
    private final Logger mLogger = LoggerFactory.getLogger(KiziDialogModel.class);
    private HistoryPreference mHistoryPref;

    public KiziDialogModel(Context context, ModelProvider modelProvider) {
        super(context, modelProvider);
        // Restore the stored history before the current flow, which is moved to the end.
        List<DialogFlow> mList = getDialogFlowHistory();
        // The removed flow is held aside and appended after the stored flows have been added.
        DialogFlow dlgflow = mList.remove(0);
        PreferenceFactory myPreferenceFactory = PreferenceFactory.obtain(context, context.getPackageName());
        // mHistoryPref must be set before the next call, which reads the stored history from it.
        mHistoryPref = (HistoryPreference) myPreferenceFactory.getPreference(HistoryPreference.class);
        mList = getDialogHistoryModelPreference();
        mList.add(dlgflow);
        // The limit is only set when the base class holds a different one.
        if (DIALOG_FLOW_HISTORY_MAX != getLimitDialogFlowHistorySize()) {
            setLimitDialogFlowHistorySize(DIALOG_FLOW_HISTORY_MAX);
        }
    }

    private List<DialogFlow> getDialogHistoryModelPreference() {
        mLogger.debug("getDialogHistoryModelPreference");
        try {
            List<DialogFlow> history = null;
            String myEncryptedText = mHistoryPref.getStringValue("history_key");
            String myIv = mHistoryPref.getStringValue("history_iv");
            String mySalt = mHistoryPref.getStringValue("history_salt");
            // Only NullPointerException is handled here; any other exception from decoding,
            // decryption or deserialization reaches the constructor.
            byte[] myDecryptedKey = CryptoUtils.decrypt(
                    Base64.decode(myEncryptedText, Base64.DEFAULT),
                    Base64.decode(myIv, Base64.DEFAULT),
                    Base64.decode(mySalt, Base64.DEFAULT));
            // The decrypted bytes are the serialized flow list written by
            // setDialogHistoryModelPreference; a null result adds nothing.
            history = (List<DialogFlow>) SerializationUtil.deserialize(myDecryptedKey);
            for (int i = 0; (null != history) && (history.size() > i); i++) {
                // Stored flows are appended in their stored order.
                getDialogFlowHistory().add(history.get(i));
            }
        } catch (NullPointerException e) {
            // Nothing stored yet or the stored values are unusable: reset them.
            mHistoryPref.setStringValue("history_key", "");
            mHistoryPref.setStringValue("history_iv", "");
            mHistoryPref.setStringValue("history_salt", "");
        }
        return getDialogFlowHistory();
    }

    private void setDialogHistoryModelPreference(List<DialogFlow> myDialogFlow) {
        mLogger.debug("setDialogHistoryModelPreference");
        try {
            // The whole history is serialized, so each save rewrites every stored flow, not just
            // the new item.
            byte[] mySerializedKey = SerializationUtil.serialize(myDialogFlow);
            byte[] mySalt = Base64.decode(mHistoryPref.getStringValue("history_salt"), Base64.DEFAULT);
            // encrypt returns the ciphertext first, then a pair of IV and salt; all three are
            // stored together so a later load can decrypt.
            Pair<byte[], Pair<byte[], byte[]>> myPair = CryptoUtils.encrypt(mySerializedKey, mySalt);
            String myEncryptedText = Base64.encodeToString(myPair.first, Base64.DEFAULT);
            String myIv = Base64.encodeToString(myPair.second.first, Base64.DEFAULT);
            String mySalted = Base64.encodeToString(myPair.second.second, Base64.DEFAULT);
            mHistoryPref.setStringValue("history_key", myEncryptedText);
            mHistoryPref.setStringValue("history_iv", myIv);
            mHistoryPref.setStringValue("history_salt", mySalted);
        } catch (NullPointerException e) {
            // A failure clears all three keys together, so no ciphertext is left beside an IV or
            // salt from another save.
            mHistoryPref.setStringValue("history_key", "");
            mHistoryPref.setStringValue("history_iv", "");
            mHistoryPref.setStringValue("history_salt", "");
        }
    }

    @Override
    protected void addNewDialogItem(DialogItem item) {
        // The base class adds the item first, so the saved history already contains it.
        super.addNewDialogItem(item);
        setDialogHistoryModelPreference(getDialogFlowHistory());
    }

    @Override
    public DialogFlow createDialogFlow() {
        // Supplies this module's flow type to the base class; the two factories below do the same
        // for system and user items.
        return new DialogFlowImpl();
    }

    @Override
    public DialogItem createSystemDialogItem(SAgentErrorCode error, RecipeResult result) {
        return new KiziSystemDialogItem(error, result);
    }

    @Override
    public DialogItem createUserDialogItem(String query) {
        return new UserDialogItem(query);
    }

    @Override
    public void onRecipeForegroundDialogTaskEnd(SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
        super.onRecipeForegroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
        if (recipeResult.getPresentationSet().getDialogState() == DialogState.DONE) {
            recipeResult.getPresentationSet().getRecipeFunction();
        }
    }

    @Override
    public void onSpeechRecognitionForegroundDialogTaskEnd(SAgentErrorCode errorCode, RecipeResult recipeResult, SpeechRecognitionResult speechRecognitionResult) {
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskEnd");
        // The base handling runs only for NO_ERROR, so a failed recognition never reaches it.
        if (errorCode == SAgentErrorCode.NO_ERROR) {
            super.onSpeechRecognitionForegroundDialogTaskEnd(errorCode, recipeResult, speechRecognitionResult);
        }
    }
}
