package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

/**
 * DialogConductorのメソッドのイベントを通知するリスナー。
 * 提示領域のないRecipeBackgroundDialogTask用。
 */
public interface DialogConductBgListener {
    /**
     * RecipeBackgroundDialogTask開始時に通知される。
     */
    void onRecipeBackgroundDialogTaskStart();

    /**
     * RecipeBackgroundDialogTask終了時に通知される。
     *
     * @param errorCode 対話終了時に発生しエラーコード。正常時はnull
     * @param webApiResponseServiceStatus 対話終了時のWebAPIレスポンスのサービスステータス。正常時はServiceStatus.NORMAL。
     * @param recipeResult 対話結果
     */
    void onRecipeBackgroundDialogTaskEnd(final SAgentErrorCode errorCode,
                                         final ServiceStatus webApiResponseServiceStatus, final RecipeResult recipeResult);
}
