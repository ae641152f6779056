/*
 * Keeps the latest Bluetooth accessory state: headset and A2DP control states, the connected
 * device type, the phone mic/speaker selection, audio focus and a derived availability flag. An
 * inner AudioListener, handed out by getBtManagerStatesListener(), receives updates, stores them
 * in the outer fields and posts an AccessoryEvent naming what changed; it then recomputes
 * availability. Availability is derived from the device type and from the wearing status set
 * through setAccessoryStatus(). A separate AVAILABLE_STATUS_CHANGED event follows only when that
 * flag flips.
 */
package jp.co.draratro.agent.client.model.Accessory;

import android.content.Context;

import jp.co.draratro.agent.BtDeviceSupport;
import jp.co.draratro.agent.client.audio.AudioFocusState;
import jp.co.draratro.agent.client.audio.bt.A2dpControlState;
import jp.co.draratro.agent.client.audio.bt.A2dpDeviceState;
import jp.co.draratro.agent.client.audio.bt.AudioListener;
import jp.co.draratro.agent.client.audio.bt.BtAudioRoute;
import jp.co.draratro.agent.client.audio.bt.BtConnectionState;
import jp.co.draratro.agent.client.audio.bt.DeviceType;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioState;
import jp.co.draratro.agent.client.audio.bt.HeadsetConnectionState;
import jp.co.draratro.agent.client.audio.bt.HeadsetControlStates;
import jp.co.draratro.agent.client.audio.bt.HeadsetState;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.Accessory.AccessoryEvent.AccessoryEventType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to hold accessory states.
 */
public class AccessoryModel extends BaseModel {
    /**
     * Named after the runtime class's simple name, so a subclass logs under its own name.
     */
    private final Logger mLogger;
    private final AudioListener mBtManagerStatesListener = new BtManagerStatesListenerImpl();
    private HeadsetControlStates mHeadsetControlStates;
    private A2dpControlState mA2dpControlStates;
    private DeviceType mDeviceType;
    private boolean mIsPhoneMicSpeakerSelected;

    /**
     * Starts false by Java default; updateAvailableStatus() is its only writer and posts
     * AVAILABLE_STATUS_CHANGED each time it changes.
     */
    private boolean mAvailableStatus;
    private AccessoryWearingStatus mWearingStatus;
    private AudioFocusState mAudioFocusChange;


    public AccessoryModel(Context context) {
        super(context);

        mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
        // Until a listener callback arrives, the headset and A2DP states are placeholders with
        // null fields and DISCONNECTED states, so their getters do not return null at start.
        mHeadsetControlStates = new HeadsetControlStates(  // default headset state
                new HeadsetState(null, null, null, BtConnectionState.DISCONNECTED,
                        HeadsetAudioState.DISCONNECTED), HeadsetConnectionState.DISCONNECTED);
        mA2dpControlStates = new A2dpControlState(new A2dpDeviceState(null, null, null,
                BtConnectionState.DISCONNECTED));  // default a2dp state

        // Starts as not worn with audio focus LOSS, while mDeviceType stays null, which
        // getBtDeviceSupportInfo() maps to NoDevice.
        mWearingStatus = new AccessoryWearingStatus(false);
        mAudioFocusChange = AudioFocusState.LOSS;

        // Computes the first availability value; because mAvailableStatus starts false, an
        // AVAILABLE_STATUS_CHANGED event is posted from the constructor only if this check yields
        // true.
        updateAvailableStatus();
    }

    public A2dpControlState getA2dpControlStates() {
        return mA2dpControlStates;
    }

    public AudioFocusState getAudioFocusChange() {
        return mAudioFocusChange;
    }

    public AudioListener getBtManagerStatesListener() {
        return mBtManagerStatesListener;
    }

    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    public HeadsetControlStates getHeadsetControlStates() {
        return mHeadsetControlStates;
    }

    public boolean isAvailable() {
        return mAvailableStatus;
    }

    public boolean isPhoneMicSpeakerSelected() {
        return mIsPhoneMicSpeakerSelected;
    }

