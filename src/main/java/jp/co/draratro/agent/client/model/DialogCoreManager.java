/*
 * Empty interface with no methods declared.
 */
package jp.co.draratro.agent.client.model;

public interface DialogCoreManager {
}
