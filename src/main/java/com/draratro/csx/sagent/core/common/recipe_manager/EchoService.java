package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.fw.messaging.service.SAgentService;

/**
 * A service contract. The size passed to getRandomData is read as a byte count.
 */
public interface EchoService extends SAgentService {

    /**
     * Echo send String content
     *
     * @param input
     */
    String echo(String input);

    /**
     * Get random data of requested size.
     *
     * @param sizeInBytes
     */
    String getRandomData(int sizeInBytes);
}
