package jp.co.draratro.agent.client.model.telephone;

import java.io.Closeable;

/**
 * Monitor telephony state.
 */
public interface TelephoneStateMonitor extends Closeable {
}
