/*
 * Builds VoiceEngine objects for the three kinds of voice command handler. CoreVoiceEngine serves
 * both the resource-backed type, which is created without an ActivityInfo, and activities that
 * accept ACTION_VOICE_COMMAND; it reads names, icon and label from the ActivityInfo when one is
 * present. CompanionVoiceEngine wraps only an ApplicationInfo, so it has a label, an icon and a
 * package but no class name or intent. Callers hold the results through the interface and tell the
 * kinds apart with getType.
 */
package com.velnenor.hostapp.xea20.settings.voice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.velnenor.hostapp.xea20.R;

import java.util.List;

public class VoiceEngineFactory {

    public static VoiceEngine createCompanionInstance(Context context, ApplicationInfo ai) {
        return new CompanionVoiceEngine(context, ai);
    }

    public static VoiceEngine createCompanionInstance(Context context, String className) {
        return null;
    }

    public static VoiceEngine createOtherInstance(
            Context context, VoiceEngine.Type type, ActivityInfo activityInfo) {
        return new CoreVoiceEngine(context, type, activityInfo);
    }

    /**
     * Turns a stored package/class pair back into an engine. An explicit ACTION_VOICE_COMMAND
     * intent is queried, so the component must still be installed and accept that action, and the
     * first match's ActivityInfo is used. Only Type.OTHERS yields an engine. For example, a
     * component that resolves but is passed with COMPANION returns null, as do a null name and an
     * empty query result.
     */
    public static VoiceEngine createOtherInstance(
            Context context, VoiceEngine.Type type, String packageName, String className) {
        VoiceEngine voiceEngine = null;
        if (packageName == null || className == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        Intent voiceCommandsRelatedIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
        voiceCommandsRelatedIntent.setClassName(packageName, className);
        List<ResolveInfo> info = pm.queryIntentActivities(voiceCommandsRelatedIntent, 0);
        if (info != null && info.size() > 0) {
            switch (type) {
                case OTHERS:
                    voiceEngine = createOtherInstance(context, VoiceEngine.Type.OTHERS,
                            info.get(0).activityInfo);
                    break;
                case SONY:
                case COMPANION:
                default:
                    voiceEngine = null;
            }
        }
        return voiceEngine;
    }

    /**
     * Passes a null ActivityInfo, so this engine's class and package names are null and its icon,
     * label, intent and usability come from the type checks alone.
     */
    public static VoiceEngine createSonyInstance(Context context) {
        return new CoreVoiceEngine(context, VoiceEngine.Type.SONY, null);
    }

    /**
     * Engine for activity-based handlers and for the resource-backed type; mType picks the branch
     * in each getter, and getters that read mActivityInfo guard against null except getIntent.
     */
    private static class CoreVoiceEngine implements VoiceEngine {
        private Context mContext;
        private Type mType;
        private ActivityInfo mActivityInfo;
        private PackageManager mPackageManager;

        public CoreVoiceEngine(Context context, Type type, ActivityInfo activityInfo) {
            mContext = context;
            mType = type;
            mActivityInfo = activityInfo;
            mPackageManager = mContext.getPackageManager();
        }

        @Override
        public String getClassName() {
            return (mActivityInfo != null) ? mActivityInfo.name : null;
        }

        @Override
        public Drawable getIcon() {
            // The resource-backed type ignores mActivityInfo and uses the app's own drawable, so
            // it works with the null info passed by createSonyInstance.
            if (mType == Type.SONY) {
                return ContextCompat.getDrawable(mContext, R.drawable.app_icon_spot);
            }
            return (mActivityInfo != null)
                    ? mActivityInfo.applicationInfo.loadIcon(mPackageManager)
                    : null;
        }

        @Override
        public Intent getIntent() {
            // Builds an explicit launch for the stored component. FLAG_ACTIVITY_NEW_TASK lets it
            // start from a non-activity Context, and NO_HISTORY with EXCLUDE_FROM_RECENTS keeps
            // the handler out of the back stack and the recents list. The resource-backed type
            // gets null because it has no component.
            if (mType != Type.SONY) {
                Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setClassName(mActivityInfo.packageName, mActivityInfo.name);
                return intent;
            }
            return null;
        }

        @Override
        public CharSequence getLabel() {
            // The resource-backed type takes its label from the app's string resources rather than
            // from a package.
            if (mType == Type.SONY) {
                return mContext
                        .getString(R.string.host_strings_long_press_command_sony_voice_command_txt);
            }
            return (mActivityInfo != null)
                    ? mActivityInfo.applicationInfo.loadLabel(mPackageManager)
                    : null;
        }

        @Override
        public String getPackageName() {
            return (mActivityInfo != null) ? mActivityInfo.packageName : null;
        }

        @Override
        public Type getType() {
            return mType;
        }

        @Override
        public String toString() {
            return "GestureType=" + mType + " Label=" + getLabel();
        }

        @Override
        public boolean isUsable() {
            // Usable if permission has been granted or no permission is required
            return mType == Type.SONY || (mActivityInfo != null
                    && (mActivityInfo.permission == null || mContext
                            .checkCallingOrSelfPermission(mActivityInfo.permission)
                            == PackageManager.PERMISSION_GRANTED));
        }
    }

    /**
     * Engine built from an ApplicationInfo alone; mApplicationInfo must be non-null, because icon,
     * label and package are read from it without checks.
     */
    private static class CompanionVoiceEngine implements VoiceEngine {

        private Context mContext;
        private ApplicationInfo mApplicationInfo;

        public CompanionVoiceEngine(Context context, ApplicationInfo ai) {
            mContext = context;
            mApplicationInfo = ai;
        }

        @Override
        public String getClassName() {
            // Companion app has no className
            return null;
        }

        @Override
        public Drawable getIcon() {
            return mApplicationInfo.loadIcon(mContext.getPackageManager());
        }

        @Override
        public Intent getIntent() {
            // Companion app has no intent
            return null;
        }

        @Override
        public CharSequence getLabel() {
            return mApplicationInfo.loadLabel(mContext.getPackageManager());
        }

        @Override
        public String getPackageName() {
            return mApplicationInfo.packageName;
        }

        @Override
        public Type getType() {
            return Type.COMPANION;
        }

        @Override
        public String toString() {
            return "GestureType=" + Type.COMPANION + " Label=" + getLabel();
        }

        /**
         * Always false, so a companion entry can be shown with its label and icon but is never
         * reported as usable.
         */
        @Override
        public boolean isUsable() {
            return false;
        }
    }

}
