/*
 * Carries one recipe processing request between components: the dialog container, the current node
 * key and its state, an error code, the component config chosen for this run, and a fixed context
 * ID. The constructor creates a fresh DialogContainer and copies the client info and current time
 * into it; the client getters then read them back from that container. The debug map, recipe log
 * and frame are transient, so they are not part of serialized state. clone deep-copies only the
 * dialog container.
 */
package com.draratro.csx.sagent.recipe.processor;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.recipe.core.NodeState;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogInputObject;
import com.draratro.csx.sagent.recipe.action.ActionSpec;
import com.draratro.csx.sagent.recipe.context.SentenceContext;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 *
 * Recipeの次発話生成処理中にコンポーネント間で受け渡すコンテキスト情報を管理するクラス.
 *
 */
public class RecipeProcessorContext implements SAgentSerializable, Cloneable {

    /**
     * Key of the node being processed; it is null until setCurrentNodeKey is called.
     */
    private String mCurrentNodeKey;

    /**
     * Created lazily by getDebugMap, so it can be null after construction or deserialization.
     */
    private transient Map<String, Object> mDebugMap;

    private NodeState mNodeState;

    private DialogContainer mDialogContainer;

    /**
     * Starts as NO_ERROR and changes only through setErrorCode.
     */
    private SAgentErrorCode mErrorCode = SAgentErrorCode.NO_ERROR;

    private ComponentConfigItem mCompoConfItem;

    /**
     * Fixed at construction and never changed; a clone keeps the same ID.
     */
    private final UUID mRecipeContextId;

    /**
     * Recipeログ
     */
    private transient SentenceContext mRecipeLog;

    private transient ActionSpec mFrame;

    /**
     * コンストラクタ
     * 
     * @param clientAppInfo {@link ClientAppInfo}
     * @param clientServiceInfo {@link ClientServiceInfo}
     * @param compConfItem コンポーネント設定
     * @param currentDateTime Current date time
     */
    public RecipeProcessorContext(ClientAppInfo clientAppInfo, ClientServiceInfo clientServiceInfo, ComponentConfigItem compConfItem,
            Calendar currentDateTime) {
        // Each context built this way gets a new random ID.
        this(clientAppInfo, clientServiceInfo, compConfItem, currentDateTime, UUID.randomUUID());
    }

    /**
     * コンストラクタ, recipeContextId を指定
     * 
     * @param clientAppInfo
     * @param clientServiceInfo
     * @param compConfItem
     * @param currentDateTime
     * @param recipeContextId
     */
    public RecipeProcessorContext(final ClientAppInfo clientAppInfo, final ClientServiceInfo clientServiceInfo, ComponentConfigItem compConfItem,
            Calendar currentDateTime, UUID recipeContextId) {
        // Every new context starts in the NEW node state. The time is stored through
        // setCurrentDatetime, so a null currentDateTime leaves the container without a time. The
        // ID is stored without a null check.
        this.mNodeState = NodeState.NEW;
        this.mDialogContainer = new DialogContainer();
        this.mDialogContainer.setClientAppInfo(clientAppInfo);
        this.mDialogContainer.setClientServiceInfo(clientServiceInfo);
        this.mCompoConfItem = compConfItem;
        this.mDialogContainer.setCurrentDatetime(currentDateTime);
        this.mRecipeContextId = recipeContextId;
    }

