package jp.co.draratro.agent.client.model.dialog.user_act;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.api.event.Event;

/**
 * Act of User's event <br>
 * ユーザのイベントによるアクション<br>
 */
public class UserActEvent implements UserAct {
    /**
     * Recipe Event.<br>
     * レシピのイベント<br>
     */
    private final Event mEvent;

    /**
     * Constructor<br>
     *
     * @param event
     *            Recipe Event. <br>
     *            レシピのイベント<br>
     */
    public UserActEvent(final Event event) {
        // A null event fails here at construction, so getEvent never returns null.
        mEvent = Preconditions.checkNotNull(event);
    }

    /**
     * Get Recipe Event.<br>
     *
     * @return Recipe Event. <br>
     *         レシピのイベント<br>
     */
    public Event getEvent() {
        return mEvent;
    }

    @Override
    public String toString() {
        // Builds the text through the j helper; the event itself is printed, so its own toString
        // decides the output.
        return MoreObjects.toStringHelper(UserActEvent.class).add("mEvent", mEvent) // NOPMD
                .toString();
    }
}
