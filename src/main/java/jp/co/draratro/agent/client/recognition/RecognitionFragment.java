/*
 * Runs a recognition step inside a wizard-style activity whose buttons it drives through
 * WizardControls. It derives a RecognitionState from the accessory and dialog models, and
 * notifyStateListener hands the fragment to that state's process method. The show methods
 * overridden here then swap the hello view, the done view or nothing into the container. Model
 * events arrive through ModelEventBus from onResume until onDestroyView and are posted to a
 * main-looper handler before touching views. Once FINISHED_RECOGNIZING is set, setState ignores
 * all later states, and the captured utterance appears quoted in the done view after a 700 ms
 * delay.
 */
package jp.co.draratro.agent.client.recognition;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.activities.WizardControls;
import jp.co.draratro.agent.client.apps.AppController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.DialogController;
import jp.co.draratro.agent.client.model.Accessory.AccessoryEvent;
import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.util.LanguageUtils;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecognitionFragment extends Fragment implements RecognitionState.Listener, ModelEventObserver {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Holds at most the hello view or the done view; each method that adds one clears the
     * container first.
     */
    private LinearLayout fragmentLayout;
    private View helloView;
    private View doneView;
    private View coverView;
    private DialogController controller;
    private AccessoryModel mAccessoryModel;
    private DialogModel mDialogModel;
    private VoiceModel mVoiceModel;
    private KiziUserSettingModel userSettingModel;
    private Handler mHandler;
    private WizardControls mProvider;
    /**
     * Set to DEVICE_NOT_CONNECTED by initModels; FINISHED_RECOGNIZING is terminal for setState.
     */
    private RecognitionState recognitionState;
    /**
     * Reset by showRecognizing, filled when the foreground recognition task ends, and trimmed
     * before display.
     */
    private String recognizedText = "";
    private boolean resumed;

    /**
     * An unavailable accessory gives DEVICE_NOT_CONNECTED whatever the dialog context. DONE or
     * STOPPED gives connected but not recognizing, and RECOGNIZING, PROCESSING or
     * PRESENTATION_RUNNING gives connected and recognizing. Any other context keeps the current
     * state. The listener is notified in every case, so even an unchanged state is processed
     * again.
     */
    private void updateStateFromModels() {
        if (mAccessoryModel.isAvailable()) {
            switch (mDialogModel.getDialogContextState()) {
                case DIALOG_CONTEXT_DONE:
                case DIALOG_CONTEXT_STOPPED:
                    setState(RecognitionState.DEVICE_CONNECTED_AND_NOT_RECOGNIZING);
                    break;
                case DIALOG_CONTEXT_RECOGNIZING:
                case DIALOG_CONTEXT_PROCESSING:
                case DIALOG_CONTEXT_PRESENTATION_RUNNING:
                    setState(RecognitionState.DEVICE_CONNECTED_AND_RECOGNIZING);
                    break;
                default:
                    break;
            }
        } else {
            setState(RecognitionState.DEVICE_NOT_CONNECTED);
        }
        notifyStateListener();
    }

    private void showHelloView() {
        // clear
        fragmentLayout.removeAllViews();

        // view
        TextView textView = (TextView) helloView.findViewById(AppResource.Id.textview_sagent_oobe_recog_hello);
        // A format string with one argument, filled with the localized annotation without quotes.
        String hello = getResources().getString(AppResource.StringRes.sagent_oobe_recog_hello);

        String localizedAppName = getLocalizedString(AppResource.StringRes.sagent_oobe_annotation_hello, false);
        textView.setText(String.format(hello, localizedAppName));
        fragmentLayout.addView(helloView);
    }

    /**
     * Scans every child rather than assuming a single child, comparing each against the hello
     * view.
     */
    private boolean isHelloViewShown() {
        int childCount = fragmentLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View view = fragmentLayout.getChildAt(i);
            if (helloView.equals(view)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDoneViewShown() {
        int childCount = fragmentLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View view = fragmentLayout.getChildAt(i);
            if (doneView.equals(view)) {
                return true;
            }
        }
        return false;
    }

    private boolean isContainerEmpty() {
        return fragmentLayout.getChildCount() == 0;
    }

    private void notifyStateListener() {
        recognitionState.process(this);
    }

    /**
     * Every wizard control gets false while the hello view is up; the two done variants below
     * differ in which controls get true.
     */
    private void updateIndicatorAreaForHelloView() {
        mLogger.debug("<{}>updateIndicatorAreaForHelloView().", Thread.currentThread().getId());
        mProvider.setNextButtonState(false, false);
        mProvider.setBackButtonState(false, false);
        mProvider.setStepIndicatorState(false);
        mProvider.setDoneButtonState(false, false);
        mProvider.setSkipButtonState(false, false);
    }

    private void updateIndicatorAreaForDoneView() {
        mLogger.debug("<{}>updateIndicatorAreaForDoneView().", Thread.currentThread().getId());
        mProvider.setNextButtonState(true, true);
        mProvider.setBackButtonState(true, true);
        mProvider.setStepIndicatorState(true);
        mProvider.setDoneButtonState(false, false);
        mProvider.setSkipButtonState(false, false);
    }

    /**
     * Without an accessory, only the skip button and the step indicator get true.
     */
    private void updateIndicatorAreaForDoneViewWithoutAccessory() {
        mLogger.debug("<{}>updateIndicatorAreaForDoneViewWithoutAccessory().", Thread.currentThread().getId());
        mProvider.setSkipButtonState(true, true);
        mProvider.setStepIndicatorState(true);
        mProvider.setNextButtonState(false, false);
        mProvider.setBackButtonState(false, false);
        mProvider.setDoneButtonState(false, false);
    }

    private void onDialogStateChanged() {
        if (mDialogModel == null || getActivity() == null || getActivity().isFinishing()) {
            mLogger.error("updateOfEvent() mDialogModel = {}", mDialogModel);
            return;
        }

        DialogModel.DialogContextState state = mDialogModel.getDialogContextState();
        mLogger.debug("updateOfEvent() state = {}", state.toString());
        switch (state) {
            default:
                break;
        }
    }

    /**
     * Looks only at the newest DialogFlow and returns the utterance of its first UserDialogItem.
     * An empty history, or a newest flow without a user item, gives the empty string.
     */
    private String getLastUtterance() {
        if (!mDialogModel.getDialogFlowHistory().isEmpty()) {
            for (DialogItem item : mDialogModel.getDialogFlowHistory().get(mDialogModel.getDialogFlowHistory().size() - 1).getDialogItemList()) {
                if (UserDialogItem.class.isInstance(item)) {
                    return UserDialogItem.class.cast(item).getUtterance();
                }
            }
        }
        return "";
    }

    /**
     * Registers a placeholder ClientActivity with the application to obtain the AppController,
     * then takes the dialog controller and the models by type. The casts require a
     * ClientApplication and a host activity implementing WizardControls. The handler is bound to
     * the main looper, so everything posted to it runs on the UI thread.
     */
    private void initModels(Application application) {
        final ClientApplication clientApplication = ClientApplication.class.cast(application);
        AppController controller = clientApplication.register(new PlaceholderActivity());
        this.controller = (DialogController) controller.getController(ControllerRegistry.ControllerType.DIALOG);
        mDialogModel = (DialogModel) controller.getModel(ModelType.DIALOG);
        mVoiceModel = (VoiceModel) controller.getModel(ModelType.VOICE);
        this.userSettingModel = (KiziUserSettingModel) controller.getModel(ModelType.USER_SETTING);
        mHandler = new Handler(clientApplication.getMainLooper());
        mProvider = (WizardControls) getActivity();
        mAccessoryModel = (AccessoryModel) controller.getModel(ModelType.ACCESSORY);
        recognitionState = RecognitionState.DEVICE_NOT_CONNECTED;
    }

    /**
     * Uses the voice model's locale as the variant tag, falling back to Locale.US, whose tag is
     * en_US. With quote set, the variant of the quote format string for that same tag wraps the
     * localized text.
     */
    private String localizeText(String text, boolean quote) {
        Locale locale = mVoiceModel.getCurrentLocale();
        if (locale == null) {
            locale = Locale.US;
        }
        String tag = locale.toString();
        String localized = LanguageUtils.pickVariant(getActivity(), tag, text);
        if (quote) {
            String quotedFormat =
                    LanguageUtils.pickVariant(getActivity(), tag,
                            getResources().getString(AppResource.StringRes.sagent_samplephrase_quote));
            return String.format(quotedFormat, localized);
        }
        return localized;
    }

    private String getLocalizedString(int textId, boolean quote) {
        return localizeText(getResources().getString(textId), quote);
    }

    @Override
    public void showRecognizing() {
        // Repeated notifications while hello is shown return here, so recognizedText is not
        // cleared again during an utterance.
        if (isHelloViewShown()) {
            return;
        }

        recognizedText = "";
        fragmentLayout.removeAllViews();
        showHelloView();
        updateIndicatorAreaForHelloView();
    }

    @Override
    public void showNotConnected() {
        // Buttons are updated even when the container is already empty.
        updateIndicatorAreaForDoneViewWithoutAccessory();
        if (isContainerEmpty()) {
            return;
        }

        fragmentLayout.removeAllViews(); // don't show any view
    }

    @Override
    public void showFinished() {
        if (isDoneViewShown()) {
            return;
        }

        // Captured now, so the delayed task checks the activity attached at scheduling time.
        final Activity activity = getActivity();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                } else if (activity.isFinishing()) {
                    return;
                }

                // clear
                fragmentLayout.removeAllViews();

                TextView helloTextView = (TextView) helloView.findViewById(AppResource.Id.textview_sagent_oobe_recog_hello);
                helloTextView.setVisibility(View.VISIBLE);

                TextView resultTextView = (TextView) doneView.findViewById(AppResource.Id.textview_sagent_oobe_recog_result);
                // Blank text hides the result line after trimming, though its text is still set.
                recognizedText = recognizedText.trim();
                resultTextView.setVisibility(!recognizedText.isEmpty() ? View.VISIBLE : View.GONE);
                resultTextView.setText(localizeText(recognizedText, true));

                TextView doneTextView = (TextView) doneView.findViewById(AppResource.Id.textview_sagent_oobe_recog_done);
                final String done = getResources().getString(AppResource.StringRes.sagent_oobe_recog_done);
                doneTextView.setText(done);
                fragmentLayout.addView(doneView);

                updateIndicatorAreaForDoneView();
            }
        }, 700);
    }

    @Override
    public void showNotRecognizing() {
        // Throws NullPointerException unless initModels has run; this state starts a new dialog
        // instead of changing views.
        Preconditions.checkNotNull(controller);
        controller.startDialog(true, false);
    }

    @Override
    public void setState(RecognitionState state) {
        mLogger.debug("<{}>setState() enter. current = {}.", Thread.currentThread().getId(), recognitionState.toString());

        // Once finished, every later state is dropped, so the done screen is not replaced by a
        // recognizing state from a new dialog or an accessory change.
        if (recognitionState == RecognitionState.FINISHED_RECOGNIZING) {
            mLogger.debug("<{}>setState() leave. already in FINISHED_RECOGNIZING.");
            return;
        }

        recognitionState = state;
        mLogger.debug("setState() leave. updated = {}.", recognitionState.toString());
    }

    /**
     * Before API 23 only this overload is called, so models are set up here. From API 23 the
     * Context overload does it, and its super call reaches this method too; the check prevents a
     * second setup.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // pass
        } else {
            initModels(activity.getApplication());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initModels(getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResource.Layout.sagent_recognition_fragment, container, false);
        fragmentLayout = (LinearLayout) view.findViewById(AppResource.Id.fragment_layout);

        // Inflated without a parent so either view can be added to and removed from the container
        // repeatedly.
        helloView = getActivity().getLayoutInflater().inflate(AppResource.Layout.sagent_recognition_hello_view, null);
        doneView = getActivity().getLayoutInflater().inflate(AppResource.Layout.sagent_recognition_done_view, null);
        coverView = helloView.findViewById(AppResource.Id.cover_view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters and drops the posted tasks (the delayed swap to the done view among them)
        // first, so none runs while the dialog is cancelled and the view is torn down, or after.
        ModelEventBus.unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        coverView = null;

        // Ends any dialog that showNotRecognizing started.
        controller.cancelDialog(false);

        // force update button area
        updateIndicatorAreaForDoneView();
        super.onDestroyView();
    }

    /**
     * Both onEvent overloads only post work, and each posted task drops the event once the
     * activity is gone or finishing.
     */
    public void onEvent(final AccessoryEvent accessoryEvent) {
        Preconditions.checkNotNull(accessoryEvent);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                } else if (activity.isFinishing()) {
                    return;
                }

                switch (accessoryEvent.getEventType()) {
                    case AVAILABLE_STATUS_CHANGED:
                        boolean available = mAccessoryModel.isAvailable();
                        mLogger.debug("onEvent(AccessoryEvent.AVAILABLE_STATUS_CHANGED : {})", available);
                        // Resets to a connected or not-connected state, still subject to the
                        // terminal guard in setState.
                        setState(available ? RecognitionState.DEVICE_CONNECTED_AND_NOT_RECOGNIZING : RecognitionState.DEVICE_NOT_CONNECTED);
                        notifyStateListener();
                        break;
                    default:
                        mLogger.debug("onEvent(AccessoryEvent.{})", accessoryEvent.getEventType().toString());
                }
            }
        });
    }

    public void onEvent(final DialogEvent dialogEvent) {
        Preconditions.checkNotNull(dialogEvent);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                } else if (activity.isFinishing()) {
                    return;
                }

                dialogEvent.getEventType();
                mLogger.debug("onEvent(DialogEvent.{})", dialogEvent.getEventType().toString());

                switch (dialogEvent.getEventType()) {
                    case SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END:
                        // Only stored here; the done view shows it when the delayed task in
                        // showFinished runs.
                        recognizedText = getLastUtterance();
                        break;
                    case PRESENTATION_STARTED:
                        // Presentation start is what freezes the state for the rest of the
                        // fragment's life.
                        setState(RecognitionState.FINISHED_RECOGNIZING);
                        notifyStateListener();
                        break;
                    case DIALOG_RMS_CHANGED:
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // State is recomputed from the models before registering, so changes made while paused are
        // picked up; the registration is removed in onDestroyView.
        updateStateFromModels();
        DialogModel.DialogContextState model_state = mDialogModel.getDialogContextState();
        onDialogStateChanged();

        ModelEventBus.register(this);
    }

    /**
     * Empty subclass whose instance only serves as the argument to ClientApplication.register.
     */
    private class PlaceholderActivity extends ClientActivity {
    }
}
