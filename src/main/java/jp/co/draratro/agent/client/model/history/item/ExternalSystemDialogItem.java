/*
 * Holds one dialog history entry for output from an external system: a creation time from the
 * system clock, the presentations to show, and a dialog state. Each presentation is stored as a
 * PresentationJson, which is its class name plus Gson JSON, and getPresentations rebuilds new
 * objects from that JSON on every call.
 */
package jp.co.draratro.agent.client.model.history.item;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.core.DialogState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExternalSystemDialogItem implements Serializable, DialogItem {
    private static final long serialVersionUID = -5431685209587755125L;
    private final long mTimeStamp;
    private final List<PresentationJson> mPresentations = new ArrayList<PresentationJson>();
    private final DialogState mDialogState;

    public ExternalSystemDialogItem(final Presentation presentation, final DialogState dialogState) {
        // Wraps the single presentation in a one-element list, so a null presentation passes the
        // list check and then fails in PresentationJson's null check.
        this(Collections.singletonList(presentation), dialogState);
    }

    /**
     * Constructor <br>
     *
     * @param presentations
     *            Drawing contents<br>
     *            描画内容<br>
     */
    public ExternalSystemDialogItem(final List<Presentation> presentations, final DialogState dialogState) {
        super();
        Preconditions.checkNotNull(presentations);
        mTimeStamp = System.currentTimeMillis();
        // Each presentation is turned into JSON here, so later changes to the passed objects do
        // not reach this item.
        for (final Presentation presentation : presentations) {
            mPresentations.add(new PresentationJson(presentation));
        }
        // The dialog state is not checked and may be null.
        mDialogState = dialogState;
    }

    public DialogState getDialogState() {
        return mDialogState;
    }

    public List<Presentation> getPresentations() {
        final List<Presentation> presentations = new ArrayList<Presentation>();
        for (final PresentationJson presentation : mPresentations) {
            presentations.add(presentation.getPresentation());
        }
        return presentations;
    }

    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ExternalSystemDialogItem.class).add("mTimeStamp", mTimeStamp)
                .add("mPresentations", mPresentations) // NOPMD
                .toString();
    }
}
