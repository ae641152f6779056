/*
 * Base for senders that deliver a payload of type T over an SDIC link; each sender creates its own
 * SdicProtocol at construction, which subclasses reach through getProtocol().
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public abstract class SdicAccessoryMessageSender<T> {

    private final SdicProtocol mProtocol;

    public SdicAccessoryMessageSender() {
        mProtocol = new SdicProtocol();
    }

    public SdicProtocol getProtocol() {
        return mProtocol;
    }

    public abstract void request(T data, SdicLinkWrapper link);
}