    /**
     * Only an AccessoryWearingStatus is acted on and any other AccessoryStatus is ignored. The
     * comparison is by reference, so a new instance with the same worn value is still stored and
     * logged, although availability then posts nothing unless its result differs.
     */
    public void setAccessoryStatus(AccessoryStatus status) {
        if (status instanceof AccessoryWearingStatus) {
            AccessoryWearingStatus wearingStatus =
                    AccessoryWearingStatus.class.cast(status);
            if (mWearingStatus != wearingStatus) {
                mWearingStatus = wearingStatus;
                mLogger.debug("setAccessoryStatus: {}", mWearingStatus);
                updateAvailableStatus();
            }
        }
    }

    /**
     * The result rests only on mDeviceType and mWearingStatus: an unsupported device gives false,
     * a Kizi device that passes isSupported() follows isWorn(), and any other supported device
     * gives true. Example: with type KIZI and a wearing status of false the result is false; after
     * setAccessoryStatus(new AccessoryWearingStatus(true)) it is true.
     */
    private boolean checkAvailable() {
        boolean available = true;

        final BtDeviceSupport btDeviceSupportInfo = getBtDeviceSupportInfo();

        mLogger.debug("connected device: {}", btDeviceSupportInfo.toString());

        // Unsupported
        if (!btDeviceSupportInfo.isSupported()) {
            mLogger.debug("device is not supported");
            available = false;
        } else if (btDeviceSupportInfo == BtDeviceSupport.Kizi) {
            available = mWearingStatus.isWorn();
        }

        return available;
    }

    /**
     * Maps GENERIC, KIZI and AMURO to their BtDeviceSupport values; null or any other DeviceType
     * falls back to NoDevice.
     */
    private BtDeviceSupport getBtDeviceSupportInfo() {
        BtDeviceSupport deviceSupportInfo = BtDeviceSupport.NoDevice;

        if (mDeviceType == DeviceType.GENERIC) {
            deviceSupportInfo = BtDeviceSupport.Generic;
        } else if (mDeviceType == DeviceType.KIZI) {
            deviceSupportInfo = BtDeviceSupport.Kizi;
        } else if (mDeviceType == DeviceType.AMURO) {
            deviceSupportInfo = BtDeviceSupport.Amuro;
        }
        return deviceSupportInfo;
    }

    private void updateAvailableStatus() {
        final boolean available = checkAvailable();

        // Posting only on a flip keeps the many recomputations made by the listener callbacks from
        // sending duplicate availability events.
        if (mAvailableStatus != available) {
            mAvailableStatus = available;
            mLogger.debug("update available state: {}", mAvailableStatus);
            postEvent(new AccessoryEvent(
                    AccessoryEventType.AVAILABLE_STATUS_CHANGED));
        }
    }

    /**
     * Writes the outer model's fields directly. In each callback the specific event is posted
     * before updateAvailableStatus() runs, so any AVAILABLE_STATUS_CHANGED comes after it.
     */
    private final class BtManagerStatesListenerImpl implements AudioListener {

        @Override
        public void onA2dpControlStatesChanged(A2dpControlState a2dpControlStates) {
            // Compared by reference: a new state object counts as a change even when its contents
            // equal the stored one, so an event is posted for it.
            if (mA2dpControlStates != a2dpControlStates) {
                mA2dpControlStates = a2dpControlStates;
                postEvent(new AccessoryEvent(AccessoryEventType.A2DP_CONTROL_STATE_CHANGED));
                updateAvailableStatus();
            }
        }

        @Override
        public void onAudioFocusChange(final AudioFocusState audioFocusChange) {
            mLogger.debug("BtManagerStatesListenerImpl#onAudioFocusChange() enter");
            mLogger.debug("BtManagerStatesListenerImpl#onAudioFocusChange() audioFocusChange:{}->{} "
                    + "then postEvent", mAudioFocusChange, audioFocusChange);
            // Unlike most callbacks there is no change check here; every call stores the value and
            // posts AUDIO_FOCUS_CHANGE, even when the focus state is unchanged.
            mAudioFocusChange = audioFocusChange;
            postEvent(new AccessoryEvent(AccessoryEventType.AUDIO_FOCUS_CHANGE));
            updateAvailableStatus();
            mLogger.debug("BtManagerStatesListenerImpl#onAudioFocusChange() leave");
        }

