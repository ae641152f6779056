/*
 * Marker type for the statuses passed to AccessoryModel.setAccessoryStatus().
 */
package jp.co.draratro.agent.client.model.Accessory;

public interface AccessoryStatus {
}
