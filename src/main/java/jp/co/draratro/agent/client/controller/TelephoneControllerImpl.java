/*
 * Looks up the telephone model from the model factory at construction and keeps it;
 * TelephoneController declares no methods to pass on.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.telephone.TelephoneModel;

/**
 * Implementation of TelephoneController.
 */
public class TelephoneControllerImpl implements TelephoneController {

  private TelephoneModel mTelephoneModel;

  public TelephoneControllerImpl(final ModelFactory modelFactory) {
    // A null factory fails here, before getModel is called.
    checkNotNull(modelFactory);

    mTelephoneModel = modelFactory.getModel(ModelType.TELEPHONE);
  }
}
