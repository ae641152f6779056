package com.velnenor.hdl.core.accessory;

/**
 * Listener handed to {@link AccessoryMessageSender#post(Object, SendStatusListener)} to be told
 * about the send status of one message. The current connections report no status through it.
 */
public interface SendStatusListener {
}
