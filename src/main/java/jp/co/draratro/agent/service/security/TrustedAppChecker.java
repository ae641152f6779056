/*
 * Decides whether a package is trusted by combining registered fingerprints with a fixed
 * package-name list. It also checks a package against fingerprints listed in loaded configuration.
 * The registry is built on the first isTrusted call and reused afterwards.
 */
package jp.co.draratro.agent.service.security;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;

import com.draratro.csx.sagent.util.SAgentConfigLoader;

import jp.co.draratro.agent.client.model.addon.CharacterAddonManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TrustedAppChecker {
    private static final Logger sLogger = LoggerFactory.getLogger(TrustedAppChecker.class.getSimpleName());
    private static SignatureRegistry registry;
    private static final List<String> trustedPackages = Arrays.asList(
            new String[]{"jp.co.draratro.agent.proto1", "jp.co.draratro.agent.voicecontrol3", "com.velnenor.hostapp.xea10", "jp.co.draratro.agent.client.test",
                    "com.velnenor.agent.asset.suzakuproto", "com.velnenor.hostapp.xea20"});

    private TrustedAppChecker() {
    }

    public static boolean isTrusted(final Context context, final String packageName) {
        if (registry == null) {
            initRegistry();
        }
        // Either check is enough; the name-list check looks at the package name only and reads no
        // signature.
        return registry.verify(context, packageName) || isTrustedPackage(packageName);
    }

    /**
     * 設定のホワイトリストにある署名ハッシュのいずれかと一致するかチェック
     */
    public static boolean isSignatureWhitelisted(final Context context, final String packageName) {
        // Configuration is loaded on every call; checkNotNull throws NullPointerException if
        // loading returns null.
        final String[] array = CharacterAddonManager.createWhiteArray(Preconditions.checkNotNull(SAgentConfigLoader.loadProperties2(context)));
        // Returns on the first matching entry; an empty array gives false.
        for (String item : array) {
            final boolean matchesSignature = PackageSignatures.matchesSignature(context, packageName, item);
            if (matchesSignature) {
                return true;
            }
        }
        return false;
    }

    private static void initRegistry() {
        registry = new SignatureRegistry();
        // Fingerprints are written in space-separated groups, which add removes before storing.
        registry.add("com.draratro.csx.sagent.miraitestapp", "A53383FD 4BD69377 0E16B161 10AE7656 C4328A4B 7BE40A23 F2DF2798 9651695E");
        registry.add("com.velnenor.hostapp.xea10", "BA96BD54 B5E71823 644C8263 09AB4B2A AF254302 1779E40D 46F5A151 BDCE4F62");
    }

    public static boolean isTrustedPackage(final String packageName) {
        // Logs the name at debug level; membership is an exact, case-sensitive string match.
        sLogger.debug(packageName);
        return trustedPackages.contains(packageName);
    }
}
