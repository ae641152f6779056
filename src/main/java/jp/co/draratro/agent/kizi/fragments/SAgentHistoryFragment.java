/*
 * Shows the dialog history as an animated timeline in a ListView, next to a WebView ring animation
 * that follows the dialog state. Model events reach onEvent, which posts them to the main handler;
 * they then update the recognition button, rebuild the history and sync the ring.
 * updateHistoryView rebuilds the adapter from a copy of the history and scrolls to the latest flow
 * that has items. After layout it fades in the new children of the last row one at a time, then
 * scrolls that row up if it overflows; animationCount and updatePending hold back rebuilds until
 * the animations end. The ring page is driven by wake(), confirm() and done() through
 * evaluateJavascript, and the status field tracks its state.
 */
package jp.co.draratro.agent.kizi.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.csx.sagent.client.settings.SentenceListener;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.core.DialogState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.BtDeviceSupport;
import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.DialogController;
import jp.co.draratro.agent.client.controller.NotificationController2;
import jp.co.draratro.agent.client.util.LanguageUtils;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.misc.AsyncCacheHelper;
import jp.co.draratro.agent.kizi.fragments.recipe.DialogFlowAdapter;
import jp.co.draratro.agent.kizi.fragments.recipe.DividerTimestampView;
import jp.co.draratro.agent.kizi.fragments.recipe.EmptyView;
import jp.co.draratro.agent.kizi.fragments.recipe.ExamplePhraseView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself on ModelEventBus in onResume and unregisters in onPause, so it handles
 * DialogEvents only between those calls.
 */
public class SAgentHistoryFragment extends Fragment implements ModelEventObserver {
    private final Logger mLogger = LoggerFactory.getLogger(SAgentHistoryFragment.class);

    /**
     * Filled in onCreateView from the default display. Its density turns dp sizes into pixels for
     * the adapter, e.g. 272 dp at density 3.0 gives 816 px.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Set while the timeline start animation plays before the delayed rebuild. That rebuild clears
     * it, and so does onResume.
     */
    private boolean historyAnimating;
    private View mRootView;
    private Handler mHandler;
    private ListView listView;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Holds the result of findLastVisibleChild. Each call first resets it to null, so it only
     * reflects the latest laid-out last row.
     */
    private View lastChildView = null;

    private DialogController mDialogController;
    private NotificationController2 mNotificationController;
    private DialogModel mDialogModel;
    private AsyncCacheHelper mAsyncCacheHelper;

    private DebugSettingModel mDebugSettingModel;
    private VoiceModel mVoiceModel;
    private SAgentActivity activity;
    /**
     * Pixel height of the navigation bar. It is measured after the first layout and passed to each
     * new DialogFlowAdapter.
     */
    private int navigationBarHeight;

    // Views
    private TextView recognitionButton;
    private TextView cancelButton;
    private EditText sentenceInput;
    private View debugLayout;
    private View touchArea;
    private View historyEmptyView;
    private TextView emptyHeaderText;
    private SAgentHistoryAdviceLayout adviceLayout;
    private View coverView;

    /**
     * Callbacks from the JavaScript bridge that move status as the page reports that it is
     * initialized, closing or closed.
     */
    private CentauriWebBridge.BridgeListener webViewListener;

    private int pendingCount = 0;

    /**
     * Adapter position the list was last scrolled to. getLastSystemDialogItem reads the flow at
     * this position, so each rebuild that replaces the adapter sets it again.
     */
    private int listPosition = 0;

    /**
     * Dialog context state as of the last DIALOG_STATE_CHANGED handled, or as of onResume. onEvent
     * compares it with the model to detect transitions such as leaving DONE.
     */
    private DialogModel.DialogContextState contextState;

    /**
     * Action bar height in pixels, read from the theme's actionBarSize attribute on the first
     * layout.
     */
    private int actionBarHeight;

