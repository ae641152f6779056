package jp.co.draratro.agent.client.model.common;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;

/**
 * presentationに対する処理を表すinterface。<br>
 * PresentationControllerがpresentation毎に処理を委任する。
 */
public interface PresenterItem {

    /**
     * 入力されたpresentationに対する処理を実行する。
     */
    void runPresentation(Presentation presentation, PresentationContext presentationContext,
            PresenterItemListener presenterItemListener) throws InterruptedException;
}
