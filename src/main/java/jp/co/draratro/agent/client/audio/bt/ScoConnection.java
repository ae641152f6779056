/*
 * Common contract for an SCO audio link: a status check, opening with a settle time, and closing.
 */
package jp.co.draratro.agent.client.audio.bt;

public interface ScoConnection {

    boolean isConnected();

    boolean connect(long stabilizeMillis) throws InterruptedException;

    boolean disconnect() throws InterruptedException;
}
