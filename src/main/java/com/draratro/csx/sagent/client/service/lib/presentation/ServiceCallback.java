/*
 * Receives three kinds of result from the service: recipe service info for a request, dialog
 * presentations, and errors. Both the info and error callbacks also report a ServiceStatus.
 */
package com.draratro.csx.sagent.client.service.lib.presentation;

import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceStatus;

/**
 * Callback interface for service info, presentations and errors.
 */
public interface ServiceCallback {

    /**
     * The request is passed back with its info, so the receiver can tell which request the info
     * answers.
     */
    void onServiceInfo(
            RecipeServiceInfoRequest request, RecipeServiceInfo info, SAgentException exceptionCode, ServiceStatus status);

    void onPresentation(DialogPresentationParcelable presentationParcelable);

    void onError(SAgentException errorCode, ServiceStatus serviceStatus);

}
