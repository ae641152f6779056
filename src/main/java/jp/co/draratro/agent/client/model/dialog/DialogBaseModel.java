package jp.co.draratro.agent.client.model.dialog;

import android.content.Context;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionListener;

/**
 * Base class of dialog models
 *
 */
public abstract class DialogBaseModel extends BaseModel implements InteractionListener {
    /**
     * Constructor.
     *
     * @param context Application context.
     */
    public DialogBaseModel(Context context) {
        // Only passes the context on; subclasses supply the InteractionListener callbacks.
        super(context);
    }
}
