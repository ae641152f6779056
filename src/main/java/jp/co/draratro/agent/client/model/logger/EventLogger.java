/*
 * Passes non-utterance event logs on to the client manager. The constructor and logging both
 * reject null with a NullPointerException, before any trace output or forwarding happens.
 */
package jp.co.draratro.agent.client.model.logger;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.manager.ClientManager;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;

import jp.co.draratro.agent.client.model.DialogCoreManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ロギング(非発話)
 *
 */
public class EventLogger implements DialogCoreManager {

    private Logger mLogger = LoggerFactory.getLogger(EventLogger.class);

    private ClientManager mClientManager;

    public EventLogger(ClientManager dialogCore) {
        Preconditions.checkNotNull(dialogCore);
        this.mClientManager = dialogCore;
    }

    public void logging(SAgentClientLoggingLog eventLog) {
        Preconditions.checkNotNull(eventLog);
        mLogger.trace("logging() : eventLog={}", eventLog);
        mClientManager.logging(eventLog);
    }
}
