/*
 * Tracks character voice addons and reports them to a VoiceEventListener as added, updated or
 * removed voices, saving each validated one through PluginPreferenceManager. initialize must run
 * before anything else: it builds a chain of APK license verification, license checker, addon
 * factory and addon manager, registers this object as the manager's listener through an
 * AsyncListenerHelper, and registers with ModelEventBus. The AddonListener callbacks turn addons
 * whose license state is CORRECT into OtherVoice objects, and addons that are removed or found
 * INCORRECT into removal notices. Removal VoiceEvents from the event bus delete the saved data.
 * destroy undoes initialize and closes everything the Closer holds.
 */
package jp.co.draratro.agent.client.model.addon;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.io.Closer;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.velnenor.agent.asset.core.addon.item.character.CharacterAddonFactory;
import com.velnenor.agent.asset.core.addon.item.AddonItemId;
import com.velnenor.agent.asset.addon.AddonListener;
import com.velnenor.agent.asset.addon.AddonItem;
import com.velnenor.agent.asset.addon.AddonManager;
import com.velnenor.agent.asset.addon.AddonManagerBuilder;
import com.velnenor.agent.asset.core.addon.item.character.CharacterAddonItem;
import com.velnenor.agent.asset.core.license.LicenseChecker;
import com.velnenor.agent.asset.core.license.LicenseCheckerBuilder;
import com.velnenor.agent.asset.core.license.LicenseState.ValidationState;
import com.velnenor.agent.asset.validation.ApkLicenseConfiguration;
import com.velnenor.agent.asset.validation.ApkLicenseVerification;
import com.velnenor.agent.asset.validation.ApkWhiteList;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.plugin.PluginItemJsonable;
import jp.co.draratro.agent.client.model.plugin.PluginPreferenceManager;
import jp.co.draratro.agent.client.model.voice.OtherVoice;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceEvent;
import jp.co.draratro.agent.client.model.voice.VoiceEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The addon manager model that reports installed, updated and removed character voice addons.
 */
public class CharacterAddonManager implements AddonListener, ModelEventObserver {

    private final Logger mLogger = LoggerFactory.getLogger(CharacterAddonManager.class);

    /**
     * Default values for the license configuration, used by createApkLicenseConfiguration when the
     * properties do not override them.
     */
    private static final String LICENSE_SERVICE_META_KEY = "com.velnenor.xea20.plugin";
    private static final String LICENSE_CHECK_RESULT_KEY = "com.velnenor.xea20.plugin.result";
    /**
     * Default whitelist entries, used by createWhiteArray only when ADDON_WHITE_LIST is absent;
     * each is passed to ApkWhiteList.Item exactly as written.
     */
    private static final String ADDON_KEY_HASH = "80E58AC7 A1E6DB85 B8490923 38947E89 0D0FA87B A932434C AB31B261 D3AA8559";
    private static final String ADDON_KEY_HASH_FOR_TEST = "D14193AA A3652791 F74571AF 691E5356 43FD354D BC85ED6E 6ACE6C64 E0EF1C65";
    private static final String ADDON_KEY_HASH_FOR_TEST2 = "A53383FD 4BD69377 0E16B161 10AE7656 C4328A4B 7BE40A23 F2DF2798 9651695E";
    private static final String ADDON_KEY_HASH_FOR_TEST3 = "72F4880FCF97E3937A23C3012413D17D96FC8A9FAB958E02A2655E717612570F";
    /**
     * Default check interval of 10000 ms, which is 10 seconds.
     */
    private static final long CHECK_INTERVAL_MILLIS = 10000;

    /**
     * Property keys read from SAgentProperties; any key that is present overrides the matching
     * built-in default above.
     */
    private static final String CONFIG_ADDON_SERVICE_META_KEY = "ADDON_SERVICE_META";
    private static final String CONFIG_ADDON_CHECK_RESULT_KEY = "ADDON_CHECK_RESULT";
    private static final String CONFIG_ADDON_CHECK_INTERVAL_MILLIS_KEY = "ADDON_CHECK_INTERVAL_MILLIS";
    private static final String ADDON_ENABLED_KEY = "ADDON_ENABLED";
    private static final String ADDON_ENABLED_TRUE = "true";
    private static final String CONFIG_ADDON_WHITE_LIST_KEY = "ADDON_WHITE_LIST";

