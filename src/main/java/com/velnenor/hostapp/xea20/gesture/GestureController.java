package com.velnenor.hostapp.xea20.gesture;

import com.velnenor.gesture.GestureSample;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class provides definition of enums and interactive methods for other classes.
 */
public class GestureController {

    public static final String FEATURE_NAME = "hostapp_feature_gesture";

    private static final Class<GestureController> LOG_TAG = GestureController.class;

    private DetectionType mDetectionType = DetectionType.NONE;

    private OperationType mOperationType = OperationType.NONE;

    public DetectionType getDetectionType() {
        return mDetectionType;
    }

    public OperationType getOperationType() {
        return mOperationType;
    }

    /**
     * The four single-gesture bits NOD 0x01, SWING 0x02, LEFT 0x04 and RIGHT 0x08 combine into
     * MASK_ALL, 0x0F.
     */
    public static final int MASK_ALL = 0x0F;

    public static final int MASK_LEFT = 0x04;

    public static final int MASK_NOD = 0x01;

    public static final int MASK_RIGHT = 0x08;

    public static final int MASK_SWING = 0x02;

    /**
     * Type of requesting gesture detection.
     */
    public static enum DetectionType {
        /** Not used */
        NONE(0),
        /** Use gesture detection NOD */
        NOD(GestureController.MASK_NOD),
        /** Use gesture detection SWING */
        SWING(GestureController.MASK_SWING),
        /** Use gesture detection NOD and SWING */
        NOD_SWING(GestureController.MASK_NOD | GestureController.MASK_SWING),
        /** Use gesture detection LEFT and RIGHT */
        LEFT_RIGHT(GestureController.MASK_LEFT | GestureController.MASK_RIGHT),
        /** Use gesture detection NOD, LEFT and RIGHT */
        NOD_LEFT_RIGHT(GestureController.MASK_NOD | GestureController.MASK_LEFT | GestureController.MASK_RIGHT),
        /** Use all gesture detection */
        NOD_SWING_LEFT_RIGHT(GestureController.MASK_ALL);

        private int mMask = 0;

        private DetectionType(final int mask) {
            mMask = mask;
        }

        /**
         * Check whether specified gesture type is included in the setting mask
         * @param gestureType Specify gesture type to be checked
         * @return true, the gesture type is included in the mask
         */
        public boolean isSupport(final GestureType gestureType) {
            int check_mask = gestureType.getMask();

            // All bits of the gesture mask must be present; NONE has mask 0, so it is reported as
            // supported by every detection type.
            return (mMask & check_mask) == check_mask;
        }
    }

    /**
     * Gesture type
     */
    public static enum GestureType {
        NONE(0),
        NOD(MASK_NOD),
        SWING(MASK_SWING),
        LEFT(MASK_LEFT),
        RIGHT(MASK_RIGHT);

        private int mMask;

        private GestureType(final int mask) {
            mMask = mask;
        }

        public int getMask() {
            return mMask;
        }
    }

    /**
     * Kind of gesture operation in use.
     */
    public static enum OperationType {
        /**
         * The first argument is a priority, where a higher number means higher priority; a null
         * sound map means no gesture in that operation plays a sound.
         */
        NONE(0, DetectionType.NONE, null),
        ANYTIME_TALK(35, DetectionType.NOD_SWING, null),
        USER_CONFIRM(20, DetectionType.NOD_SWING, new HashMap<GestureType, Integer>() {
            {
                put(GestureType.NOD, R.raw.sf_agent_06_agent_response);
                put(GestureType.SWING, R.raw.sf_agent_07_agent_no_cancel);
            }
        }),
        VOICE_INTERACTION(15, DetectionType.SWING, null),
        RING_CONFIRM(200, DetectionType.NOD_SWING, new HashMap<GestureType, Integer>() {
            {
                put(GestureType.NOD, R.raw.sf_agent_06_agent_response);
                put(GestureType.SWING, R.raw.sf_agent_07_agent_no_cancel);
            }
        }),
        MEDIA_CONTROL(10, DetectionType.LEFT_RIGHT, new HashMap<GestureType, Integer>() {
            {
                put(GestureType.LEFT, R.raw.sf_14_action_minus);
                put(GestureType.RIGHT, R.raw.sf_15_action_plus);
            }
        }),
        EXTERNAL_API(30, DetectionType.NOD_SWING, new HashMap<GestureType, Integer>() {
            {
                put(GestureType.NOD, R.raw.sf_agent_06_agent_response);
                put(GestureType.SWING, R.raw.sf_agent_07_agent_no_cancel);
            }
        }),
        TRAINING(40, DetectionType.NOD_SWING_LEFT_RIGHT, null),
        DEBUG(300, DetectionType.NOD_SWING_LEFT_RIGHT, new HashMap<GestureType, Integer>() {
            {
                put(GestureType.NOD, R.raw.sf_agent_06_agent_response);
                put(GestureType.SWING, R.raw.sf_agent_07_agent_no_cancel);
                // In DEBUG, LEFT and RIGHT reuse the NOD response sound rather than the minus and
                // plus sounds.
                put(GestureType.LEFT, R.raw.sf_agent_06_agent_response);
                put(GestureType.RIGHT, R.raw.sf_agent_06_agent_response);
            }
        });