    @Override
    public RecipeProcessorContext clone() {
        try {
            // super.clone copies all fields by reference, including the error code, ID, debug map,
            // recipe log and frame, so those stay shared with the original. Only the dialog
            // container below becomes an independent copy.
            final RecipeProcessorContext cloned = (RecipeProcessorContext) super.clone();
            cloned.mCompoConfItem = this.mCompoConfItem;
            cloned.mCurrentNodeKey = this.mCurrentNodeKey;
            cloned.mNodeState = this.mNodeState;
            cloned.mDialogContainer = (mDialogContainer == null) ? null : this.mDialogContainer.clone();

            return cloned;
        } catch (final CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     *
     * @return {@link DialogContainer#getClientAppInfo()}
     */
    public ClientAppInfo getClientAppInfo() {
        // Delegates to the container and throws NullPointerException if setDialogContainer was
        // given null.
        return mDialogContainer.getClientAppInfo();
    }

    /**
     *
     * @return {@link DialogContainer#getClientServiceInfo()}
     */
    public ClientServiceInfo getClientServiceInfo() {
        return mDialogContainer.getClientServiceInfo();
    }

    /**
     * 今回起動に指定されたコンポーネントの設定情報を取得
     * 
     * @return FWで今回起動すべきと判断されたコンポーネントの設定情報
     */
    public ComponentConfigItem getComponentConfigItem() {
        return this.mCompoConfItem;
    }

    /**
     * 現在のノードキーを取得
     * 
     * @return current node key
     */
    public String getCurrentNodeKey() {
        return mCurrentNodeKey;
    }

    /**
     * デバッグメモ作成部屋
     * 
     * @note debugMapが設定されていない場合は空のマップで初期化する
     * @return デバッグマップ
     */
    public Map<String, Object> getDebugMap() {
        // Also recreates an empty map after setDebugMap(null), so callers always get a usable map.
        if (mDebugMap == null) {
            mDebugMap = new HashMap<String, Object>();
        }
        return mDebugMap;
    }

    /**
     * @return the dialogContainer
     */
    public DialogContainer getDialogContainer() {
        return mDialogContainer;
    }

    /**
     * 何らかのエラーが発生したコンポーネントによって設定された場合にエラーコードを、
     * 特に問題が無かった場合に{@link SAgentErrorCode#NO_ERROR}が設定される
     * 
     * @return {@link SAgentErrorCode}
     */
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     *
     * @return frame
     */
    public ActionSpec getFrame() {
        return mFrame;
    }

    /**
     * @return node state
     */
    public NodeState getNodeState() {
        return mNodeState;
    }

    /**
     * レシピプロセッサコンテキストIDを返します。
     * 
     * @return UUID型のレシピプロセッサコンテキストID
     * 
     */
    public UUID getRecipeContextId() {
        return mRecipeContextId;
    }

    /**
     *
     * @return recipeLog
     */
    public SentenceContext getRecipeLog() {
        return mRecipeLog;
    }

    /**
     * 今回起動すべきコンポーネントの設定情報を設定
     * 
     * @param compoConfInfo FWで今回起動すべきと判断されたコンポーネントの設定情報
     */
    public void setComponentConfigItem(final ComponentConfigItem compoConfInfo) {
        this.mCompoConfItem = compoConfInfo;
    }

    /**
     *
     * 現在のノードを指し示すキーを更新
     * 
     * @param currentNodeKey 指し示す先のキー
     */
    public void setCurrentNodeKey(final String currentNodeKey) {
        this.mCurrentNodeKey = currentNodeKey;
    }

    /**
     * debug用マップをセット
     * 
     * @param debugMap デバッグマップ
     */
    public void setDebugMap(final Map<String, Object> debugMap) {
        this.mDebugMap = debugMap;
    }

    /**
     * @param dialogContainer the dialogContainer to set
     */
    public void setDialogContainer(final DialogContainer dialogContainer) {
        // Replacing the container also changes what the client info getters and setDialogInput act
        // on.
        this.mDialogContainer = dialogContainer;
    }

    /**
     * 
     *  input データプールのセット
     * 
     * @param input
     */
    public void setDialogInput(DialogInputObject input) {
        // Stores the input object itself in the current container, not a copy.
        this.mDialogContainer.setInput(input);
    }

    /**
     * 当該処理リクエスト中に発生したエラーをセット
     * 
     * @param errorCode {@link SAgentErrorCode}
     */
    public void setErrorCode(final SAgentErrorCode errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     *
     * @param frame frame
     */
    public void setFrame(final ActionSpec frame) {
        this.mFrame = frame;
    }

    /**
     * @param nodeState node state
     */
    public void setNodeState(final NodeState nodeState) {
        this.mNodeState = nodeState;
    }

    /**
     *
     * @param recipeLog recipeLog
     */
    public void setRecipeLog(SentenceContext recipeLog) {
        this.mRecipeLog = recipeLog;
    }

    @Override
    public String toString() {
        // By default reflectionToString skips transient and static fields, so the debug map,
        // recipe log and frame are not printed; the container appears through its own toString.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
