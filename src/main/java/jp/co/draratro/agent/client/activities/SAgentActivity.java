/*
 * Hosts the main screen. It places the home fragment, starts the notification service if it is not
 * running, creates a small async cache helper, and asks the notification service to update TTS
 * when the launch flags request it. The flags are an int extra under NOTIFY_START_UP_APP: the low
 * bits carry the start source and bits in START_PARAM_SCOPE carry options. onNewIntent swaps in
 * the newer intent so the same flag checks run for each relaunch.
 */
package jp.co.draratro.agent.client.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.util.ServiceUtils;
import jp.co.draratro.agent.kizi.activities.DummyActivity;
import jp.co.draratro.agent.kizi.apps.NotificationService;
import jp.co.draratro.agent.kizi.fragments.HomeFragment;
import jp.co.draratro.agent.kizi.misc.AsyncCacheHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentActivity extends ClientActivity {
  public static final String NOTIFY_START_UP_APP = "jp.co.draratro.agent.client.activities.NOTIFY_START_UP_APP";
  public static final int STARTING_FROM_NOTIFICATION = 1;
  public static final int STARTING_FROM_HOST = 2;
  public static final int STARTING_FROM_AVAILABLE = 3;
  /**
   * Keeps every bit from bit 8 upward (0xFFFFFF00), so START_PARAM_MUST_UPDATE_TTS (0x100, bit 8)
   * falls inside this mask and outside the low source byte.
   */
  public static final int START_PARAM_SCOPE = 0xFFFFFF00;
  public static final int START_PARAM_MUST_UPDATE_TTS = 0x00000100;

  private final Logger mLogger = LoggerFactory.getLogger(SAgentActivity.class);
  private static final int CACHE_MAXSIZE = 5;
  private AsyncCacheHelper mAsyncCacheHelper;

  public AsyncCacheHelper getAsyncCacheHelperInstance() {
    return mAsyncCacheHelper;
  }

  /**
   * Returns 0 when the intent has no extras or lacks the key, and every flag check then comes out
   * false.
   */
  private int getExtrasNotificationStartUpApp() {
    int flags = 0;
    Bundle bundle = getIntent().getExtras();
    if (bundle != null && !bundle.isEmpty()) {
      flags = bundle.getInt(NOTIFY_START_UP_APP, 0);
    }
    return flags;
  }

  private boolean isNotificationServiceRunning() {
    boolean running = ServiceUtils
        .isServiceRunning(NotificationService.class, getPackageName(), this);
    mLogger.debug("isNotificationServiceRunning() return:{}", running);
    return running;
  }

  public boolean needsNotificationStartUpApp() {
    // Tests bits 0 and 1 together because STARTING_FROM_AVAILABLE is 3, so a source of 1 or 2 also
    // passes; for example, 0x102 & 3 = 2 > 0.
    return (getExtrasNotificationStartUpApp() & STARTING_FROM_AVAILABLE) > 0;
  }

  public boolean hasOptionNotificationStartUpApp(int value) {
    // True when any bit of value is also set in the launch flags; for a multi-bit value, one
    // matching bit is enough.
    return (getExtrasNotificationStartUpApp() & value) > 0;
  }

  /**
   * Starts the notification service, passing the whole flag word, only when a source bit and the
   * must-update-TTS bit are both set. For example, 0x101 starts it, while 0x100 or 0x001 does not.
   */
  private void showTtsUpdateIfNeeded() {
    final Intent intent = getIntent();
    final int extra = getExtrasNotificationStartUpApp();
    mLogger.debug("showTtsUpdateIfNeeded intent={} from={} param={}", intent.toString(),
        Integer.toHexString(extra & STARTING_FROM_AVAILABLE),
        Integer.toHexString(extra & START_PARAM_SCOPE));

    if (needsNotificationStartUpApp()) {
      if (hasOptionNotificationStartUpApp(START_PARAM_MUST_UPDATE_TTS)) {
        Intent service = new Intent(this, NotificationService.class);
        service.putExtra(NOTIFY_START_UP_APP, extra);
        startService(service);
      }
    }
  }

  private void startNotificationService() {
    mLogger.debug("startNotificationService()");
    Intent intent = new Intent(this, NotificationService.class);
    startService(intent);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    mLogger.debug("onBackPressed()");
    // Below Lollipop, a DummyActivity is started on back; from Lollipop on, nothing is launched.
    // In both cases this activity then finishes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      startActivity(new Intent(this, DummyActivity.class));
    } else {
      mLogger.debug("onBackPressed() nothing to do. sdk int={}", Build.VERSION.SDK_INT);
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(AppResource.Layout.sagent_activity);
    View view = findViewById(AppResource.Id.sagent_container);
    // These layout flags let the container draw behind the navigation and status bars without
    // hiding the bars.
    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.add(AppResource.Id.sagent_container, new HomeFragment());
      fragmentTransaction.commit();
    }
    // Checked through ServiceUtils by service class and package name, so a second start is avoided
    // when the service already runs.
    if (isNotificationServiceRunning() == false) {
      startNotificationService();
    }
    // getAsyncCacheHelperInstance returns null until this line runs.
    mAsyncCacheHelper = new AsyncCacheHelper(this, CACHE_MAXSIZE);

    showTtsUpdateIfNeeded();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Must precede the TTS check, because getExtrasNotificationStartUpApp reads getIntent();
    // without it the flags of the first launch would be checked again.
    setIntent(intent);
    showTtsUpdateIfNeeded();
  }
}
