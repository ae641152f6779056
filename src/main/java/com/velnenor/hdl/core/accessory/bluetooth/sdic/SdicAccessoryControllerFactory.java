/*
 * Assembles an AccessoryController for SDIC Bluetooth accessories from the context, event builder,
 * message sender, configuration and service starter given at construction. Each create() call
 * builds a fresh graph. It reads the default Bluetooth adapter, wraps shared-preferences storage
 * for saved accessory addresses and matches devices against the configured names. It then chains a
 * bonder, an SdicAccessoryFactory and a BluetoothAccessoryProvider, and hands them with a new
 * BluetoothController to the controller. Only the link wrapper, fetched once per factory, is
 * reused across calls.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.velnenor.hdl.core.HostappServiceFactory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryControllerFactory;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.accessory.ServiceStarter;
import com.velnenor.hdl.core.accessory.bluetooth.AndroidBluetoothBonder;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothAccessoryProvider;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hdl.core.utils.DeviceMatcher;

public class SdicAccessoryControllerFactory<T> implements HostappServiceFactory,
        AccessoryControllerFactory {

    private static final Class<SdicAccessoryControllerFactory> LOG_TAG =
            SdicAccessoryControllerFactory.class;

    private final Context mContext;

    private final SdicAccessoryEventBuilder<T> mEventBuilder;
    private final SdicAccessoryMessageSender<T> mMessageSender;
    private final SdicAccessoryControllerConfiguration mConfiguration;
    /**
     * Fetched once, when this factory is constructed, and passed to every SdicAccessoryFactory
     * that create() builds, so all accessories from this factory talk through this one wrapper.
     */
    private final SdicLinkWrapper mSdicLinkWrapper = SdicLinkWrapper.getInstance();
    private final ServiceStarter mAccessoryServiceStarter;

    public SdicAccessoryControllerFactory(Context context,
                                          SdicAccessoryEventBuilder<T> eventBuilder,
                                          SdicAccessoryMessageSender<T> messageSender,
                                          SdicAccessoryControllerConfiguration configuration,
                                          ServiceStarter accessoryServiceStarter) {
        mContext = context;
        mEventBuilder = eventBuilder;
        mMessageSender = messageSender;
        mConfiguration = configuration;
        mAccessoryServiceStarter = accessoryServiceStarter;
    }

    /**
     * Returns a new controller on every call; nothing built here is cached, so two calls give two
     * independent bonders, providers and controllers.
     */
    @Override
    public AccessoryController<T> create() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        PersistentAccessoryAddressStorage addressStorage = new PersistentAccessoryAddressStorage(
                new SharedPreferencesStorage(mContext)
        );
        // Built from the configured device names and handed only to the bonder.
        DeviceMatcher deviceMatcher = new DeviceMatcher(mConfiguration.getDeviceNames());

        // This one bonder instance is passed to both the accessory provider and the controller, so
        // both work with the same object.
        AndroidBluetoothBonder bluetoothBonder = new AndroidBluetoothBonder(btAdapter, mContext,
                deviceMatcher);

        SdicAccessoryFactory accessoryFactory = new SdicAccessoryFactory<T>(btAdapter, mConfiguration,
                mEventBuilder, mMessageSender,
                mSdicLinkWrapper);

        BluetoothAccessoryProvider<T> accessoryProvider = new BluetoothAccessoryProvider<>(
                btAdapter,
                addressStorage,
                bluetoothBonder,
                accessoryFactory);

        BluetoothController bluetoothController = new BluetoothController(mContext);

        return new AccessoryController<>(mContext,
                bluetoothController,
                bluetoothBonder,
                accessoryProvider,
                mAccessoryServiceStarter);
    }
}
