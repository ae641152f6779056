package com.velnenor.agent.asset.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Add-on validation refuses an add-on whose signing certificate hash is not on the allow list.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkSignatureHasherTest {

    private static final String ADDON = "com.example.character.addon";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void installAddon() {
        PackageInfo info = new PackageInfo();
        info.packageName = ADDON;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = ADDON;
        info.signatures = new Signature[]{new Signature("0102030405060708")};
        Shadows.shadowOf(mContext.getPackageManager()).installPackage(info);
    }

    @Test
    public void refusesSignatureNotOnAllowList() {
        ApkWhiteList allowList = ApkWhiteList.newBuilder()
                .add(new ApkWhiteList.Item("80E58AC7 A1E6DB85 B8490923 38947E89 0D0FA87B A932434C AB31B261 D3AA8559"))
                .build();
        assertFalse(new ApkSignatureHasher().verifySignatures(mContext, allowList, ApkLicenseItemId.of(ADDON)));
    }

    @Test
    public void refusesAllowedHashListedForAnotherPackage() {
        List<String> hashes = ApkSignatureHasher.getSignatureHashes(mContext, ADDON);
        ApkWhiteList allowList = ApkWhiteList.newBuilder()
                .add(new ApkWhiteList.Item("com.example.other", hashes.get(0)))
                .build();
        assertFalse(new ApkSignatureHasher().verifySignatures(mContext, allowList, ApkLicenseItemId.of(ADDON)));
        assertTrue(new ApkSignatureHasher().verifySignatures(mContext,
                ApkWhiteList.newBuilder().add(new ApkWhiteList.Item(ADDON, hashes.get(0))).build(),
                ApkLicenseItemId.of(ADDON)));
    }

    @Test
    public void refusesPackageThatIsNotInstalled() {
        ApkWhiteList allowList = ApkWhiteList.newBuilder().add(new ApkWhiteList.Item("AB")).build();
        assertFalse(new ApkSignatureHasher().verifySignatures(mContext, allowList, ApkLicenseItemId.of("com.example.absent")));
    }
}
