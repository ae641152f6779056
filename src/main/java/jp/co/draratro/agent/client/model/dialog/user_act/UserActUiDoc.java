package jp.co.draratro.agent.client.model.dialog.user_act;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

/**
 * Act of user's operation on uidoc <br>
 * ユーザのUiDocに対する操作によるアクション<br>
 */
public class UserActUiDoc implements UserAct {
    /**
     * The uidoc that receives user's operation. <br>
     * ユーザの操作を受け取ったUiDoc<br>
     */
    private final UiDoc mUiDoc;

    /**
     * Constructor<br>
     *
     * @param uiDoc
     *            The uidoc that received user's operation. <br>
     *            ユーザの操作を受け取ったUiDoc<br>
     */
    public UserActUiDoc(final UiDoc uiDoc) {
        // A null UiDoc fails here at construction, so getUiDoc never returns null and callers need
        // no null check.
        mUiDoc = Preconditions.checkNotNull(uiDoc);
    }

    /**
     * Get the uidoc that received user's operation.<br>
     *
     * @return The uidoc that received user's operation. <br>
     *         ユーザの操作を受け取ったUiDoc<br>
     */
    public UiDoc getUiDoc() {
        return mUiDoc;
    }

    @Override
    public String toString() {
        // The UiDoc is printed through its own toString.
        return MoreObjects.toStringHelper(UserActUiDoc.class).add("mUiDoc", mUiDoc) // NOPMD
                .toString();
    }
}
