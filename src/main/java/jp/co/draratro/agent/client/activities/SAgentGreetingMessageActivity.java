/*
 * Settings screen for the greeting summary, with a play/pause control that speaks a preview of the
 * full summary through the dialog controller. A flag records whether a preview is running;
 * SummaryInfoEvent callbacks from the model event bus set and clear it, not the click itself, and
 * updateView redraws the indicator icon from it. The activity stays on the bus only between
 * onResume and onPause, and any running dialog is cancelled at both points. The nickname dialog's
 * rename button starts disabled if it is opened during a preview, and it is enabled again when the
 * summary or the dialog context finishes.
 */
package jp.co.draratro.agent.client.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockSummaryInfo;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder2;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationKeys;
import com.draratro.csx.sagent.recipe.greeting.config.GreetingSummaryKeys;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsSummaryInfoKeys;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleConfigKeys;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConfigKeys;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.DialogController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoEvent;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.kizi.activities.NewsCategorySettingActivity;
import jp.co.draratro.agent.kizi.fragments.setting.GreetingMessageSettingFragment;
import jp.co.draratro.agent.kizi.fragments.setting.NicknameDialog;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentGreetingMessageActivity extends ClientActivity implements ModelEventObserver {

  private final Logger mLogger = LoggerFactory
      .getLogger(SAgentGreetingMessageActivity.class);

  private Toolbar mToolbar;

  private ScrollView mScrollView;

  private Handler mHandler;

  private NicknameDialog mNickNameDialog;

  /**
   * Drives the play/pause icon and decides whether the nickname dialog opens with its rename
   * button disabled.
   */
  private boolean mIsSummaryInfoPreviewing;//summary info presenting flag

  private KiziDialogModel mDialogModel;

  private ImageView previewIndicator;

  /**
   * Assigned in onResume rather than onCreate, so the cancel and start helpers that use it must
   * not run before the first onResume.
   */
  private DialogController mDialogController;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    mLogger.debug("onCreate() enter");
    super.onCreate(savedInstanceState);

    setContentView(AppResource.Layout.sagent_greeting_message_activity);

    previewIndicator = (ImageView)findViewById(AppResource.Id.preview_indicator);

    mScrollView = (ScrollView) findViewById(AppResource.Id.scroll_view);

    mToolbar = (Toolbar) findViewById(AppResource.Id.toolbar);

    // set the title
    TextView titleTextView = (TextView) mToolbar.findViewById(AppResource.Id.title);
    titleTextView.setText(getResources().getString(AppResource.StringRes.sagent_summary_title));

    // set the navigation button
    mToolbar.setNavigationIcon(AppResource.DrawableRes.abc_ic_ab_back_material);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        // finish() only schedules the close, so this log line still runs.
        mLogger.debug("onCreate() leave aborted");
      }
    });

    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager
          .beginTransaction();
      fragmentTransaction.add(AppResource.Id.container,
          new GreetingMessageSettingFragment());
      fragmentTransaction.commit();
    }

    // Bound to the main looper so updateView can post icon changes to the UI thread from whichever
    // thread calls it.
    mHandler = new Handler(getMainLooper());

    mDialogModel = (KiziDialogModel)getModel(ModelType.DIALOG);

    mNickNameDialog = new NicknameDialog(this);

    mLogger.debug("onCreate() leave completed");
  }

  @Override
  protected void onResume() {
    mLogger.debug("onResume() enter");
    super.onResume();
    // Fetched again on every resume; chancelPreviewUtterance, called two lines below, needs it to
    // be set.
    mDialogController = (DialogController)getController(ControllerRegistry.ControllerType.DIALOG);
    ModelEventBus.register(this);
    // Reset on each resume so the icon starts as play, and the next line cancels any dialog left
    // running.
    mIsSummaryInfoPreviewing = false;
    chancelPreviewUtterance();
    updateView();
    mLogger.debug("onResume() leave");
  }

  @Override
  public void onPause() {
    mLogger.debug("onPause() enter");
    super.onPause();
    chancelPreviewUtterance();
    // Pairs with the register in onResume, so a paused activity receives no model events.
    ModelEventBus.unregister(this);
    mLogger.debug("onPause() leave");
  }

  @Override
  protected void onStart()  {
    mLogger.debug("onStart() enter");
    super.onStart();
    // Posted so the scroll runs after the pending layout, once the content has been measured; as a
    // result, every onStart returns the view to the top.
    mScrollView.post(new Runnable() {
      @Override
      public void run() {
        mLogger.debug("onStart() run enter");
        mScrollView.smoothScrollTo(0, 0);
        mLogger.debug("onStart() run leave");
      }
    });
    mLogger.debug("onStart() leave");
  }

  public void onClickNewsCategorySetting(View view) {
    mLogger.debug("onClickNewsCategorySetting() enter mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
    startActivity(new Intent(this, NewsCategorySettingActivity.class));
  }

  public void onClickPreviewMessage(View view) {
    mLogger.debug("onClickPreviewMessage() enter mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
    // The target state is captured first. If a preview is running, the click only cancels it; if
    // none is, it cancels any leftover dialog and starts a new preview. The flag itself changes
    // later, through SummaryInfoEvent.
    final boolean preview = !mIsSummaryInfoPreviewing;
    chancelPreviewUtterance();
    if (preview) {
      startPreviewUtterance();
    }
    // Redraws from the current flag, which the events may not have updated yet; each event handler
    // calls updateView again when its event arrives.
    updateView();
    mLogger.debug("onClickPreviewMessage() leave mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
  }

  /**
   * Called on resume, on pause and before each preview start, so a new preview never overlaps a
   * running dialog.
   */
  private void chancelPreviewUtterance(){
    mLogger.debug("chancelPreviewUtterance() enter");
    mDialogController.cancelDialog(false);
    mLogger.debug("chancelPreviewUtterance() leave");
  }

  private void startPreviewUtterance(){
    mLogger.debug("startPreviewUtterance() enter");

    // Builds one summary-info event whose options switch each listed summary section on for the
    // preview. The battery key is written with its full package name because a different
    // SummaryInfoKeys class is already imported.
    EventBuilder2 eventBuilder = new EventBuilder2(SummaryInfoKeys.summaryInfoMain);
    //force TTS summary info demo mode via event
    eventBuilder.withOption("SUMMARY_INFO_DEMO_TTS", "SUMMARY_INFO_ON");
    //on every summary info settings for preview
    //GREETING
    eventBuilder.withOption(GreetingSummaryKeys.greetingBeginType, "SUMMARY_INFO_ON");
    //Communication Hub
    eventBuilder.withOption(CommunicationKeys.summaryInfoCheckMissedCall, "SUMMARY_INFO_ON");
    eventBuilder.withOption(CommunicationKeys.summaryInfoSmsRead, "SUMMARY_INFO_ON");
    //Clock
    eventBuilder.withOption(ClockSummaryInfo.clockDateTimeSummary, "SUMMARY_INFO_ON");
    //Schedule
    eventBuilder.withOption(ScheduleConfigKeys.summaryInfoReadType, "SUMMARY_INFO_ON");
    //Battery Level
    eventBuilder.withOption(com.draratro.csx.sagent.recipe.batterycheck.common.config.SummaryInfoKeys.batteryCheckTypeKey, "SUMMARY_INFO_ON");
    //News
    eventBuilder.withOption(NewsSummaryInfoKeys.newsTypeKey, "SUMMARY_INFO_ON");
    //GREETING
    eventBuilder.withOption(GreetingSummaryKeys.greetingEndType, "SUMMARY_INFO_ON");
    //Weather
    eventBuilder.withOption(WeatherConfigKeys.weatherCheckTypeKey, "SUMMARY_INFO_ON");
    Event event = eventBuilder.build();

    mDialogController.startEvent(event);
    mLogger.debug("startPreviewUtterance() leave");
  }

  public void onClickSetNickname(View view) {
    mLogger.debug("onClickSetNickname() enter mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
    mNickNameDialog.show();
    // The dialog is shown first, and its rename button is then disabled while a preview plays.
    if(mIsSummaryInfoPreviewing) {
      mNickNameDialog.disableRenameButton();
    }
    mLogger.debug("onClickSetNickname() leave");
  }

  public void onEvent(DialogEvent event) {
    mLogger.debug("onEvent(DialogEvent:{}) enter", event.getEventType());
    // SPEECH_START_FAILED falls through to the same check as DIALOG_STATE_CHANGED: when the dialog
    // context is done and the nickname dialog is speaking, the rename button is enabled again.
    // Other event types are ignored.
    switch (event.getEventType()) {
      case SPEECH_START_FAILED:
      case DIALOG_STATE_CHANGED:
        if (mDialogModel.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE) {
          mLogger.debug("onEvent() KiziDialogModel.DialogContextState.DIALOG_CONTEXT_DONE");
          if(mNickNameDialog.isSpeaking()) {
            mLogger.debug("onEvent() mNickNameDialog.setEnableView()");
            mNickNameDialog.enableRenameButton();
          }
        }
        break;
    }
    mLogger.debug("onEvent(DialogEvent) leave");
  }

  public void onEvent(SummaryInfoEvent event) {
    mLogger.debug("onEvent(SummaryInfoEvent:{}) enter mIsSummaryInfoPreviewing:{}", event, mIsSummaryInfoPreviewing);
    // A switch on a null enum would throw, so null is rejected here first.
    Preconditions.checkNotNull(event);
    switch (event) {
      case SUMMARY_INFO_STARTED:
        mIsSummaryInfoPreviewing = true;
        updateView();
        break;
      case SUMMARY_INFO_FINISHED:
        mIsSummaryInfoPreviewing = false;
        updateView();
        // Once the summary finishes, the rename button is enabled without checking whether the
        // nickname dialog is showing.
        mNickNameDialog.enableRenameButton();
        break;
    }
    mLogger.debug("onEvent(SummaryInfoEvent) leave mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
  }

  public void updateView() {
    mLogger.debug("updateView() enter mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
    // The runnable runs on the UI thread whichever thread called updateView, and it reads the flag
    // when it runs, not when it is posted.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        mLogger.debug("updateView() run enter mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
        previewIndicator.setImageResource(mIsSummaryInfoPreviewing ? AppResource.DrawableRes.sagent_ic_startup_pause : AppResource.DrawableRes.sagent_ic_startup_play);
        mLogger.debug("updateView() run leave");
      }
    });
    mLogger.debug("updateView() leave");
  }
}