        @Override
        public void onDeviceChanged(BtAudioRoute btAudioRoute) {
            mLogger.debug("BtManagerStatesListenerImpl#onDeviceChanged() enter");
            // btAudioRoute is dereferenced at once, so it must not be null.
            final DeviceType btDeviceType = btAudioRoute.getDeviceType();
            if (mDeviceType != btDeviceType) {
                mLogger.debug("BtManagerStatesListenerImpl#onDeviceChanged() btDeviceType:{}->{} "
                        + "then postEvent", mDeviceType, btDeviceType);
                mDeviceType = btDeviceType;
                // A new device clears the phone mic/speaker selection back to false; only
                // HEADSET_DEVICE_CHANGED is posted, with no MIC_SPEAKER_SELECTION_CHANGED for this
                // reset.
                mIsPhoneMicSpeakerSelected = false;
                postEvent(new AccessoryEvent(AccessoryEventType.HEADSET_DEVICE_CHANGED));
                updateAvailableStatus();
            } else {
                mLogger.debug("BtManagerStatesListenerImpl#onDeviceChanged() btDeviceType:{}->{} "
                        + "then skip", mDeviceType, btDeviceType);
            }
            mLogger.debug("BtManagerStatesListenerImpl#onDeviceChanged() leave");
        }

        @Override
        public void onHeadsetAudioDisconnectedByGoogleNow() {
            mLogger.debug("BtManagerStatesListenerImpl#onHeadsetAudioDisconnectedByGoogleNow() enter");
            // The disconnect notices carry no state, so each call posts its event unconditionally.
            postEvent(new AccessoryEvent(
                    AccessoryEventType.HEADSET_AUDIO_DISCONNECTED_BY_GOOGLE_NOW));
            updateAvailableStatus();
            mLogger.debug("BtManagerStatesListenerImpl#onHeadsetAudioDisconnectedByGoogleNow() leave");
        }

        @Override
        public void onHeadsetAudioDisconnectedUnexpectedly() {
            mLogger.debug("BtManagerStatesListenerImpl#onHeadsetAudioDisconnectedUnexpectedly() "
                    + "enter");
            postEvent(new AccessoryEvent(
                    AccessoryEventType.HEADSET_AUDIO_DISCONNECTED_UNEXPECTEDLY));
            updateAvailableStatus();
            mLogger.debug("BtManagerStatesListenerImpl#onHeadsetAudioDisconnectedUnexpectedly() "
                    + "leave");
        }

        @Override
        public void onHeadsetControlStatesChanged(HeadsetControlStates headsetControlStates) {
            // The same reference check as the A2DP callback applies: a different object with equal
            // contents still posts HEADSET_CONTROL_STATE_CHANGED.
            if (mHeadsetControlStates != headsetControlStates) {
                mHeadsetControlStates = headsetControlStates;
                postEvent(new AccessoryEvent(AccessoryEventType.HEADSET_CONTROL_STATE_CHANGED));
                updateAvailableStatus();
            }
        }

        @Override
        public void onMicSpeakerSelectionChanged(boolean isPhoneMicSpeakerSelected) {
            mLogger.debug("BtManagerStatesListenerImpl#onMicSpeakerSelectionChanged(isPhoneMicSpeakerS"
                            + "elected:{}) enter",
                    isPhoneMicSpeakerSelected);
            // Only a real change of the flag is stored and announced; a repeated value is only
            // logged.
            if (mIsPhoneMicSpeakerSelected != isPhoneMicSpeakerSelected) {
                mLogger.debug("BtManagerStatesListenerImpl#onMicSpeakerSelectionChanged() isPhoneMicSpe"
                                + "akerSelected:{}->{} then postEvent",
                        mIsPhoneMicSpeakerSelected, isPhoneMicSpeakerSelected
                );
                mIsPhoneMicSpeakerSelected = isPhoneMicSpeakerSelected;
                postEvent(new AccessoryEvent(AccessoryEventType.MIC_SPEAKER_SELECTION_CHANGED));
                updateAvailableStatus();
            } else {
                mLogger.debug("BtManagerStatesListenerImpl#onMicSpeakerSelectionChanged() isPhoneMicSpe"
                                + "akerSelected:{}->{} then skip",
                        mIsPhoneMicSpeakerSelected, isPhoneMicSpeakerSelected
                );
            }
            mLogger.debug("BtManagerStatesListenerImpl#onMicSpeakerSelectionChanged() leave");
        }
    }
}