    /**
     * Rebuilds the history with the entrance animation once the delay scheduled by onEvent has
     * passed. It checks the list and activity again, because the view may have been destroyed
     * during the delay.
     */
    private final Runnable delayedUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            final Activity activity = getActivity();
            if (listView == null || activity == null || activity.isFinishing()) {
                return;
            }
            historyAnimating = false;
            updateHistoryView(true);
        }
    };


    private WebView webView;

    private CentauriWebBridge jsBridge;

    /**
     * States of the WebView ring. The status field starts null. The code moves it to OPEN on wake,
     * to CLOSING when the page starts its closing animation, and to CLOSED after confirm(), after
     * done() or on the page's close callback. wakeWebView skips wake() while the status is
     * CLOSING.
     */
    public enum CentauriStatus {
        CENTAURI_STATUS_TOP,
        CENTAURI_STATUS_MANUAL,
        CENTAURI_STATUS_OPEN,
        CENTAURI_STATUS_CLOSING,
        CENTAURI_STATUS_CLOSED,
        CENTAURI_STATUS_ANIMATION_OPEN,
        CENTAURI_STATUS_ANIMATION_CLOSE,
        CENTAURI_STATUS_END
    }

    private CentauriStatus status;

    private void setStatus(final CentauriStatus status) {
        this.status = status;
    }

    private CentauriStatus getStatus() {
        return status;
    }

    /**
     * Negative pixel offset of the last row after an overflow scroll. The next rebuild passes it
     * to setSelectionFromTop so the list keeps that position. It is reset to 0 by a rebuild
     * without animation and while summary info runs.
     */
    private int scrollOffset;

    /**
     * Shows the cover view and sends confirm() to the page, closing the ring, which matches the
     * DONE branch of syncWebViewState. It does nothing once the activity is gone or before the
     * bridge is ready.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (isWebViewReady()) {
                coverView.setVisibility(View.VISIBLE);
                webView.evaluateJavascript("confirm()", null);
                setStatus(CentauriStatus.CENTAURI_STATUS_CLOSED);
            }
        }
    };

    /**
     * Number of item animations running, or 1 during the overflow scroll. While it is above 0,
     * updateHistoryView only sets updatePending; the deferred rebuild runs when
     * onAnimationFinished or the scroll listener sets the count back to 0.
     */
    private int animationCount;

    /**
     * True when a rebuild was requested during an animation and must run once that animation ends.
     */
    private boolean updatePending;

    /**
     * Index of the first child in the last row that has not yet been animated in. animateNewItems
     * advances it so that a later rebuild animates only the new children, and each new adapter
     * gets it as its first child index.
     */
    private int animIndex;

    /**
     * Full redraw. It reads mDialogModel and mDebugSettingModel, so it only works after onResume
     * has fetched them.
     */
    private void refreshAll() {
        updateDebugView();
        updateHistoryView(true);
        updateRecognitionView();
        syncWebViewState();
    }

    /**
     * Shows or hides the debug panel according to the debug setting. It returns early once the
     * view is destroyed (debugLayout is null) or the activity is finishing.
     */
    private void updateDebugView()
    {
        this.mLogger.debug("updateDebugView");
        final Activity activity = getActivity();
        if (debugLayout == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (this.mDebugSettingModel.isVisibleDebugWidget())
        {
            debugLayout.setVisibility(View.VISIBLE);
        } else {
            debugLayout.setVisibility(View.GONE);
        }
    }

    private void updateRecognitionView() {
        mLogger.debug("updateRecognitionView");
        final Activity activity = getActivity();
        if (recognitionButton == null || activity == null || activity.isFinishing()) {
            return;
        }
        // Picks the recognition button label from the dialog context state. DONE and every state
        // not listed share the done label.
        final int buttonText;
        switch (mDialogModel.getDialogContextState()) {
            case DIALOG_CONTEXT_RECOGNIZING:
                buttonText = AppResource.StringRes.sagent_dialog_context_recognizing;
                break;
            case DIALOG_CONTEXT_PROCESSING:
                buttonText = AppResource.StringRes.sagent_dialog_context_processing;
                break;
            case DIALOG_CONTEXT_PRESENTATION_RUNNING:
                buttonText = AppResource.StringRes.sagent_dialog_context_speaking;
                break;
            case DIALOG_CONTEXT_DONE:
            default:
                buttonText = AppResource.StringRes.sagent_dialog_context_done;
                break;
        }
        recognitionButton.setText(buttonText);
        if (mDebugSettingModel.isVisibleDebugWidget()) {
            // If the layout has no debug recognition panel, findViewById returns null and the
            // method ends without changing visibility.
            if (mRootView.findViewById(AppResource.Id.debug_recognition_layout) == null) {
                return;
            }
            mRootView.findViewById(AppResource.Id.debug_recognition_layout).setVisibility(View.VISIBLE);
        } else {
            if (mRootView.findViewById(AppResource.Id.debug_recognition_layout) == null) {
                return;
            }
            mRootView.findViewById(AppResource.Id.debug_recognition_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Brings the ring in line with the dialog context state, on the main thread. Recognizing wakes
     * the page unless status is already OPEN. Processing, speaking and done close the page with
     * confirm() once the bridge is ready, and done also shows the cover view. Any other state, or
     * a bridge that is not ready, leaves the page as it is.
     */
    private void syncWebViewState() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (mDialogModel.getDialogContextState()) {
                    case DIALOG_CONTEXT_RECOGNIZING:
                        if (status != CentauriStatus.CENTAURI_STATUS_OPEN) {
                            wakeWebView(0);
                        }
                        return;
                    case DIALOG_CONTEXT_PROCESSING:
                    case DIALOG_CONTEXT_PRESENTATION_RUNNING:
                        if (isWebViewReady()) {
                            break;
                        }
                        return;
                    case DIALOG_CONTEXT_DONE:
                        if (isWebViewReady()) {
                            coverView.setVisibility(View.VISIBLE);
                            break;
                        }
                        return;
                    default:
                        return;
                }
                // Reached only through the break statements above, that is for processing,
                // presentation and done with the bridge ready.
                webView.evaluateJavascript("confirm()", null);
                setStatus(CentauriStatus.CENTAURI_STATUS_CLOSED);
            }
        });
    }

    /**
     * JavaScript is only sent when the bridge reports that it is initialized and the WebView
     * reference still exists.
     */
    private boolean isWebViewReady() {
        return jsBridge != null && jsBridge.isInitialized() && webView != null;
    }

    /**
     * Exact match against ja_JP, so Japanese without a country does not match. A null locale gives
     * false.
     */
    private boolean isJapaneseLocale() {
        final Locale currentLocale = mVoiceModel.getCurrentLocale();
        if (Locale.JAPAN.equals(currentLocale)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns the adapter's last position into a child index among the rows on screen: with 10 items
     * and first visible position 7, child 2 is the last row. An empty list gives index -1 and so
     * null, and getChildAt also gives null when that row is not on screen.
     */
    private View getLastView() {
        if (listView == null) {
            mLogger.debug("getLastView() mListView = null");
            return null;
        }
        final int lastChild = listView.getCount() - listView.getFirstVisiblePosition() - 1;
        return lastChild >= 0 ? listView.getChildAt(lastChild) : null;
    }

    /**
     * Finds the lowest child of the last row that is not a compact EmptyView. If the row wraps its
     * content in an inner ViewGroup, the search runs inside that group. It returns null while the
     * row has no height or is not a ViewGroup, and when the row holds only compact spacers.
     */
    private View findLastVisibleChild() {
        View viewObject = getLastView();
        lastChildView = null;
        if (viewObject != null && viewObject.getHeight() > 0 && ViewGroup.class.isInstance(viewObject)) {
            ViewGroup viewObjectG = ViewGroup.class.cast(viewObject);

            if (ViewGroup.class.isInstance(viewObjectG.getChildAt(0))) {
                viewObjectG = ViewGroup.class.cast(viewObjectG.getChildAt(0));
            }
            if (viewObjectG.getChildCount() > 0) {
                for (int i = viewObjectG.getChildCount() - 1; i >= 0; --i) {
                    mLogger.debug("ChildAt({}) isEmptyViewToRaisePosition={} getHeight={}"
                            ,i
                            ,EmptyView.class.isInstance(viewObjectG.getChildAt(i)) ? EmptyView.class.cast(viewObjectG.getChildAt(i)).isCompact() : false
                            ,viewObjectG.getChildAt(i).getHeight());
                    if (!EmptyView.class.isInstance(viewObjectG.getChildAt(i))
                            || !EmptyView.class.cast(viewObjectG.getChildAt(i)).isCompact()) {
                        lastChildView = viewObjectG.getChildAt(i);
                        break;
                    }
                }
            }
            return lastChildView;
        }
        return lastChildView;
    }

    /**
     * Rebuilds the list and scrolls to the latest flow that has items. With isAnime true, the new
     * children of the last row are animated in once layout is done. A call made while
     * animationCount is above 0 only sets updatePending and returns.
     */
    private void updateHistoryView(final boolean isAnime) {
        mLogger.debug("updateHistoryView isAnime={}",isAnime);
        final Activity activity = getActivity();
        if (animationCount > 0) {
            updatePending = true;
            return;
        }
        animationCount = 0;
        updatePending = false;
        // The adapter gets this separate list, so the rows show the history as it was at this
        // call.
        List<DialogFlow> dialogFlowHistory = new ArrayList<DialogFlow>(mDialogModel.getDialogFlowHistory());
        if (listView == null || activity == null || activity.isFinishing()) {
            return;
        }

        // Empty state when there are no flows, when the first flow has no items, or (since &&
        // binds tighter than ||) when the last flow has no items while recognizing. The animated
        // header and rotating advice appear only for a Japanese voice locale; for any other locale
        // both stay invisible.
        if (dialogFlowHistory.isEmpty()
                || dialogFlowHistory.get(0).getDialogItemList().isEmpty()
                || dialogFlowHistory.get(dialogFlowHistory.size() - 1).getDialogItemList().isEmpty()
                && mDialogModel.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING) {
            boolean isJapanese = this.isJapaneseLocale();
            historyEmptyView.setVisibility(View.VISIBLE);
            if (isJapanese) {
                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), AppResource.AnimRes.sagent_timeline_first_recognizing_start_animation);
                historyEmptyView.startAnimation(animation);
                emptyHeaderText.setVisibility(View.VISIBLE);
                emptyHeaderText.setText(getLocalizedString(AppResource.StringRes.duo_sagent_timeline_whatcanidoforyou, false));
                adviceLayout.setVisibility(View.VISIBLE);
                adviceLayout.doRotation();
            } else {
                emptyHeaderText.setVisibility(View.INVISIBLE);
                adviceLayout.setVisibility(View.INVISIBLE);
            }
            listView.setVisibility(View.GONE);
        } else {
            // Leaving the empty state. If the last flow is still empty, the list comes in with the
            // forced-termination animation. If it has items, the list stays invisible until
            // animateNewItems shows it as its animator set starts, or until the post-layout step
            // shows it.
            if (historyEmptyView.getVisibility() == View.VISIBLE && dialogFlowHistory.get(dialogFlowHistory.size() - 1).getDialogItemList().isEmpty()) {
                listView.setVisibility(View.VISIBLE);
                final int addAnime = AppResource.AnimRes.sagent_timeline_recognizing_forced_termination_animation;
                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), addAnime);
                listView.startAnimation(animation);
            } else if (historyEmptyView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.INVISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
            }
            historyEmptyView.setVisibility(View.GONE);
            // While summary info runs, the list is hidden and the scroll and animation progress
            // are reset, so the next rebuild starts from the top of the last row.
            if (mDialogModel.isSummaryInfoRunning()) {
                listView.setVisibility(View.INVISIBLE);
                scrollOffset = 0;
                animIndex = 0;
            }

            final DialogFlowAdapter adapter = new DialogFlowAdapter(this.activity, dialogFlowHistory);
            // The 272 dp ring height in pixels, e.g. 544 at density 2.0. listView.getHeight() is 0
            // until the list has been laid out.
            adapter.setCentauriHeight((int)(272 * displayMetrics.density));
            adapter.setNavigationBarHeight(navigationBarHeight);
            adapter.setListViewHeight(listView.getHeight());
            adapter.setDensity(displayMetrics.density);
            adapter.setFirstChildIndex(animIndex);
            listView.setAdapter(adapter);
            // When trailing flows are empty, the code steps back to the last flow with items. With
            // 5 flows whose last 2 are empty, i ends at 3 and the list selects position count - 3.
            if (dialogFlowHistory.get(dialogFlowHistory.size() - 1).getDialogItemList().isEmpty()) {
                int i = 1;
                while (i < dialogFlowHistory.size()) {
                    if (!dialogFlowHistory.get(dialogFlowHistory.size() - i).getDialogItemList().isEmpty()) {
                        break;
                    }
                    ++i;
                }
                // no later flow with items: position and selection stay as they are
                if (i < dialogFlowHistory.size()) {
                    listPosition = listView.getCount() - i;
                    listView.setSelectionFromTop(listPosition, scrollOffset);
                }
            } else {
                // Otherwise it selects the last row, offset by scrollOffset so that an earlier
                // overflow scroll is kept.
                listPosition = listView.getCount() - 1;
                listView.setSelectionFromTop(listPosition, scrollOffset);
            }


            // Runs after the list has laid out the new adapter, so child heights are known by
            // then.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (listView == null || activity == null || activity.isFinishing()) {
                        return;
                    }

                    lastChildView = findLastVisibleChild();
                    if (getLastView() != null) {
                        mLogger.debug("scrollTo getLastView().getTop()={} getLastView().getBottom()={} getLastView().getHeight()={} (getLastView().getHeight() - getLastView().getBottom())={}"
                                , getLastView().getTop(), getLastView().getBottom(), getLastView().getHeight(), getLastView().getHeight() - getLastView().getBottom());
                    }

                    // Animates only when asked and the last row has a measured child. Otherwise it
                    // shows the cover view, makes the list visible if there is content, and resets
                    // the scroll and animation state.
                    if (isAnime && lastChildView != null && lastChildView.getHeight() > 0) {
                        animateNewItems();
                    } else {
                        coverView.setVisibility(View.VISIBLE);
                        if(historyEmptyView != null && listView != null && lastChildView != null && lastChildView.getHeight() > 0) {
                            historyEmptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        scrollOffset = 0;
                        animIndex = 0;
                        animationCount = 0;
                    }

                    mLogger.debug("[Cache]History ({}) == ({})", DialogModel.DialogContextState.DIALOG_CONTEXT_DONE, mDialogModel.getDialogContextState());
                    // The image cache is cleared only once the dialog has reached DONE.
                    if (mAsyncCacheHelper != null
                            && mDialogModel != null
                            && DialogModel.DialogContextState.DIALOG_CONTEXT_DONE == mDialogModel.getDialogContextState())
                    {
                        mAsyncCacheHelper.clearImageCache();
                    }
                }
            });
        }
    }

    /**
     * Returns the last item of the flow at listPosition if that item is a SystemDialogItem, else
     * null. It also returns null when the list is gone or empty, or when listPosition is past the
     * end.
     */
    private SystemDialogItem getLastSystemDialogItem() {
        if (listView == null) {
            mLogger.error("getLastSystemDialogItem() mListView is null");
            return null;
        }

        final int listCount = listView.getCount();
        if (listCount <= 0 || listPosition > listCount-1) {
            mLogger.error("getLastSystemDialogItem() listCount = {}, mListViewPosition = {}",listCount, listPosition);
            return null;
        }

        final Object listViewItem = listView.getItemAtPosition(listPosition);
        DialogItem dialogItem = null;
        if (listViewItem != null) {
            final DialogFlow dialogFlow = DialogFlow.class.cast(listViewItem);
            dialogItem = dialogFlow.peekLast();
        }

        if (dialogItem != null) {
            if (!(dialogItem instanceof SystemDialogItem)) {
                dialogItem = null;
            } else {
                dialogItem = SystemDialogItem.class.cast(dialogItem);
            }
        }
        return (SystemDialogItem) dialogItem;
    }

    /**
     * Hides the cover view at once on the calling thread. Then, on the main thread, it passes the
     * sample to the bridge and sends wake(), marking status OPEN. While the page reports CLOSING,
     * the sample is still recorded but wake() is not sent.
     */
    private void wakeWebView(final int sample) {
        coverView.setVisibility(View.INVISIBLE);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isWebViewReady()) {
                    jsBridge.recordSample(sample);
                    if (CentauriStatus.CENTAURI_STATUS_CLOSING != getStatus()) {
                        webView.evaluateJavascript("wake()", null);
                        setStatus(CentauriStatus.CENTAURI_STATUS_OPEN);
                    }
                }
            }
        });
    }

    /**
     * Loads the local ring page on a transparent background and exposes jsBridge to the page's
     * scripts under INTERFACE_NAME. The page reports back through webViewListener.
     */
    private void initWebView(final View rootView) {
        webView = (WebView) rootView.findViewById(AppResource.Id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webViewListener = new CentauriWebBridge.BridgeListener() {
            @Override
            public void onInitialized() {
                // If recognition began before the page finished loading, the page is woken here,
                // now that the bridge works.
                if (mDialogModel != null && DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING.equals(mDialogModel.getDialogContextState())) {
                    wakeWebView(0);
                }
            }

            @Override
            public void onStartAnimation(final String name) {
                // Status stays CLOSING during the page's closing animation, which makes
                // wakeWebView skip wake().
                setStatus(CentauriStatus.CENTAURI_STATUS_CLOSING);
            }

            @Override
            public void onClosed() {
                setStatus(CentauriStatus.CENTAURI_STATUS_CLOSED);
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void updateAnimation(final float normalizedTime) {
            }
        };
        jsBridge = new CentauriWebBridge(this.getActivity(), webViewListener);
        webView.addJavascriptInterface(jsBridge, CentauriWebBridge.INTERFACE_NAME);
        webView.loadUrl("file:///android_asset/audioring/index.html");
    }

    /**
     * Pixels by which the parent of targetView is taller than the list: a 1500 px row in a 1200 px
     * list gives 300. It is 0 when either view is missing or the target is detached, and negative
     * when the row fits.
     */
    private int getOverflow(View targetView) {
        mLogger.debug(" targetView={} mListView={}",targetView,listView);
        if (listView == null || targetView == null) {
            return 0;
        }
        if (targetView.getParent() == null) {
            return 0;
        }
        return ViewGroup.class.cast(targetView.getParent()).getHeight() - listView.getHeight();
    }

    /**
     * Runs when the item animator set ends. If the last system item reports DONE or ERROR, it
     * clears the count and runs any pending rebuild. Otherwise, when the row overflows the list,
     * it slides the row up to show its bottom and records scrollOffset; when it does not overflow,
     * it clears the count and runs any pending rebuild.
     */
    private void onAnimationFinished(final Animator animation) {

        // With no system item at listPosition, this default is never checked and the method goes
        // on to the overflow step.
        DialogState lastItem = DialogState.DONE;

        final SystemDialogItem systemDialogItem = this.getLastSystemDialogItem();
        if (systemDialogItem != null) {
            lastItem = systemDialogItem.getPresentationSet().getDialogState();
            if (DialogState.DONE == lastItem || DialogState.ERROR == lastItem) {
                animationCount = 0;
                if (updatePending) {
                    updateHistoryView(true);
                }
                return;
            }
        }

        final AnimatorSet animatorSet = AnimatorSet.class.cast(animation);
        // Since && binds tighter than ||, the scroll step runs when the set is no longer started
        // or when no item animations are counted.
        if (animatorSet != null && !animatorSet.isStarted() || animationCount <= 0) {
            final View targetView = (View) ObjectAnimator.class.cast(animatorSet.getChildAnimations().get(animatorSet.getChildAnimations().size() - 1)).getTarget();
            if (targetView != null && getOverflow(targetView) > 0) {
                // Blocks rebuilds during the scroll. The listener below resets the count and runs
                // any pending update when the scroll ends or is cancelled.
                animationCount = 1;
                View layout = ViewGroup.class.cast(targetView.getParent());
                final AccelerateInterpolator interpolator = new AccelerateInterpolator(3);
                // Moves the row from 0 to -(overflow + scrollOffset) with an accelerating curve
                // over 300 ms. With overflow 300 and scrollOffset 0, the row ends at -300 px and
                // scrollOffset becomes -300, which the next rebuild passes to setSelectionFromTop.
                final ObjectAnimator objAnimator = ObjectAnimator.ofPropertyValuesHolder(layout,
                        PropertyValuesHolder.ofFloat(
                                "translationY", 0, getOverflow(targetView) * (-1) - scrollOffset));
                scrollOffset = -1 * getOverflow(targetView);
                objAnimator.setDuration(300);
                objAnimator.setInterpolator(interpolator);
                objAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        mLogger.debug("onAnimationStart {}", animation.toString());
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        mLogger.debug("onAnimationEnd {}", animation.toString());
                        animationCount = 0;
                        if (updatePending) {
                            updateHistoryView(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                        mLogger.debug("onAnimationCancel {}", animation.toString());
                        animationCount = 0;
                        if (updatePending) {
                            updateHistoryView(true);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {
                        mLogger.debug("onAnimationRepeat {}", animation.toString());
                    }
                });
                objAnimator.start();
                return;
            }
            animationCount = 0;
            if (updatePending) {
                updateHistoryView(true);
            }
        }
    }

    /**
     * Returns the child at viewPosition in the last row, inside its inner ViewGroup if there is
     * one. It returns null when the row has no height, and when the child is a compact EmptyView
     * or a DividerTimestampView, so spacers and timestamps are never animated.
     */
    private View getChildAtPosition(final int viewPosition) {
        View viewObject = getLastView();
        if (viewObject != null && viewObject.getHeight() > 0 && ViewGroup.class.isInstance(viewObject)) {
            ViewGroup viewObjectG = ViewGroup.class.cast(viewObject);
            if (ViewGroup.class.isInstance(viewObjectG.getChildAt(0))) {
                viewObjectG = ViewGroup.class.cast(viewObjectG.getChildAt(0));
            }
            if (viewObjectG.getChildCount() >= viewPosition) {
                mLogger.debug("ChildAt({}) isEmptyViewToRaisePosition={} getHeight={}"
                        ,viewPosition
                        ,EmptyView.class.isInstance(viewObjectG.getChildAt(viewPosition)) ? EmptyView.class.cast(viewObjectG.getChildAt(viewPosition)).isCompact() : false
                        ,viewObjectG.getChildAt(viewPosition).getHeight());
                if ((!EmptyView.class.isInstance(viewObjectG.getChildAt(viewPosition))
                        || !EmptyView.class.cast(viewObjectG.getChildAt(viewPosition)).isCompact())
                        && !DividerTimestampView.class.isInstance(viewObjectG.getChildAt(viewPosition))
                        ) {
                return viewObjectG.getChildAt(viewPosition);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Builds one fade-and-rise animator for each child of the last row from animIndex on, and
     * plays them one after another. Each child is hidden first and shown when its animator starts,
     * and animationCount tracks the running animators. When the whole set ends,
     * onAnimationFinished may scroll the row.
     */
    private void animateNewItems() {
        List<Animator> objAnimatorList = new ArrayList<Animator>();
        final int firstViewPosition = animIndex;
        for (int i = animIndex; i < getLastChildCount(); ++i) {
            final View targetView = getChildAtPosition(i);
            if (targetView != null) {
                // An ExamplePhraseView at the first position is shown straight away, with no
                // animator.
                if (i == firstViewPosition && ExamplePhraseView.class.isInstance(targetView)) {
                    targetView.setVisibility(View.VISIBLE);
                } else {
                    targetView.setVisibility(View.INVISIBLE);
                    mLogger.debug("animation i={} mCurrentViewCount={}", i, animIndex);
                    final DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
                    // Each child rises 200 px while its alpha goes from 0 to 1, slowing down over
                    // 300 ms.
                    final ObjectAnimator objAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView,
                            PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                            PropertyValuesHolder.ofFloat("translationY", 200f, 0f));
                    objAnimator.setDuration(300);
                    objAnimator.setInterpolator(interpolator);
                    objAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                            mLogger.debug("onAnimationStart mAnimationExecutionCnt={} {}",animationCount,animation.toString());
                            // Counts the running item; updateHistoryView defers while the count is
                            // above 0.
                            animationCount++;
                            final View target = (View) ObjectAnimator.class.cast(animation).getTarget();
                            if (target != null) {
                                target.setAlpha(0);
                                target.setVisibility(View.VISIBLE);
                            }
                        }
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            mLogger.debug("onAnimationEnd isStarted={} mAnimationExecutionCnt={} {}",animation.isStarted(),animationCount,animation.toString());
                            final View target = (View) ObjectAnimator.class.cast(animation).getTarget();
                            if (target != null) {
                                // Leaves the view fully opaque and visible when its animator ends;
                                // the cancel path does the same.
                                target.setAlpha(1);
                                target.setVisibility(View.VISIBLE);
                            }
                            animationCount--;
                        }
                        @Override
                        public void onAnimationCancel(final Animator animation) {
                            mLogger.debug("onAnimationCancel {}", animation.toString());
                            final View target = (View) ObjectAnimator.class.cast(animation).getTarget();
                            if (target != null) {
                                target.setAlpha(1);
                                target.setVisibility(View.VISIBLE);
                            }
                        }
                        @Override
                        public void onAnimationRepeat(final Animator animation) {
                            mLogger.debug("onAnimationRepeat {}", animation.toString());
                        }
                    });
                    objAnimatorList.add(objAnimator);
                    // animIndex only moves past other children. An ExamplePhraseView that is the
                    // last animated child stays at or after animIndex, so the next rebuild
                    // animates it again.
                    if (!ExamplePhraseView.class.isInstance(targetView)) {
                        animIndex = i + 1;
                    }
                }
            }
        }

        if (objAnimatorList.size() > 0) {
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.removeAllListeners();
            animatorSet.playSequentially(objAnimatorList);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    mLogger.debug("animatorSet onAnimationStart , mAnimationExecutionCnt={} {}",animationCount,animation.toString());
                    if(listView != null) {
                        // The list may still be invisible after leaving the empty state; it is
                        // shown when the set starts.
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onAnimationEnd(final Animator animation) {
                    AnimatorSet setCls = AnimatorSet.class.cast(animation);
                    mLogger.debug("animatorSet onAnimationEnd isStarted={} mAnimationExecutionCnt={} {}",setCls.isStarted(),animationCount,animation.toString());
                    onAnimationFinished(animation);
                }
                @Override
                public void onAnimationCancel(final Animator animation) {
                    mLogger.debug("animatorSet onAnimationCancel {}", animation.toString());
                }
                @Override
                public void onAnimationRepeat(final Animator animation) {
                    mLogger.debug("animatorSet onAnimationRepeat {}", animation.toString());
                }
            });
            // Reset just before the start, so each item's start listener counts up from 0.
            animationCount = 0;
            animatorSet.start();
        }
    }

    /**
     * Child count of the last row, looking inside its inner ViewGroup as findLastVisibleChild
     * does. It is 0 while the row has no height.
     */
    private int getLastChildCount() {
        View viewObject = getLastView();
        if (viewObject != null && viewObject.getHeight() > 0 && ViewGroup.class.isInstance(viewObject)) {
            ViewGroup viewObjectG = ViewGroup.class.cast(viewObject);
            if (ViewGroup.class.isInstance(viewObjectG.getChildAt(0))) {
                viewObjectG = ViewGroup.class.cast(viewObjectG.getChildAt(0));
            }
            return viewObjectG.getChildCount();
        }
        return 0;
    }

    /**
     * On API 23 and later the framework also calls onAttach(Context), which does the setup, so
     * returning here keeps the setup from running twice.
     */
    @Override
    public void onAttach(final Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        onAttachActivity(activity);
    }

    @Override
    public void onAttach(final Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        onAttachActivity(getActivity());
    }

    /**
     * The host must be an SAgentActivity; otherwise Class.cast throws ClassCastException. mHandler
     * posts to the activity's main looper, so work from onEvent and runOnMainThread runs on the UI
     * thread.
     */
    private void onAttachActivity(final Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        this.activity = SAgentActivity.class.cast(activity);
        mHandler = new Handler(this.activity.getMainLooper());
    }

    /**
     * Status bar height taken as the top of the window's visible frame, e.g. a frame top of 63
     * gives 63 px.
     */
    public static int getStatusBarHeight(final Activity activity) {
        Rect outSize = new Rect();
        Window window = activity.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(outSize);

        return outSize.top;
    }

    /**
     * Real screen height minus usable height: a 1920 px panel with 1794 px usable gives 126 px.
     * Only the vertical difference is measured, so a bar at the side gives 0.
     */
    public static int getNavigationBarHeight(final Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();

        Point realSize = new Point(0,0);

        Point size = new Point(0,0);

        d.getRealSize(realSize);
        d.getSize(size);

        return realSize.y - size.y;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mLogger.debug("onCreateView");
        mRootView = inflater.inflate(AppResource.Layout.sagent_history, container, false);

        listView = (ListView)mRootView.findViewById(AppResource.Id.listView);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                // Only drag moves are filtered. While the dialog is not done, scrolling is
                // swallowed (the listener returns true) unless the last system item already
                // reports DONE. Whenever scrolling is allowed, the adapter's first child index
                // goes back to 0.
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    return false;
                }
                final SystemDialogItem systemDialogItem = getLastSystemDialogItem();
                if (DialogModel.DialogContextState.DIALOG_CONTEXT_DONE != mDialogModel.getDialogContextState()) {
                    if (systemDialogItem != null) {
                        if (systemDialogItem.getPresentationSet().getDialogState() == DialogState.DONE) {
                            if (listView != null && listView.getAdapter() != null) {
                                DialogFlowAdapter.class.cast(listView.getAdapter()).setFirstChildIndex(0);
                            }
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
                if (listView != null && listView.getAdapter() != null) {
                    DialogFlowAdapter.class.cast(listView.getAdapter()).setFirstChildIndex(0);
                }
                return false;
            }
        });

        recognitionButton = (TextView)mRootView.findViewById(AppResource.Id.btn_recognition);
        recognitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                    mDialogController.startDialog(false, false);
            }
        });

        cancelButton = (TextView)mRootView.findViewById(AppResource.Id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mDialogController.cancelDialog(true);
            }
        });

        debugLayout = mRootView.findViewById(AppResource.Id.debug_layout);

        sentenceInput = (EditText)mRootView.findViewById(AppResource.Id.text_input_sentence);

        final Button sendInputSentence = (Button)mRootView.findViewById(AppResource.Id.btn_input_sentence);
        sendInputSentence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String inputSentence = sentenceInput.getText().toString();
                // Blank or whitespace-only input is not sent.
                if (StringUtils.isNotBlank(inputSentence)) {
                    mDialogController.putSentence(inputSentence, new SentenceListener());
                }
            }
        });

        touchArea = mRootView.findViewById(AppResource.Id.touch_area);
        BtDeviceSupport.NoDevice.isEnabled();
        touchArea.setVisibility(View.GONE);

        initWebView(mRootView);

        coverView = mRootView.findViewById(AppResource.Id.cover_view);

        // Runs once after the first layout. It measures the navigation and action bars, removes
        // itself so later layouts skip this, and then calls refreshAll.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                navigationBarHeight = SAgentHistoryFragment.getNavigationBarHeight(getActivity());
                TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                actionBarHeight = (int)ta.getDimension(0, 0);
                ta.recycle();
                coverView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                refreshAll();
            }
        };
        coverView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        historyEmptyView = mRootView.findViewById(AppResource.Id.history_empty);
        emptyHeaderText = (TextView)mRootView.findViewById(AppResource.Id.empty_header);
        adviceLayout = (SAgentHistoryAdviceLayout)mRootView.findViewById(AppResource.Id.advice_layout);
        // Shared cache helper from the activity; updateHistoryView clears its images once a dialog
        // is done.
        mAsyncCacheHelper = activity.getAsyncCacheHelperInstance();
        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        mLogger.debug("onViewCreated");

        // Each debug button posts a sample status-bar notification, stamped with the current time,
        // to the notification controller.
        final Button callNotification_01 = (Button)view.findViewById(AppResource.Id.btn_check_test01);
        callNotification_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final long notifTime = Calendar.getInstance().getTimeInMillis();
                final NotificationCompat.Builder builder = new NotificationCompat.Builder( activity);
                builder.setContentTitle("John");
                builder.setContentText("Hello");
                mNotificationController.add(new StatusBarNotificationObject(notifTime, "com.sonyericsson.conversations", "Messge", builder.build()));
            }
        });
        final Button callNotification_02 = (Button)view.findViewById(AppResource.Id.btn_check_test02);
        callNotification_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

            }
        });
        final Button callNotification_03 = (Button)view.findViewById(AppResource.Id.btn_check_test03);
        callNotification_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final long notifTime = Calendar.getInstance().getTimeInMillis();
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
                builder.setContentTitle("Socialife 定時ニュース");
                builder.setContentText("今使っていたら痛いと思うネットスラング 1位「なう」");
                mNotificationController.add(new StatusBarNotificationObject(notifTime, "com.draratro.nfx.app.sfrc", "Socialife", builder.build()));
            }
        });
    }

    @Override
    public void onResume() {
        mLogger.debug("onResume");
        super.onResume();
        historyAnimating = false;
        // Controllers and models are fetched here rather than at attach, so all event and refresh
        // code depends on onResume having run. contextState starts from the current state, so the
        // first DIALOG_STATE_CHANGED compares against it.
        mDialogController = (DialogController)activity.getController(ControllerRegistry.ControllerType.DIALOG);
        mNotificationController = (NotificationController2)activity.getController(ControllerRegistry.ControllerType.NOTIFICATION);
        mDialogModel = (DialogModel)activity.getModel(ModelType.DIALOG);
        mDebugSettingModel = (DebugSettingModel)activity.getModel(ModelType.DEBUG_SETTING);
        contextState = mDialogModel.getDialogContextState();
        mVoiceModel = (VoiceModel) activity.getModel(ModelType.VOICE);

        if (mDialogModel != null && DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING.equals(mDialogModel.getDialogContextState())) {
            wakeWebView(0);
        }

        // Registration comes after the models are set, since onEvent reads mDialogModel.
        ModelEventBus.register(this);
        adviceLayout.setup(this,mRootView);
        refreshAll();
    }

    /**
     * Looks up the variant of key for the voice locale, falling back to en_US when there is no
     * locale. With languageSave true, the localized quote resource serves as a format string
     * wrapped around that variant.
     */
    protected String getLocalizedText(String key, boolean languageSave) {
        Locale currentLocale = this.mVoiceModel.getCurrentLocale();
        final String sLocalTag;
        if(currentLocale != null) {
            sLocalTag = currentLocale.toString();
        } else {
            sLocalTag = Locale.US.toString();
        }

        String sKey = LanguageUtils.pickVariant(activity, sLocalTag, key);
        if(languageSave) {
            String sLanguageSaveKey = LanguageUtils.pickVariant(activity, sLocalTag, this.getResources().getString(AppResource.StringRes.sagent_samplephrase_quote));
            return String.format(sLanguageSaveKey, sKey);
        }
        return sKey;
    }

    /**
     * Resolves resId to its string, then localizes it as getLocalizedText does.
     */
    protected String getLocalizedString(final int resId, boolean languageSave) {
        return this.getLocalizedText(this.getResources().getString(resId), languageSave);
    }

    /**
     * Stops events and the ring. If the page is ready it is sent done() and status becomes CLOSED,
     * and the advice rotation stops; onResume starts all of these again.
     */
    @Override
    public void onPause() {
        ModelEventBus.unregister(SAgentHistoryFragment.this);
        if (isWebViewReady()) {
            webView.evaluateJavascript("done()", null);
            setStatus(CentauriStatus.CENTAURI_STATUS_CLOSED);
        }
        adviceLayout.stopRotation();
        super.onPause();
    }

    /**
     * Clears the view references so that later callbacks stop at their null checks. The page is
     * sent done() and its JavaScript interface is removed before the WebView reference is cleared.
     */
    @Override
    public void onDestroyView() {
        mLogger.debug("onDestroyView");
        listView.setAdapter(null);
        listView = null;
        mRootView = null;
        cancelButton = null;
        recognitionButton = null;
        sentenceInput = null;
        debugLayout = null;
        touchArea = null;
        if (isWebViewReady()) {
            webView.evaluateJavascript("done()", null);
            setStatus(CentauriStatus.CENTAURI_STATUS_CLOSED);
            webView.removeJavascriptInterface(CentauriWebBridge.INTERFACE_NAME);
        }
        webView = null;
        coverView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // onResume fetches mDialogController again.
        mDialogController = null;
        super.onDetach();
    }

    /**
     * Posts every event to the main thread and checks the activity there, so handling runs after
     * the bus call has returned. A null event throws NullPointerException from Preconditions.
     */
    public void onEvent(final DialogEvent event) {
        com.google.common.base.Preconditions.checkNotNull(event);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // RMS events are frequent, so they are left out of the log.
                if (event.getEventType() != DialogEvent.DialogEventType.DIALOG_RMS_CHANGED) {
                    mLogger.debug("onEvent getEventType={} DialogContextState={}", event.getEventType().name(), mDialogModel.getDialogContextState().name());
                }
                switch (event.getEventType()) {
                    case DIALOG_STATE_CHANGED:
                        updateRecognitionView();
                        // The context state has changed. If it is leaving DONE, with the list
                        // present and no summary running, the timeline start animation plays and
                        // delayedUpdateRunnable rebuilds 500 ms later.
                        if (contextState != mDialogModel.getDialogContextState()) {
                            if (listView != null
                                    && contextState == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE
                                    && !mDialogModel.isSummaryInfoRunning()) {
                                historyAnimating = true;
                                final int edAnime = AppResource.AnimRes.sagent_timeline_recognizing_start_animation;
                                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), edAnime);
                                listView.startAnimation(animation);
                                mHandler.postDelayed(delayedUpdateRunnable, 500);
                            }
                            contextState = mDialogModel.getDialogContextState();

                            // Entering DONE with no item animation running closes the ring and
                            // rebuilds without animation.
                            if (contextState == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE
                                    && animationCount == 0
                                    && !mDialogModel.isSummaryInfoRunning()) {
                                if (isWebViewReady()) {
                                    coverView.setVisibility(View.VISIBLE);
                                    webView.evaluateJavascript("confirm()", null);
                                    setStatus(CentauriStatus.CENTAURI_STATUS_CLOSED);
                                }
                                updateHistoryView(false);
                            }
                            syncWebViewState();
                        }
                        break;
                    case UPDATE_DIALOG_FLOW:
                        long delayMs = 0;
                        // If the empty view is showing, its exit animation plays first and the
                        // rebuild waits 300 ms; otherwise the rebuild runs on the next handler
                        // turn. Execution then continues into the following cases and stops at
                        // their break.
                        if (historyEmptyView.getVisibility() == View.VISIBLE) {
                            final int backAnime = AppResource.AnimRes.sagent_timeline_first_recognizing_end_animation;
                            Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), backAnime);
                            historyEmptyView.startAnimation(animation);
                            delayMs = 300;
                        }
                        mHandler.postDelayed(delayedUpdateRunnable, delayMs);

                    case DIALOG_ERROR:
                    case SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END:
                    case PRESENTATION_STARTED:
                        break;
                    case DIALOG_RMS_CHANGED:
                        // Each level sample goes to the bridge and wake() is sent. Status moves to
                        // OPEN only from TOP.
                        if (isWebViewReady()) {
                            jsBridge.recordSample(event.getIntExtra());
                            webView.evaluateJavascript("wake()", null);
                            if (CentauriStatus.CENTAURI_STATUS_TOP == getStatus()) {
                                setStatus(CentauriStatus.CENTAURI_STATUS_OPEN);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Work posted before attach, while mHandler is null, is dropped without notice.
     */
    private void runOnMainThread(final Runnable runnable) {
        final Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        handler.post(runnable);
    }
}
