/*
 * Fetches the user-policy model from the model provider once at construction and keeps it;
 * UserPolicyController declares no methods.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.lisence.UserPolicyModel;

/**
 * Implementation of UserPolicyController.
 */
public class UserPolicyControllerImpl implements UserPolicyController {

  private UserPolicyModel userPolicyModel;

  public UserPolicyControllerImpl(final ModelProvider modelProvider) {
    // A null provider throws NullPointerException before the model lookup.
    checkNotNull(modelProvider);

    userPolicyModel = modelProvider.getModel(ModelType.USER_POLICY);
  }
}
