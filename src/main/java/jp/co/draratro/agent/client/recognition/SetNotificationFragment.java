/*
 * A wizard step that asks the user to grant notification-listener access. On attach it loads the
 * user setting model from the application. onResume takes the host as WizardControls and checks
 * access through the "enabled_notification_listeners" secure setting. Without access it shows the
 * settings button and watches that setting with a ContentObserver; with access it shows the
 * completed image and sets the Done state from the access check. When the watched setting changes,
 * the observer starts a new instance of the host activity's class. Tapping the image with access
 * granted performs Done, and onPause records the grant in the user setting model.
 */
package jp.co.draratro.agent.client.recognition;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.activities.WizardControls;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

public class SetNotificationFragment extends Fragment {

    private static final String TAG = "jp.co.draratro.agent.client.c.b.c";

    private WizardControls mProvider;
    private Button mSetNotificationButton;
    private ImageView mImageView;
    private KiziUserSettingModel userSettingModel;

    /**
     * The Handler binds onChange to the looper of the thread that constructs the fragment; the
     * restart brings the wizard back to the front after the user toggles access in system
     * settings.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getActivity().startActivity(new Intent(getActivity(), getActivity().getClass()));
        }
    };

    /**
     * Registers a fresh ActivityListener with the application and takes the USER_SETTING model
     * from what register returns; the cast fails if the application is not a ClientApplication.
     */
    private void loadUserSettingModel(final Application app) {
        userSettingModel = (KiziUserSettingModel) ClientApplication.class.cast(app).register(new ActivityListener())
                .getModel(ModelType.USER_SETTING);
    }

    /**
     * Return whether Notification Access is granted by the user.
     * @return whether Notification Access is granted by the user.
     */
    public static boolean hasNotificationAccess(Context context) {
        String pkgName = context.getPackageName();
        // The setting holds the enabled listener components as one string, or null when none is
        // set, in which case access is reported as false; otherwise a substring match on the
        // package name decides.
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            return flat.contains(pkgName);
        }
        return false;
    }

    private void registerNotificationAccess(Context context) {
        Uri uri = Settings.Secure.getUriFor("enabled_notification_listeners");
        // notifyForDescendants is false, so only changes to this exact setting URI trigger the
        // observer.
        context.getContentResolver().registerContentObserver(uri, false, mContentObserver);
    }

    private void showNotificationAccessSettingMenu() {
        Intent intent = new Intent();
        // Opens the system screen where the user toggles notification listener access; the result
        // arrives through the observer, not as an activity result.
        intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivity(intent);
    }

    private void unregisterNotificationAccess(Context context) {
        context.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // if API levels is 23, overrided onAttach(Context context) is called.
            return;
        }
        loadUserSettingModel(activity.getApplication());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the host activity's application rather than the passed context, giving the same
        // lookup as the pre-23 path.
        loadUserSettingModel(getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResource.Layout.sagent_set_notification_fragment, container, false);
        mSetNotificationButton = (Button) view.findViewById(AppResource.Id.sagent_set_notification_goto_setting_button);
        mSetNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasNotificationAccess(getActivity())) {
                    showNotificationAccessSettingMenu();
                }
            }
        });
        mImageView = (ImageView) view.findViewById(AppResource.Id.sagent_set_notification_completed_image);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNotificationAccess(getActivity())) {
                    mProvider.performDoneButtonClick();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops watching the setting once the view is gone, so a later change cannot start an
        // activity from a fragment without a view.
        unregisterNotificationAccess(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the grant only when access is actually present; the image is hidden so it is not
        // tappable until onResume checks access again.
        if (hasNotificationAccess(getActivity())) {
            userSettingModel.setConfirmationOfEulaAndPP(true);
        }
        mImageView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume, and the image click handler relies on it being set here; a
        // host that is not WizardControls throws ClassCastException.
        mProvider = (WizardControls) getActivity();

        if (!hasNotificationAccess(getActivity())) {
            // Unregistering before registering keeps repeated resumes from leaving the same
            // observer registered more than once.
            unregisterNotificationAccess(getActivity());
            registerNotificationAccess(getActivity());
            mSetNotificationButton.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);

            mProvider.setNextButtonState(false, false);
            // The second argument follows the access check: false here and true in the granted
            // branch.
            mProvider.setDoneButtonState(true, false);
        } else {
            unregisterNotificationAccess(getActivity());
            mSetNotificationButton.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);

            mProvider.setNextButtonState(false, false);
            mProvider.setDoneButtonState(true, true);
        }
        // Back and Skip get the same state whichever branch ran.
        mProvider.setBackButtonState(true, true);
        mProvider.setSkipButtonState(false, false);
    }

    /**
     * Has no body of its own and is only passed to register in loadUserSettingModel.
     */
    private class ActivityListener extends ClientActivity {
    }

}
