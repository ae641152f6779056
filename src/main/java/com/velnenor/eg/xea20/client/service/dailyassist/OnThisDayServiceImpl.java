/*
 * Builds a news-style dialog item from a title, a page URL and a display text, and returns it as
 * JSON. An anonymous RecipeResult supplies a presentation set holding one news presentation. A
 * system dialog item with a no-error code wraps that result, and a container tagged with the
 * DialogItem type serializes it.
 */
package com.velnenor.eg.xea20.client.service.dailyassist;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentationImplement;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.velnenor.agent.asset.common.json.JsonableContainer;
import com.velnenor.eg.xea20.pfservice.dailyassist.OnThisDayService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.recipe.execution.presentation.impl.PresentationSetImpl;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.kizi.model.history.item.KiziSystemDialogItem;

public class OnThisDayServiceImpl implements OnThisDayService {
    @Override
    public String getDialogItem(String titleDisp, String pageURL, String dispText) {
        // The presentation set is created inside getPresentationSet, so a new set is built from
        // the captured arguments on each call instead of once up front.
        RecipeResult recipeResult = new RecipeResult() {
            @Override
            public PresentationSet getPresentationSet() {
                NewsPresentationImplement newsPresenationImplement = new NewsPresentationImplement();
                // Exactly one reading item is listed; titleDisp is the third constructor argument
                // and pageURL the last, while the other fields are empty apart from the seventh,
                // which is a single space.
                newsPresenationImplement.setReadingItemList(Collections.singletonList(new NewsReadingItem(
                        "",
                        "",
                        titleDisp,
                        "",
                        "",
                        "",
                        " ",
                        pageURL)));

                // The speech text is empty, so this message carries only dispText as its displayed
                // aggregate name.
                SpeechPresentationMessage newsAggregateName = new SpeechPresentationMessage("");
                newsAggregateName.setDispText(dispText, null);
                newsPresenationImplement.setNewsAggregateName(newsAggregateName);

                List<Presentation> presentationList = new ArrayList<>();
                presentationList.add(newsPresenationImplement);

                // The set is marked DONE with normal response complexity, so this dialog turn is
                // complete.
                return new PresentationSetImpl(presentationList, DialogState.DONE, null, null, ResponseComplexity.NORMAL);
            }

            @Override
            public long getStartedTime() {
                // A fixed start time of zero is reported.
                return 0;
            }
        };

        KiziSystemDialogItem recipe = new KiziSystemDialogItem(SAgentErrorCode.NO_ERROR, recipeResult);

        // The container records DialogItem.class along with the item, so the JSON carries the
        // declared type and not only the concrete one.
        return JsonableContainer.toJson(new JsonableContainer(DialogItem.class, recipe));
    }
}