    /**
     * The context is held weakly, and every use goes through Preconditions.checkNotNull, so once
     * the context is collected those calls throw NullPointerException.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * Created in initialize, and owns every closeable built there, so destroy can release them
     * with a single close call.
     */
    private Closer mCloser;
    private final VoiceEventListener mVoiceEventListener;
    private final PluginPreferenceManager mPluginPreferenceManager;

    private AddonManager mAddonManager;
    private AsyncListenerHelper mListenerHelper;

    /**
     * Constructor.
     *
     * @param context the context.
     * @param voiceEventListener the listener to be called when a voice is added {@link VoiceEventListener#onVoiceAdded(OtherVoice)},
     *                           removed {@link VoiceEventListener#onVoiceRemoved(OtherVoice)} or updated {@link VoiceEventListener#onVoiceUpdated(OtherVoice)}.
     * @param pluginPreferenceManager the manager storing the plugin voice data.
     */
    public CharacterAddonManager(final Context context, final VoiceEventListener voiceEventListener,
                                 final PluginPreferenceManager pluginPreferenceManager) {
        mLogger.trace("CharacterAddonManager()");
        this.mContextRef = new WeakReference<Context>(context);
        this.mVoiceEventListener = voiceEventListener;
        this.mPluginPreferenceManager = pluginPreferenceManager;
    }

    /**
     * Each of the three values comes from the properties when its key is present and from the
     * constant otherwise; for example, ADDON_CHECK_INTERVAL_MILLIS set to "5000" gives 5000, and
     * leaving it out gives 10000. A value that is not numeric makes Long.parseLong throw
     * NumberFormatException.
     */
    static ApkLicenseConfiguration createApkLicenseConfiguration(final SAgentProperties config) {
        return new ApkLicenseConfiguration(
                config.containsKey(CONFIG_ADDON_SERVICE_META_KEY) ? config.get(CONFIG_ADDON_SERVICE_META_KEY) : LICENSE_SERVICE_META_KEY,
                config.containsKey(CONFIG_ADDON_CHECK_RESULT_KEY) ? config.get(CONFIG_ADDON_CHECK_RESULT_KEY) : LICENSE_CHECK_RESULT_KEY,
                config.containsKey(CONFIG_ADDON_CHECK_INTERVAL_MILLIS_KEY) ? Long.parseLong(config
                        .get(CONFIG_ADDON_CHECK_INTERVAL_MILLIS_KEY)) : CHECK_INTERVAL_MILLIS);
    }

    /**
     * The configured list is split on commas and the entries are not trimmed, so "a,b" gives ["a",
     * "b"] but "a, b" gives ["a", " b"].
     */
    public static String[] createWhiteArray(final SAgentProperties config) {
        if (config.containsKey(CONFIG_ADDON_WHITE_LIST_KEY)) {
            return config.get(CONFIG_ADDON_WHITE_LIST_KEY).split(",");
        } else {
            return new String[]{ADDON_KEY_HASH, ADDON_KEY_HASH_FOR_TEST, ADDON_KEY_HASH_FOR_TEST2, ADDON_KEY_HASH_FOR_TEST3};
        }
    }

    private static ApkWhiteList createWhiteList(final SAgentProperties config) {
        final ApkWhiteList.Builder builder = ApkWhiteList.newBuilder();
        for (final String hash : createWhiteArray(config)) {
            builder.add(new ApkWhiteList.Item(hash));
        }
        return builder.build();
    }

    /**
     * Reports each saved voice as removed if its addon is not in the given list.
     *
     * @param detectedAddons the ids of the detected addons that did not fail validation.
     */
    private void deleteInvalidAddon(final List<AddonItemId> detectedAddons) {
        // A null map means nothing is saved, so nothing is reported as removed.
        final Map<String, PluginItemJsonable> savedVoiceDataMap = this.mPluginPreferenceManager.getSavedVoiceDataMap();
        if (savedVoiceDataMap == null) {
            return;
        }
        for (final String savedPackageName : savedVoiceDataMap.keySet()) {
            // Each saved package name is turned into an AddonItemId and looked up by equality in
            // the list. This is a linear search for every saved entry.
            if (!detectedAddons.contains(AddonItemId.fromPackageName(savedPackageName))) {
                // The saved voice has no matching detected addon, so it is reported as removed.
                this.mLogger.debug("deleteUninstalledPlugin : remove target voice found. packageName ={}", savedPackageName);
                this.notifyAddonRemoved(savedPackageName, savedVoiceDataMap.get(savedPackageName).getArchiveBaseName());
            }
        }
    }

