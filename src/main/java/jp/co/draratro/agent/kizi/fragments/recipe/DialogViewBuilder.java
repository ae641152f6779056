/*
 * Turns a dialog flow into a vertical stack of Android views for a timeline. buildFlowView walks
 * the flow's items in order, adds a timestamp divider and separators, and passes system items to
 * appendPresentationViews. That method picks a view for each presentation by its type and falls
 * back to a plain message bubble. getDomainIcon chooses each bubble's icon from the recipe
 * function, the dialog state, and whether the item is the first system reply or the last item.
 * Notification presentations met earlier in the same build can change that icon through the shared
 * notificationIcon field, which buildFlowView resets; several builders return null when they
 * produce nothing, so their callers skip them.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchFunction;
import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckFunction;
import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckPresentation;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.p2.ConfirmPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.DefaultFunction;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunction;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.findphone.presentation.p2.FindphoneFunction;
import com.draratro.csx.sagent.recipe.greeting.presentation.p2.GreetingFunction;
import com.draratro.csx.sagent.recipe.help.presentation.p2.HelpFunction;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapFunction;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p4.MplayerFunction;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p4.MplayerPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEmptyPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEndingPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsFunction;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsOpeningPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.ScheduleFunction;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.SchedulePresentation;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherFunction;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.ExternalSystemDialogItem;
import jp.co.draratro.agent.client.model.history.item.MessageIconDialogItem;
import jp.co.draratro.agent.client.model.history.item.NotifyDialogItem;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.kizi.misc.ErrorMessages;
import jp.co.draratro.agent.kizi.model.history.item.KiziSystemDialogItem;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;
import jp.co.draratro.agent.recipe.knowledge.presentation.p2.KnowledgeFunction;
import jp.co.draratro.agent.recipe.knowledge.presentation.p2.KnowledgePresentation;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationFunction;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentation;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentationCommandType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One shared instance is obtained through getInstance. The notificationIcon field makes a build
 * stateful, so notification presentations handled in one build affect icons chosen later in that
 * same build.
 */
public final class DialogViewBuilder {
   /**
    * Created lazily on the first getInstance call and then reused, since it is static.
    */
   private static DialogViewBuilder instance;
   private final Logger mLogger = LoggerFactory.getLogger(DialogViewBuilder.class);
   // icon chosen from the package of the last handled notification; 0 when none
   private int notificationIcon;

   /**
    * Private so that instances come only from getInstance.
    */
   private DialogViewBuilder() {
   }

   /**
    * Stacks an optional message bubble over a communication card and returns null when neither was
    * added. The bubble is always styled with CONTINUE, while the real dialogState still drives the
    * icon choice; timeStamp and lastDialogItem go only to the card.
    */
   private View createCommunicationView(Context context, CommunicationPresentation presentation, DialogState dialogState, boolean firstSystemDialog, boolean lastDialogItem, long timeStamp) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(presentation);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      View messageView = this.createMessageView(context, presentation.getMessages(), this.getDomainIcon(presentation.getRecipeFunction(), presentation.getRecipeFunctionState(), dialogState, firstSystemDialog, lastDialogItem), DialogState.CONTINUE);
      if(messageView != null) {
         layout.addView(messageView);
      }

      View communicationView = new CommunicationView(context, presentation, lastDialogItem, timeStamp);
      // The card is kept only if it contains the timeline_communication view and that view is
      // VISIBLE (visibility 0); a card that hides or lacks it is dropped.
      if(communicationView.findViewById(AppResource.Id.timeline_communication) != null && communicationView.findViewById(AppResource.Id.timeline_communication).getVisibility() == 0) {
         layout.addView(communicationView);
      }

      // Returning null rather than an empty layout lets appendPresentationViews skip the entry and
      // keep firstSystemDialog set for the next presentation.
      if(!this.hasChildViews(layout)) {
         layout.removeAllViews();
         layout = null;
      }

