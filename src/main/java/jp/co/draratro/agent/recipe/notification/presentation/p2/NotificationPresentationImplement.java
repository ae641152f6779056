package jp.co.draratro.agent.recipe.notification.presentation.p2;

/**
 * Implementation for {@link NotificationPresentation}.
 */
public final class NotificationPresentationImplement extends NotificationPresentation {

    /**
     * Command type and event ID start as null and stay null until their setters run; the notified
     * item also starts null.
     */
    private NotificationPresentationCommandType mCommandType = null;

    private String mNotifiedItem;

    private String mEventId = null;

    @Override
    public NotificationPresentationCommandType getCommandType() {
        return mCommandType;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }

    @Override
    public String getNotifiedItem() {
        return mNotifiedItem;
    }

    /**
     * Set command type.
     *
     * @param commandType Command type.
     */
    public void setCommandType(NotificationPresentationCommandType commandType) {
        // Setters accept null, so every getter may return null even after a set call.
        mCommandType = commandType;
    }

    /**
     * Set event ID.
     *
     * @param eventId Event ID.
     */
    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    /**
     * Set notified item.
     *
     * @param notifiedItem Notified item
     */
    public void setNotifiedItem(String notifiedItem) {
        mNotifiedItem = notifiedItem;
    }

}
