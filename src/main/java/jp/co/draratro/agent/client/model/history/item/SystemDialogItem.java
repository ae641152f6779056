/*
 * Records one system response in the dialog history: an error code that may be null, the
 * PresentationSet from a recipe result, and a creation time. getPresentation scans that set in
 * order and returns the first presentation whose class is the requested type or a subtype of it.
 * The error code and presentation set are transient, so after Java serialization only the
 * timestamp keeps its value and both fields come back null.
 */
package jp.co.draratro.agent.client.model.history.item;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.model.logger.SystemUtteranceLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemDialogItem implements Serializable, DialogItem, SystemUtteranceLog {
    private static final long serialVersionUID = 2083426002444714015L;
    private transient final Logger mLogger = LoggerFactory.getLogger(SystemDialogItem.class);

    /**
     * Time at which this dialog item was created. <br>
     * ダイアグログアイテムを作成した日時<br>
     */
    private final long mTimeStamp;

    /**
     * Error code <br>
     * エラーコード<br>
     */
    private final transient SAgentErrorCode mErrorCode;

    /**
     * Recipe execution set. <br>
     * レシピ実行結果<br>
     */
    private final transient PresentationSet mPresentationSet;

    /**
     * Constructor <br>
     *
     * @param errorCode
     *            Error code<br>
     *            エラーコード<br>
     * @param recipeResult
     *            Recipe result that holds the Presentation objects<br>
     *            Presentation群を持つレシピ実行結果<br>
     */
    public SystemDialogItem(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
        super();
        Preconditions.checkNotNull(recipeResult);
        this.mErrorCode = errorCode;
        // The recipe result and its PresentationSet must both be non-null; the error code is not
        // checked.
        mPresentationSet = Preconditions.checkNotNull(recipeResult.getPresentationSet());
        mTimeStamp = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the first match in set order, or null when nothing matches; asking for Presentation
     * itself returns the first item, because every item's class is assignable to it. T is inferred
     * at the call site and is not tied to presentationClass, so the caller must choose a T that
     * the found class actually satisfies.
     */
    public <T extends Presentation> T getPresentation(final Class<? extends Presentation> presentationClass) {
        Preconditions.checkNotNull(presentationClass);
        Presentation found = null;
        for (final Presentation item: getPresentationSet().getPresentations()) {
            if (presentationClass.isAssignableFrom(item.getClass())) {
                found = item;
                break;
            }
        }
        if (found == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        final T result = (T) found;
        return result;
    }

    /**
     * Get PresentationSet. <br>
     * PresentationSetを取得します。<br>
     *
     * @return PresentationSet. <br>
     *         PresentationSet<br>
     */
    @Override
    public PresentationSet getPresentationSet() {
        return mPresentationSet;
    }

    /**
     * Get time stamp. <br>
     * Get time stamp.<br>
     */
    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }
}