        private int mPriority = 0;

        private DetectionType mDetectionType = DetectionType.NONE;

        private Map<GestureType, Integer> mSoundMap;

        private OperationType(final int priority, final DetectionType type,
                final Map<GestureType, Integer> soundMap) {
            mPriority = priority;
            mDetectionType = type;
            mSoundMap = soundMap;
        }

        public DetectionType getDetectionType() {
            return mDetectionType;
        }

        public int getPriority() {
            return mPriority;
        }

        /**
         * Returns sound id for parameter of gesture type of current operation type.
         * @param gestureType type of gesture
         * @return sound id, if there is no sound for the gesture type, returns 0
         */
        public int getSoundId(final GestureType gestureType) {
            // Returns 0 both when the operation has no sound map and when the gesture has no
            // entry, so callers must treat 0 as "no sound".
            Integer id = 0;

            if (mSoundMap == null) {
                return id;
            }

            id = mSoundMap.get(gestureType);

            if (id == null) {
                id = 0;
            }

            return id;
        }

        public boolean isSupport(final GestureType type) {
            return mDetectionType.isSupport(type);
        }
    }

    private List<GestureDetectRequestListener> mGestureDetectRequestListeners;

    private List<GestureListener> mGestureListeners;

    private List<MotionDataListener> mMotionDataListeners;

    private boolean mIsSensing;

    /**
     * Copy-on-write lists let listeners register or unregister while a notification is running,
     * and each loop works on a snapshot of the list.
     */
    public GestureController() {
        mGestureListeners = new CopyOnWriteArrayList<GestureListener>();
        mMotionDataListeners = new CopyOnWriteArrayList<MotionDataListener>();
        mGestureDetectRequestListeners = new CopyOnWriteArrayList<GestureDetectRequestListener>();
    }

    public boolean isSensing() {
        return mIsSensing;
    }

    /**
     * Notify the input gesture
     *
     * @param opeType Operation which detected gesture is to be used
     * @param gestureType The type of gesture detected
     */
    public void notifyGesture(final OperationType opeType, final GestureType gestureType,
            final GestureType subType) {
        HostAppLog.d(LOG_TAG, "notifyGesture gestureType:" + gestureType);

        for (GestureListener l : mGestureListeners) {
            l.onGestureDetected(opeType, gestureType, subType);
        }
    }

    /**
     * Notify state change of gesture detection
     *
     * @param opeType Operation which state is to be notified
     */
    public void notifyGestureDetectionStateChanged(final OperationType opeType) {
        HostAppLog.d(LOG_TAG, "notifyGestureDetectionStateChanged opeType:" + opeType);

        for (GestureListener l : mGestureListeners) {
            l.onGestureDetectionStateChanged(opeType);
        }
    }

    public void notifySensorData(final GestureSample sample) {
        for (MotionDataListener l : mMotionDataListeners) {
            l.onSensorData(sample);
        }
    }

    public void registerGestureDetectRequestListener(
            final GestureDetectRequestListener listener) {
        // Duplicates are not filtered, so a listener registered twice is called twice; a single
        // unregister removes only one of the entries.
        mGestureDetectRequestListeners.add(listener);
    }

    public void registerGestureListener(
            final GestureListener listener) {
        mGestureListeners.add(listener);
    }

    public void registerMotionDataListener(
            final MotionDataListener listener) {
        mMotionDataListeners.add(listener);
    }

    /**
     * Request starting/stopping of gesture detection
     *
     * @param isStart true, start gesture detection /false, stop gesture detection
     * @param opeType Operation which requested gesture detection is to be used
     */
    public void requestGestureDetect(final boolean isStart, final OperationType opeType) {
        // Only forwards the request; this class keeps no record of started or stopped detection,
        // and setSensing has to be called separately.
        for (GestureDetectRequestListener l : mGestureDetectRequestListeners) {
            l.onRequestGestureDetect(isStart, opeType);
        }
    }

    public void setDetectionType(final DetectionType type) {
        mDetectionType = type;
    }

    public void setOperationType(final OperationType type) {
        mOperationType = type;
    }

    public void setSensing(final boolean isSensing) {
        mIsSensing = isSensing;
    }

    public void unregisterGestureDetectRequestListener(
            final GestureDetectRequestListener listener) {
        mGestureDetectRequestListeners.remove(listener);
    }

    public void unregisterGestureListener(
            final GestureListener listener) {
        mGestureListeners.remove(listener);
    }

    public void unregisterMotionDataListener(
            final MotionDataListener listener) {
        mMotionDataListeners.remove(listener);
    }
}
