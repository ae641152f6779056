/*
 * Forwards client settings to the dialog core's initialization, and does nothing else. The
 * constructor rejects a null core with a NullPointerException, so the delegate in initialize is
 * never null.
 */
package jp.co.draratro.agent.client.model.init;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.manager.ClientManager;
import com.draratro.csx.sagent.client.manager.ClientSettings;

import jp.co.draratro.agent.client.model.DialogCoreManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogInitializer implements DialogCoreManager {
    private final Logger mLogger = LoggerFactory.getLogger(DialogInitializer.class);

    private ClientManager mDialogCore;

    public DialogInitializer(ClientManager dialogCore) {
        Preconditions.checkNotNull(dialogCore);
        this.mDialogCore = dialogCore;
    }

    public void initialize(ClientSettings clientSettings) {
        mLogger.debug("initialize locale:{}", clientSettings);
        mDialogCore.initialize(clientSettings);
    }
}