      return layout;
   }

   /**
    * Looks only at the flow's last item. It yields a ConfirmView built from the confirm
    * presentation's UI document when that item is a SystemDialogItem carrying one, and null
    * otherwise; a null last item also gives null, because instanceof is false for null.
    */
   public View createConfirmView(Context context, DialogFlow flow) {
      DialogItem lastItem = flow.peekLast();
      if(!(lastItem instanceof SystemDialogItem)) {
         return null;
      } else {
         ConfirmPresentation presentation = (ConfirmPresentation)SystemDialogItem.class.cast(lastItem).getPresentation(ConfirmPresentation.class);
         return presentation == null?null:new ConfirmView(context, ConfirmPresentation.class.cast(presentation).getUiDoc(), true);
      }
   }

   /**
    * Always returns a layout, possibly with no children; the presentation views use the item's own
    * timestamp and dialog state.
    */
   private View createExternalSystemView(Context context, ExternalSystemDialogItem item, boolean firstSystemDialog, boolean lastDialogItem) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(item);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      this.appendPresentationViews(context, layout, item.getTimeStamp(), firstSystemDialog, lastDialogItem, item.getPresentations(), item.getDialogState());
      return layout;
   }

   /**
    * Puts an error bubble first when the item carries an error, then the views for each
    * presentation in the set; always returns a layout.
    */
   private View createKiziSystemView(Context context, KiziSystemDialogItem item, boolean firstSystemDialog, boolean lastDialogItem) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(item);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      SAgentErrorCode errorCode = item.getErrorCode();
      // No error and a speech timeout both show no error bubble. Any other code adds one with a
      // fixed greeting icon and DONE state, ahead of every presentation view.
      if(errorCode != SAgentErrorCode.NO_ERROR && errorCode != SAgentErrorCode.RECOGNIZER_ERROR_SPEECH_TIMEOUT) {
         layout.addView(new TimelineUtteranceSystemView(context, ErrorMessages.getErrorMessage(context, errorCode), AppResource.DrawableRes.sagent_ic_domain_greeting, DialogState.DONE));
      }

      PresentationSet presentationSet = item.getPresentationSet();
      // presentationSet must be non-null here, because its list is read for logging before it is
      // used.
      this.mLogger.debug("presentationSet num = " + presentationSet.getPresentations().size());
      this.appendPresentationViews(context, layout, item.getTimeStamp(), firstSystemDialog, lastDialogItem, presentationSet.getPresentations(), presentationSet.getDialogState());
      return layout;
   }

   private View createMessageIconView(Context context, MessageIconDialogItem item) {
      context = Preconditions.checkNotNull(context);
      return new MessageIconView(context, Preconditions.checkNotNull(item));
   }

   /**
    * Null or empty messages give null, which every caller treats as nothing to add.
    */
   private View createMessageView(Context context, List<SpeechPresentationMessage> messages, int icon, DialogState dialogState) {
      Preconditions.checkNotNull(context);
      return messages != null && messages.size() != 0?new TimelineUtteranceSystemView(context, messages, icon, dialogState):null;
   }

   /**
    * Unlike the communication and schedule builders, this one always adds the player view, so it
    * never returns null or an empty layout; the bubble here uses the real dialogState.
    */
   private View createMplayerView(Context context, MplayerPresentation presentation, DialogState dialogState, boolean firstSystemDialog, boolean lastDialogItem) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(presentation);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      View messageView = this.createMessageView(context, presentation.getMessages(), this.getDomainIcon(presentation.getRecipeFunction(), presentation.getRecipeFunctionState(), dialogState, firstSystemDialog, lastDialogItem), dialogState);
      if(messageView != null) {
         layout.addView(messageView);
      }

      layout.addView(new MplayerView(context, presentation));
      return layout;
   }

   /**
    * Returns one bubble with the news icon and DONE state, or null when there is no usable first
    * message.
    */
   private View createNewsEmptyView(Context context, NewsEmptyPresentation presentation) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(presentation);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      List messages = presentation.getMessages();
      // Only the first message's display text is shown. A list that is non-null but empty gives
      // no view.
      if(messages != null && !messages.isEmpty() && messages.get(0) != null && !((SpeechPresentationMessage)messages.get(0)).getDispText().isEmpty()) {
         layout.addView(new TimelineUtteranceSystemView(context, ((SpeechPresentationMessage)messages.get(0)).getDispText(), AppResource.DrawableRes.sagent_ic_domain_news, DialogState.DONE));
      } else {
         layout.removeAllViews();
         layout = null;
      }

      return layout;
   }

   /**
    * Follows the same rule as the empty-news builder, but the bubble uses the plain current-speech
    * icon with DONE state.
    */
   private View createNewsEndingView(Context context, NewsEndingPresentation presentation) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(presentation);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      List messages = presentation.getMessages();
      if(messages != null && !messages.isEmpty() && messages.get(0) != null && !((SpeechPresentationMessage)messages.get(0)).getDispText().isEmpty()) {
         layout.addView(new TimelineUtteranceSystemView(context, ((SpeechPresentationMessage)messages.get(0)).getDispText(), AppResource.DrawableRes.sagent_ic_current_speech, DialogState.DONE));
      } else {
         layout.removeAllViews();
         layout = null;
      }

      return layout;
   }

   /**
    * Same shape again with the news icon; this is the only news bubble built with CONTINUE.
    */
   private View createNewsOpeningView(Context context, NewsOpeningPresentation presentation) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(presentation);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      List messages = presentation.getMessages();
      if(messages != null && !messages.isEmpty() && messages.get(0) != null && !((SpeechPresentationMessage)messages.get(0)).getDispText().isEmpty()) {
         layout.addView(new TimelineUtteranceSystemView(context, ((SpeechPresentationMessage)messages.get(0)).getDispText(), AppResource.DrawableRes.sagent_ic_domain_news, DialogState.CONTINUE));
      } else {
         layout.removeAllViews();
         layout = null;
      }

      return layout;
   }

   /**
    * Builds a notice entry from the item's id, caption, forward text and forward URL; it never
    * returns null.
    */
   private View createNotifyView(Context context, NotifyDialogItem item) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(item);
      return new TimelineNotifyView(context, item.getNotifyId(), item.getCaptionText(), item.getForwardText(), item.getForwardUrl(), false);
   }

   /**
    * Mirrors createCommunicationView, but passes the real dialogState to the bubble and keeps the
    * card only when its timeline_schedule view is present and VISIBLE. Returns null when both
    * parts are missing.
    */
   private View createScheduleView(Context context, SchedulePresentation presentation, DialogState dialogState, boolean firstSystemDialog, boolean lastDialogItem) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(presentation);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      View messageView = this.createMessageView(context, presentation.getMessages(), this.getDomainIcon(presentation.getRecipeFunction(), presentation.getRecipeFunctionState(), dialogState, firstSystemDialog, lastDialogItem), dialogState);
      if(messageView != null) {
         layout.addView(messageView);
      }

      View scheduleView = new TimelineScheduleView(context, presentation, lastDialogItem);
      if(scheduleView.findViewById(AppResource.Id.timeline_schedule) != null && scheduleView.findViewById(AppResource.Id.timeline_schedule).getVisibility() == 0) {
         layout.addView(scheduleView);
      }

      if(!this.hasChildViews(layout)) {
         layout.removeAllViews();
         layout = null;
      }

      return layout;
   }

   /**
    * buildFlowView inserts this separator before system replies. removeEmptyTimeStampLayout
    * ignores it when counting, and isEmptyRaisePositionView looks for a compact one.
    */
   private View createSeparatorView(Context context) {
      Preconditions.checkNotNull(context);
      return new EmptyView(context);
   }

   /**
    * Builds the divider shown at the top of each flow, from the first item's timestamp.
    */
   private View createTimeStampView(Context context, long timeStamp) {
      Preconditions.checkNotNull(context);
      return new DividerTimestampView(context, timeStamp);
   }

   /**
    * userUttered is false only for a user item that opens the flow; the utterance text must be
    * non-null.
    */
   private View createUserView(Context context, UserDialogItem item, boolean userUttered) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(item);
      return this.createUtteranceView(context, item.getUtterance(), userUttered);
   }

   private View createUtteranceView(Context context, String utterance, boolean userUttered) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(utterance);
      return new UserUtteranceView(context, utterance, userUttered);
   }

   /**
    * Turns each presentation into at most one view and appends it in list order. The type checks
    * run top to bottom and the first match wins, so a presentation that is an instance of several
    * listed types takes the earliest branch. firstSystemDialog is a local copy: it is cleared
    * after the first view actually added, so only that view can get the first-reply icon, and the
    * caller's flag is unaffected.
    */
   private void appendPresentationViews(Context context, LinearLayout layout, long timeStamp, boolean firstSystemDialog, boolean lastDialogItem, List<Presentation> presentations, DialogState dialogState) {
      for(Presentation presentation : presentations) {
         View view = null;
         this.mLogger.debug("[{}]presentation getRecipeFunction = {} getRecipeFunctionState = {} getDialogState = {} toString()={}", presentation.getPresentationUUID(), presentation.getRecipeFunction(), presentation.getRecipeFunctionState(), dialogState, presentation.toString());
         // Every presentation must return a non-null message list, because size is called here
         // before any branch.
         this.mLogger.debug("presentation getMessages.size() = {}", presentation.getMessages().size());
         if(CommunicationPresentation.class.isInstance(presentation)) {
            view = this.createCommunicationView(context, (CommunicationPresentation)presentation, dialogState, firstSystemDialog, lastDialogItem, timeStamp);
         } else if(NewsOpeningPresentation.class.isInstance(presentation)) {
            view = this.createNewsOpeningView(context, (NewsOpeningPresentation)presentation);
         } else if(NewsPresentation.class.isInstance(presentation)) {
            view = new TimelineNewsView(context, (NewsPresentation)presentation);
         } else if(NewsEndingPresentation.class.isInstance(presentation)) {
            view = this.createNewsEndingView(context, (NewsEndingPresentation)presentation);
         } else if(NewsEmptyPresentation.class.isInstance(presentation)) {
            view = this.createNewsEmptyView(context, (NewsEmptyPresentation)presentation);
         } else if(presentation instanceof WeatherPresentation) {
            WeatherPresentation weatherPresentation = (WeatherPresentation)presentation;
            // A weather presentation without a report adds nothing.
            if(weatherPresentation.getWeatherReport() != null) {
               view = new WeatherReportView(context, weatherPresentation);
            }
         } else if(BatteryCheckPresentation.class.isInstance(presentation)) {
            view = new BatteryView(context, (BatteryCheckPresentation)presentation);
         } else if(MplayerPresentation.class.isInstance(presentation)) {
            view = this.createMplayerView(context, (MplayerPresentation)presentation, dialogState, firstSystemDialog, lastDialogItem);
         } else if(SchedulePresentation.class.isInstance(presentation)) {
            view = this.createScheduleView(context, (SchedulePresentation)presentation, dialogState, firstSystemDialog, lastDialogItem);
         } else if(ClockPresentation.class.isInstance(presentation)) {
            view = new ClockView(context, (ClockPresentation)presentation, lastDialogItem);
         } else if(KnowledgePresentation.class.isInstance(presentation)) {
            view = new KnowledgeView(context, (KnowledgePresentation)presentation);
         } else if(NotificationPresentation.class.isInstance(presentation)) {
            // A notification presentation adds no view. It only records an icon that
            // NotificationFunction bubbles later in this build may use, so it takes effect only
            // for bubbles built after it.
            this.updateNotificationIcon(context, NotificationPresentation.class.cast(presentation));
         } else {
            // Any other presentation, including types not listed above, becomes a plain message
            // bubble, or nothing when it has no messages.
            view = this.createMessageView(context, presentation.getMessages(), this.getDomainIcon(presentation.getRecipeFunction(), presentation.getRecipeFunctionState(), dialogState, firstSystemDialog, lastDialogItem), dialogState);
         }

         if(view != null) {
            layout.addView(view);
            firstSystemDialog = false;
         }
      }
   }

   /**
    * The outer condition reduces to function != null && (firstSystemDialog || !lastDialogItem):
    * when the item is last and not the first reply, one of the two clauses fails whatever
    * dialogState is, so that case gets the current-speech icon. Inside, a non-first reply whose
    * state is not DONE gets the old-speech icon; otherwise the function type picks the icon.
    * Example: first=false, last=false, CONTINUE gives old speech; first=false, last=false, DONE
    * with WeatherFunction gives the weather icon; first=true gives the domain icon in any state.
    */
   private int getDomainIcon(RecipeFunction function, RecipeFunctionState functionState, DialogState dialogState, boolean firstSystemDialog, boolean lastDialogItem) {
      this.mLogger.debug("getRecipeImage function={} functionState={} dialogState={} fastSystemDialog={} lastDialogItem={}", function, functionState, dialogState, Boolean.valueOf(firstSystemDialog), Boolean.valueOf(lastDialogItem));
      int icon = AppResource.DrawableRes.sagent_ic_current_speech;
      if(function != null && (dialogState != DialogState.DONE || firstSystemDialog || !lastDialogItem) && (dialogState == DialogState.DONE || firstSystemDialog || !lastDialogItem)) {
         if(dialogState != DialogState.DONE && !firstSystemDialog) {
            icon = AppResource.DrawableRes.sagent_ic_old_speech;
         } else if(function instanceof DefaultFunction) {
            icon = AppResource.DrawableRes.sagent_ic_current_speech;
         } else if(function instanceof BatteryCheckFunction) {
            icon = AppResource.DrawableRes.sagent_ic_domain_battery;
         } else if(function instanceof GreetingFunction) {
            icon = AppResource.DrawableRes.sagent_ic_domain_greeting;
         } else if(function instanceof WeatherFunction) {
            icon = AppResource.DrawableRes.sagent_ic_domain_weather;
         } else if(function instanceof HelpFunction) {
            icon = AppResource.DrawableRes.sagent_ic_domain_help;
         } else if(function instanceof FindphoneFunction) {
            icon = AppResource.DrawableRes.sagent_ic_domain_findphone;
         } else if(function instanceof ClockFunction) {
            // The switch on the cast value means ClockFunction is an enum. The four alarm-setting
            // constants share the alarm icon, the timer constant has its own, and every other
            // clock constant gets the date-time icon.
            switch(ClockFunction.class.cast(function)) {
            case CLOCK_SET_ALARM:
            case CLOCK_SET_ALARM_12H_AM:
            case CLOCK_SET_ALARM_12H_PM:
            case CLOCK_SET_ALARM_24H:
               icon = AppResource.DrawableRes.sagent_ic_domain_alarm;
               break;
            case CLOCK_SET_TIMER:
               icon = AppResource.DrawableRes.sagent_ic_domain_timer;
               break;
            default:
               icon = AppResource.DrawableRes.sagent_ic_domain_datetime;
            }
         } else if(function instanceof ScheduleFunction) {
            icon = AppResource.DrawableRes.sagent_ic_domain_calendar;
         } else if(function instanceof CommunicationFunction) {
            // Call-back and missed-call constants, mail and SMS constants, and chat-style
            // constants each share one icon; any constant not listed gets the phone-call icon.
            switch(CommunicationFunction.class.cast(function)) {
            case PHONE_RETURN_CALL:
            case PHONE_RECONNECT:
            case PHONE_REDIAL:
            case PHONE_CHECK_MISSED_CALL:
               icon = AppResource.DrawableRes.sagent_ic_domain_missedcall;
               break;
            case MESSAGE_SEND_SMS:
            case MESSAGE_SEND_MAIL:
            case MESSAGE_CHECK_SMS:
            case MESSAGE_CHECK_MAIL:
               icon = AppResource.DrawableRes.sagent_ic_domain_sms;
               break;
            case MESSAGE_SEND_FACEBOOK:
            case MESSAGE_SEND_LINE:
            case MESSAGE_SEND_WHATSAPP:
            case MESSAGE_CHECK_FACEBOOK:
            case MESSAGE_CHECK_LINE:
            case MESSAGE_CHECK_WHATSAPP:
            case MESSAGE_REPLY:
            case MESSAGE_CHECK_EVENT:
               icon = AppResource.DrawableRes.sagent_ic_domain_chat;
               break;
            default:
               icon = AppResource.DrawableRes.sagent_ic_domain_phonecall;
            }
         } else if(function instanceof MplayerFunction) {
            icon = AppResource.DrawableRes.sagent_ic_domain_music;
         } else if(function instanceof NewsFunction) {
            icon = AppResource.DrawableRes.sagent_ic_domain_news;
         } else if(function instanceof NotificationFunction) {
            // Uses the icon recorded by updateNotificationIcon earlier in this build when it is
            // positive, and otherwise the generic notification icon; 0 means nothing was recorded.
            if(this.getNotificationIcon() > 0) {
               icon = this.getNotificationIcon();
            } else {
               icon = AppResource.DrawableRes.sagent_ic_domain_notification;
            }
         } else if(function instanceof MapFunction) {
            // Navigation start and route search share one icon; the other map constants get the
            // map icon.
            switch(MapFunction.class.cast(function)) {
            case MAP_START_NAVIGATION:
            case MAP_SEARCH_ROUTE:
               icon = AppResource.DrawableRes.sagent_ic_domain_navigation;
               break;
            default:
               icon = AppResource.DrawableRes.sagent_ic_domain_map;
            }
         } else if(function instanceof KnowledgeFunction) {
            icon = AppResource.DrawableRes.sagent_ic_domain_wikipedia;
         } else if(!(function instanceof AppLaunchFunction)) {
            icon = AppResource.DrawableRes.sagent_ic_current_speech;
         } else {
            icon = AppResource.DrawableRes.sagent_ic_domain_chat;
         }
      } else {
         // Reached for a null function, or for the last item when it is not the first reply.
         icon = AppResource.DrawableRes.sagent_ic_current_speech;
      }

      return icon;
   }

   /**
    * Creates the shared builder on first use and returns the same object on every later call.
    */
   public static DialogViewBuilder getInstance() {
      if(instance == null) {
         instance = new DialogViewBuilder();
      }

      return instance;
   }

   private int getNotificationIcon() {
      return this.notificationIcon;
   }

   /**
    * Returns true when the layout has at least one child; builders use it to decide between
    * returning their layout and returning null.
    */
   private boolean hasChildViews(LinearLayout layout) {
      int childCount = layout.getChildCount();
      this.mLogger.debug("needsAddView childCount={}", Integer.valueOf(childCount));
      boolean hasChildren;
      if(childCount > 0) {
         hasChildren = true;
      } else {
         hasChildren = false;
      }

      return hasChildren;
   }

   /**
    * Sums the child counts of every direct child that is neither a timestamp divider nor a
    * separator. When that sum is 0 it clears the whole layout, divider included. Example:
    * [divider, separator, reply layout with 0 children] sums to 0 and is emptied; a reply layout
    * holding one bubble sums to 1 and everything stays.
    */
   private void removeEmptyTimeStampLayout(LinearLayout layout) {
      int childCount = layout.getChildCount();
      this.mLogger.debug("analyzeTimeStampView childCount={}", Integer.valueOf(childCount));
      long count = 0L;

      int index;
      for(index = 0; index < childCount; ++index) {
         View child = layout.getChildAt(index);
         if(!(child instanceof DividerTimestampView) && !(child instanceof EmptyView)) {
            // Every counted child is cast to ViewGroup, so it must be one. Only its direct
            // children count, so a group that holds only empty groups still counts as content.
            ViewGroup group = ViewGroup.class.cast(child);
            int groupChildCount;
            if(group != null) {
               groupChildCount = group.getChildCount();
            } else {
               groupChildCount = 0;
            }

            count += (long)groupChildCount;
         }
      }

      this.mLogger.debug("analyzeTimeStampView count={}", Long.valueOf(count));
      if(count == 0L) {
         layout.removeAllViews();
      }

   }

   /**
    * Called at the start of each buildFlowView, so an icon recorded in one build does not carry
    * into the next.
    */
   private void resetNotificationIcon() {
      this.notificationIcon = 0;
   }

   /**
    * Looks up, in the activity's notification model, the status-bar notification with the
    * presentation's event id. When that notification's package is one of the two recognised
    * package names, it stores the matching icon. A null context or presentation, a missing
    * notification, or any other package leaves the stored icon unchanged. The context must be a
    * ClientActivity, because it is cast to reach the model; the command type and notified item are
    * only logged.
    */
   private void updateNotificationIcon(Context context, NotificationPresentation presentation) {
      if(context != null) {
         if(presentation != null) {
            NotificationModel model = (NotificationModel)ClientActivity.class.cast(context).getModel(ModelType.NOTIFICATION);
            NotificationPresentationCommandType commandType = presentation.getCommandType();
            String eventId = presentation.getEventId();
            String notifiedItem = presentation.getNotifiedItem();
            this.mLogger.debug("commandType = {} id = {} motifiedItem = {}", commandType, eventId, notifiedItem);
            StatusBarNotificationObject notificationObject = (StatusBarNotificationObject)model.getNotificationObject(NotificationType.NOTIFICATION, eventId);
            if(notificationObject != null) {
               String packageName = notificationObject.getPackageName();
               this.mLogger.debug("packageName = {}", packageName);
               int icon;
               if("com.draratro.nfx.app.sfrc".equals(packageName)) {
                  icon = AppResource.DrawableRes.sagent_ic_domain_news;
               } else {
                  if(!"com.twitter.android".equals(packageName)) {
                     return;
                  }

                  icon = AppResource.DrawableRes.sagent_ic_domain_twitter;
               }

               this.notificationIcon = icon;
            }
         }
      }
   }

   /**
    * Builds the timeline for one flow from the list returned by getCopiedDialogItemList. An empty
    * list gives an empty layout with no divider. Otherwise a divider with the first item's
    * timestamp comes first, then one entry per recognised item in order; item types not listed add
    * nothing.
    */
   public View buildFlowView(Context context, DialogFlow flow) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(flow);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      List<DialogItem> items = flow.getCopiedDialogItemList();
      if(items.size() == 0) {
         return layout;
      } else {
         layout.addView(this.createTimeStampView(context, items.get(0).getTimeStamp()));
         this.resetNotificationIcon();
         boolean firstSystemDialog = true;
         int index = 0;
         boolean userUttered = false;

         for(DialogItem item : items) {
            ++index;
            boolean lastDialogItem;
            // index is 1-based after the increment, so with three items only the third has
            // lastDialogItem true.
            if(index == items.size()) {
               lastDialogItem = true;
            } else {
               lastDialogItem = false;
            }

            View view = null;
            if(UserDialogItem.class.isInstance(item)) {
               UserDialogItem userItem = UserDialogItem.class.cast(item);
               // userUttered stays false only for a user item at index 1. A later user item is
               // always marked as uttered, and after any user item the flag stays true for the
               // rest of the flow.
               if(index > 1) {
                  userUttered = true;
               }

               view = this.createUserView(context, userItem, userUttered);
               userUttered = true;
            } else if(KiziSystemDialogItem.class.isInstance(item)) {
               // a system reply without a preceding utterance gets a separator first
               if(!userUttered) {
                  layout.addView(this.createSeparatorView(context));
               }

               view = this.createKiziSystemView(context, KiziSystemDialogItem.class.cast(item), firstSystemDialog, lastDialogItem);
               // Cleared after the first system item even when it produced no views, so only that
               // item is treated as the first reply.
               firstSystemDialog = false;
            } else if(NotifyDialogItem.class.isInstance(item)) {
               view = this.createNotifyView(context, NotifyDialogItem.class.cast(item));
            } else if(MessageIconDialogItem.class.isInstance(item)) {
               view = this.createMessageIconView(context, MessageIconDialogItem.class.cast(item));
            } else if(ExternalSystemDialogItem.class.isInstance(item)) {
               // Uses the same separator rule as the other system item type.
               if(!userUttered) {
                  layout.addView(this.createSeparatorView(context));
               }

               view = this.createExternalSystemView(context, ExternalSystemDialogItem.class.cast(item), firstSystemDialog, lastDialogItem);
               firstSystemDialog = false;
            }

            if(view != null) {
               layout.addView(view);
            }
         }

         // Runs last so the check sees every entry. A flow whose entries are all empty ends up
         // with no children at all, not even the divider.
         this.removeEmptyTimeStampLayout(layout);
         return layout;
      }
   }

   /**
    * Returns true only when the view is a LinearLayout with at least one direct child that is a
    * compact separator. Any other view, including null, gives false, and nested layouts are not
    * searched.
    */
   public boolean isEmptyRaisePositionView(View view) {
      boolean isEmpty = false;
      boolean result = isEmpty;
      if(view instanceof LinearLayout) {
         LinearLayout layout = LinearLayout.class.cast(view);
         int childCount = layout.getChildCount();
         this.mLogger.debug("isEmptyViewToRaisePosition childCount={}", Integer.valueOf(childCount));
         result = false;

         for(int index = 0; index < childCount; ++index) {
            View child = layout.getChildAt(index);
            // The loop keeps going after a match, but the result cannot turn false again.
            if(child instanceof EmptyView && EmptyView.class.cast(child).isCompact()) {
               result = true;
            }
         }
      }

      return result;
   }
}
