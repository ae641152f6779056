package jp.co.draratro.agent.client.model.dialog;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;

import jp.co.draratro.agent.client.model.common.PresenterItem;

/**
 * Selector class of Presenter items.
 */
public interface PresenterItemSelector {

    /**
     * Select a single presenterItem using given presentation.
     *
     * @param presentation presentation to use selector.
     * @return presenterItem selected.
     */
    PresenterItem selectPresenterItem(Presentation presentation);

}
