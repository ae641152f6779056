/*
 * Keeps an agent session handed in from outside and passes accessory status to the accessory
 * model. That model is taken once from the model factory in the constructor. The session is only
 * stored and returned and plays no part in status updates.
 */
package jp.co.draratro.agent.client.controller;

import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.Accessory.AccessoryStatus;
import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.service.accessory.AgentSession;

/**
 * Controller for accessory status
 */
public class AccessoryControllerImpl implements AccessoryController2 {

  private final AccessoryModel mAccessoryModel;
  /**
   * Null until setSession is first called; getSession returns whatever was set last, including
   * null.
   */
  private AgentSession session;

  public AccessoryControllerImpl(ModelFactory modelFactory) {
    mAccessoryModel = modelFactory.getModel(ModelType.ACCESSORY);
  }

  @Override
  public AgentSession getSession() {
    return session;
  }

  @Override
  public void setAccessoryStatus(final AccessoryStatus status) {
    mAccessoryModel.setAccessoryStatus(status);
  }

  @Override
  public void setSession(AgentSession session) {
    this.session = session;
  }

}
