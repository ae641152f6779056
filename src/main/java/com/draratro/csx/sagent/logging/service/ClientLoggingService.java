/*
 * Service contract with one operation that accepts any SAgentClientLog subtype, error reports and
 * event logs alike, for recording.
 */
package com.draratro.csx.sagent.logging.service;

import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.logging.log.SAgentClientLog;

public interface ClientLoggingService extends SAgentService {
    /**
     * クライアントログを記録する.<br>
     *
     * @param log クライアントログ
     */
    void logging(SAgentClientLog log);
}
