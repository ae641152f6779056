/*
 * Declares the accessory controller: it keeps an agent session you can set and read, and it passes
 * accessory status on to the model.
 */
package jp.co.draratro.agent.client.controller;

import jp.co.draratro.agent.client.model.Accessory.AccessoryStatus;
import jp.co.draratro.agent.service.accessory.AgentSession;

/**
 * Interface for AccessoryController
 */
public interface AccessoryController2 extends Controller {

  void setSession(AgentSession session);

  void setAccessoryStatus(AccessoryStatus status);

  AgentSession getSession();
}
