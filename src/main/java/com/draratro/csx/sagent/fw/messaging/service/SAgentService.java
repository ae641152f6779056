package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Things SAgent can perform.
 *
 */
public interface SAgentService extends Transportable {
}
