/*
 * Asks the given ClientManager for client update info or service notices. The constructor rejects
 * a null manager with NullPointerException, and each check method only issues the request and
 * returns nothing.
 */
package jp.co.draratro.agent.client.model.service_info;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.manager.ClientManager;

import jp.co.draratro.agent.client.model.DialogCoreManager;

public class ServiceConditionChecker implements DialogCoreManager {

    private ClientManager mClientManager;

    public ServiceConditionChecker(ClientManager clientManager) {
        Preconditions.checkNotNull(clientManager);
        mClientManager = clientManager;
    }

    public void checkClientUpdateInfo() {
        mClientManager.requestClientUpdateInfo();
    }

    public void checkServiceNotice() {
        mClientManager.requestServiceNotice();
    }
}
