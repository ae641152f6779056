/*
 * Connects the ReadoutController feature to a ReadoutManager that this bridge creates and owns.
 * The constructor builds the manager and installs a request handler that forwards
 * readout-character get and set calls to the manager's language methods, and text-to-speech setup
 * to initTextToSpeech. enable and disable only log, and dispose releases the manager.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;

public class ReadoutFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<?> LOG_TAG = ReadoutFeatureBridge.class;

    private ReadoutController mReadoutController;
    private ReadoutManager mReadoutManager;


    private Context mContext;

    public ReadoutFeatureBridge(Context context) {
        mContext = context;

        mReadoutManager = new ReadoutManager(mContext);

        mReadoutController = (ReadoutController) Feature.get("ReadoutController", context);
        mReadoutController.setRequestHandler(mRequestHandler);
    }

    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "enable");
    }

    @Override
    public void disable() {
        HostAppLog.d(LOG_TAG, "disable");
    }

    public void dispose() {
        HostAppLog.d(LOG_TAG, "dispose");

        mReadoutManager.dispose();
    }
    
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor passes it to setRequestHandler.
     */
    private final ReadoutController.RequestHandler mRequestHandler = new ReadoutController.RequestHandler() {
        @Override
        public void setReadoutCharacter(ReadoutCharacter readoutCharacter) {
            mReadoutManager.setLanguage(readoutCharacter);
        }

        @Override
        public ReadoutCharacter getReadoutCharacter() {
            return mReadoutManager.getLanguage();
        }

        @Override
        public void initTextToSpeech() {
            mReadoutManager.initTextToSpeech();
        }
    };



}
