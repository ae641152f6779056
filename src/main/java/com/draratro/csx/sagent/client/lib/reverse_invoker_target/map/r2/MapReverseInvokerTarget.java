/*
 * Answers the map GET_LATITUDE_LONGITUDE request with the current position, the most recent
 * transit mode from history, the map app to launch and whether Google Maps is usable. The position
 * comes first from the injected FusedLocationFetcher and otherwise from the newest LocationManager
 * fix. Both paths reject fixes older than three hours or less accurate than 10,000 metres. The app
 * choice follows the input's map-app setting and the packages that are installed and enabled. A
 * missing position still yields an output without coordinates, while other commands and other
 * input types yield null.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.map.r2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.location.FusedLocationFetcher;
import com.draratro.csx.sagent.recipe.map.api.a2.MapLocationInfo;
import com.draratro.csx.sagent.recipe.map.api.a2.MapTransitModeHistoryItem;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerInput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerOutput;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapReverseInvokerTarget<DialogContext> extends ReverseInvokerTarget {

  /** 有効な端末位置情報の範囲（ミリ秒）. */
  private static final long LOCATION_AVAILABLE_TIME = 3 * 60 * 60 * 1000;

  /**
   * Compared with Location.getAccuracy(), which is in metres, so fixes with a radius above 10 km
   * are rejected; exactly 10000 passes.
   */
  private static final float LOCATION_ACCURACY_LIMIT = 10000.0f;

  /** Google Map パッケージ名. */
  private static final String PACKAGE_NAME_GOOGLE_MAP = "com.google.android.apps.maps";

  /** Waze パッケージ名. */
  private static final String PACKAGE_NAME_WAZE = "com.waze";

  private final FusedLocationFetcher mLocationUtil;

  private final Logger mLogger = LoggerFactory.getLogger(MapReverseInvokerTarget.class);

  public MapReverseInvokerTarget() {
    this(new FusedLocationFetcher());
  }

  /**
   * Package-private so another fetcher can be supplied; checkNotNull throws NullPointerException
   * on null, so mLocationUtil is never null afterwards.
   */
  MapReverseInvokerTarget(final FusedLocationFetcher locationUtil) {
    mLocationUtil = Preconditions.checkNotNull(locationUtil);
  }

  /**
   * 指定されたアプリが存在するかチェックします.
   * 
   * @param context コンテキスト
   * @param packageName パッケージ名
   * @return 指定されたアプリが存在するか
   */
  private boolean checkLaunchApps(final Context context, final String packageName) {
    final PackageManager pm = context.getPackageManager();
    try {
      // getApplicationInfo throws NameNotFoundException for a package that is not installed, which
      // falls through to false; an installed but disabled app also gives false.
      final ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      if (info != null && info.enabled) {
        return true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      // do nothing
    }
    return false;
  }

  /**
   * 現在地を取得します.
   * 
   * FusedLocation が取得できない場合は、有効なプロバイダーのうち
   * ・３時間以内の ・精度が10Km以内である
   * 
   * 条件を満たす中で最も新しい情報を返します.
   * 
   * @param context コンテキスト
   * @return 条件を満たす中で最も新しい位置情報. なければ null
   * @throws InterruptedException
   */
  private Location getCurrentLocation(final Context context) throws InterruptedException {
    // The fused result already has the age and accuracy checks applied, so it is returned as is.
    Location ret = this.getFusedLocation(context, LOCATION_AVAILABLE_TIME);
    if (ret != null) {
      return ret;
    }

    final long currentMillis = new Date().getTime();
    final LocationManager manager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    final Criteria criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
    criteria.setBearingRequired(false);
    criteria.setSpeedRequired(false);
    criteria.setAltitudeRequired(false);
    criteria.setCostAllowed(false);
    // Only enabled providers that satisfy the coarse, no-cost criteria are scanned.
    final List<String> providers = manager.getProviders(criteria, true);
    for (final String provider : providers) {

      final Location tmp = manager.getLastKnownLocation(provider);
      if (tmp == null) {
        continue;
      }

      if (LOCATION_AVAILABLE_TIME < (currentMillis - tmp.getTime())) {
        continue;
      }

      if (LOCATION_ACCURACY_LIMIT < tmp.getAccuracy()) {
        continue;
      }

      // Keeps the newest surviving fix. Example: given fixes 2 h old at 50 m, 4 h old, and 30 min
      // old at 12,000 m, the second fails the age check and the third fails the accuracy check, so
      // the 2 h fix is returned.
      if ((ret == null) || (ret.getTime() < tmp.getTime())) {
        ret = tmp;
      }
    }

    return ret;
  }

  /**
   * ランチャーアプリで実行できるアプリを確認します.
   * 
   * @param context コンテキスト
   * @return 0：GoogleMap, 1：Waze, -1：選択アプリなし
   */
  private String getUseLaunchMapApp(final Context context, final MapReverseInvokerInput mapInput) {
    // どれもインストールされていない場合は -1
    String ret = "-1";

    // 設定状態により、起動確認するアプリの優先順を変える
    if ("0".equals(mapInput.getUseMapApp())) {

      // GoogleMap、Wazeの順でチェックする
      if (this.checkLaunchApps(context, MapReverseInvokerTarget.PACKAGE_NAME_GOOGLE_MAP)) {
        ret = "0";
      }
      else if (this.checkLaunchApps(context, MapReverseInvokerTarget.PACKAGE_NAME_WAZE)) {
        ret = "1";
      }

    }
    else if ("1".equals(mapInput.getUseMapApp())) {

      // Wazeがインストールされていればそれを選択。Wazeが存在せず、GoogleMapが存在すればそれを選択
      if (this.checkLaunchApps(context, MapReverseInvokerTarget.PACKAGE_NAME_WAZE)) {
        ret = "1";
      }
      else if (this.checkLaunchApps(context, MapReverseInvokerTarget.PACKAGE_NAME_GOOGLE_MAP)) {
        ret = "0";
      }

    }
    else {
      // 未設定の場合はGoogleMap>Wazeの優先順位でチェック
      if (this.checkLaunchApps(context, MapReverseInvokerTarget.PACKAGE_NAME_GOOGLE_MAP)) {
        ret = "0";
      }
      else if (this.checkLaunchApps(context, MapReverseInvokerTarget.PACKAGE_NAME_WAZE)) {
        ret = "1";
      }
    }
    // Any setting other than "0" or "1", including null since "0".equals(null) is false, takes the
    // Google Maps-first order. Example: setting "1" with only Google Maps installed skips Waze and
    // returns "0"; with neither app installed, "-1" is returned.
    return ret;
  }

  private MapReverseInvokerOutput invokeMapRequest(final Context context,
      final MapReverseInvokerInput mapInput,
      final Locale currentLocale) throws InterruptedException {

    String transitMode = null;

    switch (mapInput.getCommandType()) {
    case GET_LATITUDE_LONGITUDE:
      // Only the history returned by loadHistoryOrderByDateDesc(null, 1) is searched; transitMode
      // stays null when it holds no transit-mode item.
      final List<HistoryItem> histories = this.loadHistoryOrderByDateDesc(null, 1).getHistoryItemList();

      // The loop does not break, so when several transit-mode items are present the last one in
      // list order wins.
      for (final HistoryItem historyItem : histories) {
        if (historyItem instanceof MapTransitModeHistoryItem) {
          final MapTransitModeHistoryItem history = (MapTransitModeHistoryItem) historyItem;
          transitMode = history.getTransitMode();
        }
      }

      // 現在地を取得
      final Location location = this.getCurrentLocation(context);

      // ランチャーアプリで実行できるアプリの確認
      final String useMapApp = this.getUseLaunchMapApp(context, mapInput);
      // Google mapsランチャーアプリ起動収集
      final boolean isStartGoogleMap = this.checkLaunchApps(context,
          MapReverseInvokerTarget.PACKAGE_NAME_GOOGLE_MAP);

      // isStartGoogleMap is checked on its own, regardless of the app chosen by the setting, so it
      // can be true while useMapApp is "1".
      if (location == null) {
        // 現在地取得失敗
        return new MapReverseInvokerOutput(transitMode, useMapApp, isStartGoogleMap);
      }
      final double latitude = location.getLatitude();
      final double longitude = location.getLongitude();
      return new MapReverseInvokerOutput(new MapLocationInfo(latitude, longitude), transitMode,
          useMapApp, isStartGoogleMap);

    default:
      break;
    }

    // Commands other than GET_LATITUDE_LONGITUDE return null, unlike a failed position lookup,
    // which still returns an output.
    return null;
  }

  /**
   * FusedLocationProvider から現在地を取得します.
   * 
   * Android SDKの権限取得は行いません、各自で事前に権限取得をしてください
   * 
   * 期限切れ、または精度が範囲外の場合は null を返します.
   * 
   * @param context コンテキスト
   * @param limitAgeMillis 有効な位置情報の範囲（ミリ秒）
   * @return the current location.
   * @throws InterruptedException
   */
  Location getFusedLocation(final Context context, final long limitAgeMillis)
      throws InterruptedException {
    // Uses the getFusedLocation variant of the fetcher; the result may be null.
    final Location location = mLocationUtil.getFusedLocation(context);

    mLogger.trace("getFusedLocation() : location={}", location);
    if (location == null) {
      return null;
    }

    final long currentMillis = System.currentTimeMillis();
    // The age is the current epoch time minus the fix time; a fix stamped in the future gives a
    // negative age and passes.
    if (limitAgeMillis < (currentMillis - location.getTime())) {
      mLogger.trace("getFusedLocation() : expire time. currentMillis={}, location={}",
          currentMillis, location);
      return null;
    }
    else if (LOCATION_ACCURACY_LIMIT < location.getAccuracy()) {
      mLogger.debug("getFusedLocation() : accuracy over limit. location={}", location);
      return null;
    }

    return location;
  }

  @Override
  public Object invoke(final Context context, final Object input, final Locale currentLocale)
      throws InterruptedException {

    // Any other input type returns null; InterruptedException from the fused lookup propagates to
    // the caller.
    if (input instanceof MapReverseInvokerInput) {
      return this.invokeMapRequest(context, (MapReverseInvokerInput) input, currentLocale);
    }
    return null;
  }
}
