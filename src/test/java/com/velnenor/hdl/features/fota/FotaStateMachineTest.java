package com.velnenor.hdl.features.fota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;
import com.velnenor.hdl.features.fota.state.FotaStateFailed;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hdl.features.fota.storage.FotaImage;
import com.velnenor.hdl.features.fota.storage.FotaImageStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The FOTA controller's states: a pending image makes an update available, the transfer states
 * follow, completing the last image ends in COMPLETE, and a failure is reported once with its
 * reason until the controller is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaStateMachineTest {

    private final List<FotaStateType> mSeen = new ArrayList<>();

    private FotaController newController() {
        FotaController controller = new FotaController(RuntimeEnvironment.getApplication(),
                new FotaImageStorage());
        controller.registerFotaStateChangeListener(new FotaStateChangeListener() {
            @Override
            public void onChange(FotaState state) {
                mSeen.add(state.getType());
            }
        });
        return controller;
    }

    @Test
    public void updateRunsThroughTransferToComplete() {
        FotaController controller = newController();
        assertEquals(FotaStateType.FOTA_NOT_RUNNING, controller.getFotaState().getType());

        controller.setPendingFotaUpdates(Arrays.asList(image(2)), true);
        controller.setFotaState(FotaStateType.FOTA_PREPARING_TO_TRANSFER, null);
        controller.setFotaState(FotaStateType.FOTA_TRANSFERRING, null);
        controller.setFotaState(FotaStateType.FOTA_TRANSFERRING, null); // same state: no change
        controller.setFotaState(FotaStateType.FOTA_TRANSFER_COMPLETE, null);
        controller.completeCurrentPendingFotaUpdate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE,
                FotaStateType.FOTA_PREPARING_TO_TRANSFER, FotaStateType.FOTA_TRANSFERRING,
                FotaStateType.FOTA_TRANSFER_COMPLETE, FotaStateType.FOTA_COMPLETE), mSeen);
        assertEquals(2, controller.getLastCompletedFotaUpdate().getVersionCode());
        assertTrue(controller.getPendingFotaUpdates().isEmpty());
    }

    @Test
    public void failureIsReportedWithItsReasonAndClearedToNotRunning() {
        FotaController controller = newController();
        controller.setPendingFotaUpdates(Arrays.asList(image(3)), true);
        controller.setFotaState(FotaStateType.FOTA_TRANSFERRING, null);
        controller.setFotaState(FotaStateType.FOTA_FAILED, FotaStateFailed.createArgs(4));
        controller.setFotaState(FotaStateType.FOTA_FAILED, FotaStateFailed.createArgs(4));
        assertEquals("FOTA_FAILED(4)", controller.getFotaState().toString());

        controller.clearPendingFotaUpdates();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE,
                FotaStateType.FOTA_TRANSFERRING, FotaStateType.FOTA_FAILED,
                FotaStateType.FOTA_NOT_RUNNING), mSeen);
        assertTrue(controller.getPendingFotaUpdates().isEmpty());
    }

    private static FotaImage image(final int versionCode) {
        return new FotaImage() {
            @Override
            public String getVersion() {
                return "1." + versionCode;
            }

            @Override
            public int getVersionCode() {
                return versionCode;
            }

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public String getTargetHardware() {
                return "XEA20";
            }

            @Override
            public int getChecksum() {
                return 0;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(new byte[0]);
            }

            @Override
            public int compareTo(FotaImage other) {
                return versionCode - other.getVersionCode();
            }
        };
    }
}
