/*
 * Holds the event builder, message sender and link that every connection shares, so the provider
 * can build a fresh SdicAccessoryConnection each time the link reports connected.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class SdicAccessoryConnectionFactory<T> {

    private final SdicAccessoryEventBuilder<T> mEventBuilder;
    private final SdicAccessoryMessageSender<T> mMessageSender;
    private final SdicLinkWrapper mSdicLink;

    public SdicAccessoryConnectionFactory(SdicAccessoryEventBuilder<T> eventBuilder,
                                          SdicAccessoryMessageSender<T> messageSender,
                                          SdicLinkWrapper sdicLink) {

        mEventBuilder = eventBuilder;

        mMessageSender = messageSender;
        mSdicLink = sdicLink;
    }

    /**
     * Each call returns a new instance whose constructor at once registers its listeners on the
     * shared link.
     */
    public SdicAccessoryConnection<T> create() {
        return new SdicAccessoryConnection<T>(mSdicLink, mEventBuilder, mMessageSender);
    }
}