    /**
     * Checks if this addon is enabled.
     *
     * @param config addon config
     * @return true : enabled false : disabled
     */
    public static boolean isAddonEnabled(final SAgentProperties config) {
        // The check ignores case, so "TRUE" and "True" both enable addons. A missing key disables
        // them.
        return config.containsKey(ADDON_ENABLED_KEY) && "true".equals(config.get(ADDON_ENABLED_KEY).toLowerCase());
    }

    /**
     * Notifies the listener that the voice of the given addon was removed.
     *
     * @param packageName the package name of the addon.
     * @param archiveBaseName the base name of archive.
     */
    private void notifyAddonRemoved(final String packageName, final String archiveBaseName) {
        this.mLogger.trace("notifyAddonRemoved. packageName={}", packageName);
        // The removal notice carries only the package name and archive base name. There is no
        // display text.
        final OtherVoice addon = new OtherVoice(Preconditions.checkNotNull(this.mContextRef.get()));
        addon.setPackageName(packageName);
        addon.setArchiveBaseName(archiveBaseName);
        addon.setType(Voice.Type.ADDED);
        this.mVoiceEventListener.onVoiceRemoved(addon);
    }

    private OtherVoice toOtherVoice(final CharacterAddonItem addon) {
        final OtherVoice otherVoice = new OtherVoice(Preconditions.checkNotNull(this.mContextRef.get()));
        otherVoice.setPackageName(addon.getAddonId().getPackageName());
        otherVoice.setType(Voice.Type.ADDED);
        otherVoice.setDisplayText(addon.getDisplayName());
        otherVoice.setArchiveBaseName(addon.getArchiveName());
        return otherVoice;
    }

    /**
     * Every item is cast to CharacterAddonItem, so any other AddonItem type throws
     * ClassCastException. Items in any state other than CORRECT are dropped, and the rest keep
     * their input order.
     */
    private List<OtherVoice> toOtherVoicesWithCorrect(final List<AddonItem> addons) {
        final List<OtherVoice> otherVoicesWithCorrectValidation = new ArrayList<OtherVoice>();
        for (final AddonItem newAddon : addons) {
            final CharacterAddonItem apkAddon = (CharacterAddonItem) newAddon;
            if (apkAddon.getLicenseState().getState() != ValidationState.CORRECT) {
                continue;
            }
            otherVoicesWithCorrectValidation.add(this.toOtherVoice(apkAddon));
        }
        return otherVoicesWithCorrectValidation;
    }

    private PluginItemJsonable toPluginItem(final OtherVoice otherVoice) {
        // The raw display text is stored, not a formatted one, so the saved item records exactly
        // what the addon supplied.
        return new PluginItemJsonable(otherVoice.getPackageName(), otherVoice.getArchiveBaseName(), otherVoice.getRawDisplayText());
    }

    /**
     * Closes the validators, source, manager and listener helper created in {@link #initialize(SAgentProperties)}.
     */
    public void destroy() {
        // initialize must have run first, otherwise mAddonManager is null and removeListener
        // throws NullPointerException. The event bus and the listener are detached before closing,
        // so no callback reaches a manager that is being closed. An IOException from close is
        // swallowed.
        this.mLogger.trace("destroy()");
        try {
            ModelEventBus.unregister(this);
            this.mAddonManager.removeListener(this.mListenerHelper);
            Preconditions.checkNotNull(this.mCloser).close();
        } catch (final IOException e) {
            // ignored
        }
    }

