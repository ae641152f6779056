/*
 * Holds the OOBE model given at construction and rejects null; OobeController declares no methods,
 * so there is nothing to pass on.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import jp.co.draratro.agent.client.model.oobe.OobeModel;

/**
 * Implementation of OobeController.
 */
public class OobeControllerImpl implements OobeController {

  private OobeModel mOobeModel;

  public OobeControllerImpl(final OobeModel oobeModel) {
    checkNotNull(oobeModel);

    this.mOobeModel = oobeModel;
  }
}
