package jp.co.draratro.agent.client.model.event;

import de.greenrobot.event.EventBus;

/**
 * This is event bus used for Model I/F. <br>
 * Model I/Fを利用したイベントのバスです。<br>
 */
public final class ModelEventBus {

    private ModelEventBus() {
    }

    /**
     * Post event object. <br>
     * イベントを送信します。<br>
     *
     * @param object
     *            event object. <br>
     *            イベントオブジェクト<br>
     */
    public static void post(final ModelEventObject object) {
        // All observers share the one default EventBus, so any registered observer with a matching
        // handler receives the object.
        EventBus.getDefault().post(object);
    }

    /**
     * Register event observer.<br>
     * イベントを受信するオブジェクトを登録します。<br>
     *
     * @param target
     *            observer<br>
     *            登録するオブジェクト<br>
     */
    public static void register(final ModelEventObserver target) {
        // Registering twice is skipped, so repeated register calls from the same observer are
        // harmless.
        if (EventBus.getDefault().isRegistered(target)) {
            return;
        }
        EventBus.getDefault().register(target);
    }

    /**
     * Unregister event observer.<br>
     * イベントを受信するオブジェクトを破棄します。<br>
     *
     * @param target
     *            observer<br>
     *            破棄するオブジェクト<br>
     */
    public static void unregister(final ModelEventObserver target) {
        // Callers must pair this with register; unregistering is left to the default bus.
        EventBus.getDefault().unregister(target);
    }
}
