/*
 * Creates one SdicAccessory per name and address, each with its own connection factory and
 * connection provider. The adapter, configuration, event builder, message sender and link wrapper
 * are held from construction and shared by every accessory this factory creates. Only the provider
 * is bound to the given address.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import android.bluetooth.BluetoothAdapter;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryFactory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.utils.HostAppLog;

public class SdicAccessoryFactory<T> implements AccessoryFactory {

    private final static Class<SdicAccessoryFactory> LOG_TAG = SdicAccessoryFactory.class;
    private final SdicAccessoryControllerConfiguration mConfiguration;

    private final BluetoothAdapter mBtAdapter;
    private final SdicLinkWrapper mSdicLinkWrapper;

    private final SdicAccessoryMessageSender<T> mMessageSender;
    private final SdicAccessoryEventBuilder<T> mEventBuilder;

    public SdicAccessoryFactory(BluetoothAdapter btAdapter,
                                SdicAccessoryControllerConfiguration configuration,
                                SdicAccessoryEventBuilder eventBuilder,
                                SdicAccessoryMessageSender messageSender,
                                SdicLinkWrapper sdicLinkWrapper) {
        mBtAdapter = btAdapter;
        mConfiguration = configuration;

        mEventBuilder = eventBuilder;
        mMessageSender = messageSender;
        mSdicLinkWrapper = sdicLinkWrapper;
    }

    /**
     * A new connection factory and provider are built on each call, so no connection object is
     * shared between accessories; the same link wrapper reaches both of them.
     */
    @Override
    public Accessory create(String accessoryName,
                                                     AccessoryAddress accessoryAddress) {

        // Logged at debug level on every creation, with both name and address.
        HostAppLog.d(LOG_TAG, "Creating new accessory: %s %s.", accessoryName, accessoryAddress);

        SdicAccessoryConnectionFactory connectionFactory = new SdicAccessoryConnectionFactory<>(
                mEventBuilder,
                mMessageSender,
                mSdicLinkWrapper);
        // Bound to this accessory's address; the connection factory above is built without it.
        SdicAccessoryConnectionProvider connectionProvider = new SdicAccessoryConnectionProvider<>(
                accessoryAddress,
                mBtAdapter,
                connectionFactory,
                mSdicLinkWrapper);
        return new SdicAccessory<>(accessoryName, mConfiguration,
                accessoryAddress, connectionProvider);
    }
}