    /**
     * Initializes the addon manager.
     *
     * @param config the properties of this addon.
     */
    public void initialize(final SAgentProperties config) {
        this.mLogger.trace("initialize()");
        // Throws NullPointerException if the context has already been collected.
        final Context context = Preconditions.checkNotNull(this.mContextRef.get());
        final ApkLicenseConfiguration apkLicenseConfiguration = createApkLicenseConfiguration(config);
        final ApkWhiteList apkWhiteList = createWhiteList(config);
        final ApkLicenseVerification apkValidator = new ApkLicenseVerification(context, apkWhiteList, apkLicenseConfiguration);
        // Each stage wraps the one before it: the APK verification feeds the license checker, the
        // checker feeds the addon factory, and the factory is the manager's only binder.
        final LicenseChecker assetValidator = LicenseCheckerBuilder.create().append(apkValidator).build();
        final CharacterAddonFactory addonSource = new CharacterAddonFactory(context, assetValidator);
        this.mAddonManager = AddonManagerBuilder.create().addBinder(addonSource).build();
        // The manager calls the helper, and the helper forwards to this object's onAdded,
        // onDetected, onUpdated and onRemoved.
        this.mListenerHelper = new AsyncListenerHelper(this);
        this.mAddonManager.addListener(this.mListenerHelper);
        // Guava's Closer closes in reverse order of registration, so the listener helper closes
        // first and the APK validator closes last.
        this.mCloser = Closer.create();
        this.mCloser.register(apkValidator);
        this.mCloser.register(assetValidator);
        this.mCloser.register(addonSource);
        this.mCloser.register(this.mAddonManager);
        this.mCloser.register(this.mListenerHelper);
        // Registering last means VoiceEvents start arriving only after the addon manager is fully
        // set up.
        ModelEventBus.register(this);
    }

    @Override
    public void onAdded(final List<AddonItem> addedAddon) {
        this.mLogger.trace("onAdded() : addedAddon={}", addedAddon);
        for (final OtherVoice newVoice : this.toOtherVoicesWithCorrect(addedAddon)) {
            this.mVoiceEventListener.onVoiceAdded(newVoice);
            this.mPluginPreferenceManager.saveVoiceData(newVoice.getPackageName(), this.toPluginItem(newVoice));
        }
    }

    @Override
    public void onDetected(final List<AddonItem> detectedAddons) {
        this.mLogger.trace("onDetected() : detectedAddons={}", detectedAddons);
        for (final OtherVoice newOtherVoices : this.toOtherVoicesWithCorrect(detectedAddons)) {
            this.mVoiceEventListener.onVoiceAdded(newOtherVoices);
        }

        final List<AddonItemId> targetAddonIdList = new ArrayList<AddonItemId>();
        for (final AddonItem newAddon : detectedAddons) {
            final CharacterAddonItem apkAddon = (CharacterAddonItem) newAddon;
            if (apkAddon.getLicenseState().getState() != ValidationState.INCORRECT) {
                targetAddonIdList.add(apkAddon.getAddonId());
            }
        }
        this.deleteInvalidAddon(targetAddonIdList);
    }

    /**
     * Called through ModelEventBus because of the registration in initialize. Only the two removal
     * types delete saved voice data, by the removed package name. Every other event type is
     * ignored.
     */
    public void onEventMainThread(final VoiceEvent event) {
        final VoiceEvent.VoiceEventType eventType = event.getEventType();
        switch (eventType) {
            case REMOVED:
            case REMOVED_NOT_SELECTED:
                this.mLogger.trace("onEventMainThread() : eventType={}, removedPackage={}", eventType, event.getRemovedPackageName());
                this.mPluginPreferenceManager.removeVoiceData(event.getRemovedPackageName());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemoved(final List<AddonItem> removedAddon) {
        this.mLogger.trace("onRemoved() : removedAddon={}", removedAddon);
        for (final AddonItem newAddon : removedAddon) {
            final CharacterAddonItem apkAddon = (CharacterAddonItem) newAddon;
            this.notifyAddonRemoved(apkAddon.getAddonId().getPackageName(), apkAddon.getArchiveName());
        }
    }

    @Override
    public void onUpdated(final List<AddonItem> updatedAddon) {
        this.mLogger.trace("onUpdated() : updatedAddon={}", updatedAddon);
        for (final AddonItem newAddon : updatedAddon) {
            final CharacterAddonItem apkAddon = (CharacterAddonItem) newAddon;
            switch (apkAddon.getLicenseState().getState()) {
                case CORRECT:
                    final OtherVoice otherVoice = this.toOtherVoice(apkAddon);
                    this.mVoiceEventListener.onVoiceUpdated(otherVoice);
                    this.mPluginPreferenceManager.saveVoiceData(otherVoice.getPackageName(), this.toPluginItem(otherVoice));
                    break;
                case INCORRECT:
                    this.notifyAddonRemoved(apkAddon.getAddonId().getPackageName(), apkAddon.getArchiveName());
                    break;
                default:
                    break;
            }
        }
    }
}
