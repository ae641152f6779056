package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkJoinGroupActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkQrCodeScanActivity;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlServiceTest;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Anytime Talk setup (the setup by touch is {@link AnytimeTalkSetupByTouchTest}): the member list
 * of a new group shows its owner; the group's invitation, shown as a QR code, is scanned into the
 * join step (on a plain Application: these need none of the app's own listeners).
 */
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class AnytimeTalkGroupSetupTest extends AnytimeTalkAppTest {

    @Test
    public void memberListShowsTheOwner() throws Exception {
        signInAndCreateGroup();

        AnytimeTalkMemberListManager members = new AnytimeTalkMemberListManager(mApp);
        UserInfo me = members.getMyUserInfo();
        assertEquals("Aiko", me.getDisplayName());
        assertTrue(me.isOwner());
        // The owner holds guest id 0; guests get ids from GUEST_ID_START on.
        assertEquals(0, me.getGuestId());
        assertEquals(1, members.getUserList().size());
        assertEquals(me.getId(), members.getUserList().get(0).getId());
        assertEquals(0, members.getInvitedCount());
    }

    @Test
    public void invitationQrCodeIsScannedIntoTheJoinStep() throws Exception {
        String groupId = signInAndCreateGroup();

        // The owner's screen shows the group's invitation as a QR code.
        final AtomicReference<Uri> link = new AtomicReference<>();
        mController.createRoomInvitationUri(mApp.getPackageName(),
                BarcodeUtil.getQueryKeyValue(mApp, mController), groupId, new UrlEventCallback() {
                    @Override
                    public void onSuccess(ResultType resultType, Uri uri) {
                        link.set(uri);
                    }

                    @Override
                    public void onSuccess(ResultType resultType, Map<String, Uri> results) {
                    }

                    @Override
                    public void onError(ResultType resultType) {
                        link.set(Uri.parse("error:" + resultType));
                    }
                });
        Bitmap qr = BarcodeUtil.generateQRCodeImage(await(link).toString(), 240);

        // The joining phone's camera sees it.
        EarphoneTestSupport.grantDeclaredPermissions();
        Activity scan = Robolectric.buildActivity(AnytimeTalkQrCodeScanActivity.class).setup().get();
        SurfaceView view = scan.findViewById(R.id.camera_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        Camera camera = (Camera) field(field(scan, "mCameraSource"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(previewFrame(qr, size.width, size.height));

        final AtomicReference<Intent> next = new AtomicReference<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (next.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            next.set(shadowOf(scan).getNextStartedActivity());
            Thread.sleep(10);
        }
        assertNotNull("the scan did not move on", next.get());
        assertEquals(AnytimeTalkJoinGroupActivity.class.getName(), next.get().getComponent().getClassName());
        assertEquals(groupId, next.get().getStringExtra("key_group_id"));
    }

    /** An NV21 preview frame (grey levels first) with the image in its top left corner. */
    private static byte[] previewFrame(Bitmap image, int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < Math.min(height, image.getHeight()); y++) {
            for (int x = 0; x < Math.min(width, image.getWidth()); x++) {
                frame[y * width + x] = (byte) (image.getPixel(x, y) & 0xff);
            }
        }
        return frame;
    }
}
