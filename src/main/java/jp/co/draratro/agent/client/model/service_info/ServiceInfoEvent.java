/*
 * Wraps one ServiceInfo as a model event. The constructor throws NullPointerException on null, so
 * getServiceInfo never returns null.
 */
package jp.co.draratro.agent.client.model.service_info;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.ServiceInfo;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

public class ServiceInfoEvent implements ModelEventObject {

    private ServiceInfo mServiceInfo;

    public ServiceInfoEvent(ServiceInfo serviceInfo) {
        Preconditions.checkNotNull(serviceInfo);
        mServiceInfo = serviceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return mServiceInfo;
    }
}
