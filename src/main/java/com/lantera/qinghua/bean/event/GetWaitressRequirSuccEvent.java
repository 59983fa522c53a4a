/*
 * Event wrapping a bean-package ServiceInfo, which is a different class from txim.ServiceInfo; the
 * no-arg constructor leaves mServiceInfo null.
 */
package com.lantera.qinghua.bean.event;

import com.lantera.qinghua.bean.ServiceInfo;

public class GetWaitressRequirSuccEvent {

    public ServiceInfo mServiceInfo;

    public GetWaitressRequirSuccEvent() {
    }

    public GetWaitressRequirSuccEvent(ServiceInfo serviceInfo) {
        mServiceInfo = serviceInfo;
    }
}
