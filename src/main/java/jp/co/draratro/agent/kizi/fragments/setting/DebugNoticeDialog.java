/*
 * Shows a debug dialog whose buttons each fire one kind of notice through the shared
 * NotificationPresenter singleton, so the notice display paths can be exercised by hand. show
 * builds the dialog from a layout, attaches a click listener to each button and keeps the
 * AlertDialog in a field. Every listener posts its work to the main looper with a 500 ms delay and
 * then cancels that same dialog, so the notice or activity appears only after the dialog has
 * closed. The listeners read the dialog field when clicked, which is after show has assigned it.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceNoticeItem;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.kizi.misc.NotificationPresenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugNoticeDialog {

    private final Logger mLogger = LoggerFactory.getLogger(DebugNoticeDialog.class);
    private ClientActivity activity = null;
    /**
     * Kept so show can tell whether a dialog is already visible and so each button can cancel it;
     * stays null until the first show.
     */
    private AlertDialog dialog = null;
    /**
     * Fetched once in the constructor; every notice button goes through this one presenter.
     */
    private NotificationPresenter noticeManager = null;

    public DebugNoticeDialog(final ClientActivity activity) {
        this.activity = activity;
        noticeManager = NotificationPresenter.getInstance();
    }

    public void show() {
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // calling show while it is visible does nothing instead of stacking a second copy.
        if (dialog == null || !dialog.isShowing()) {
            View view;
            LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(AppResource.Layout.sagent_dialog_debug_notice, (ViewGroup) activity.findViewById(AppResource.Id.layout_root));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("★通知処理テスト★");
            builder.setView(view);
            // Cancelable, so the back key also closes the dialog without firing any notice.
            builder.setCancelable(true);

            Button btn = (Button) view.findViewById(AppResource.Id.debug_service_status);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The 500 ms delay runs the notice on the main thread after the cancel call
                    // below has already closed the dialog.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Builds an outage status whose two messages each pack one text per
                            // locale as [TEST:tag] segments joined by |, so the presenter's choice
                            // of locale text can be checked; the last argument is a fixed link.
                            ServiceStatus serviceStatus = new ServiceStatus(
                                    ServiceStatus.StatusType.SERVICE_OUTAGE,
                                    "[TEST:de]Assistant ist nicht verfügbar" +
                                            "|[TEST:en_UK]Assistant currently unavailable" +
                                            "|[TEST:en_US]Assistant currently unavailable" +
                                            "|[TEST:es]Assistant no está disponible en estos momentos" +
                                            "|[TEST:fr]Assistant actuellement indisponible" +
                                            "|[TEST:it]Assistant non è al momento disponibile" +
                                            "|[TEST:ru]Assistant временно недоступен" +
                                            "|[TEST:ja]アシスタントは現在ご利用いただけません。",
                                    "[TEST:de]Service nicht verfügbar" +
                                            "|[TEST:en_UK]Service not available" +
                                            "|[TEST:en_US]Service not available" +
                                            "|[TEST:es]Servicio no disponible" +
                                            "|[TEST:fr]Service non disponible" +
                                            "|[TEST:it]Servizio non disponibile" +
                                            "|[TEST:ru]Сервис недоступен" +
                                            "|[TEST:ja]サービス停止",
                                    "http://assistant.example/");
                            noticeManager.showServiceStatus(serviceStatus);
                        }
                    }, 500);
                    // Cancels right away; the posted runnable still fires later because it is
                    // queued on the main-looper handler, not tied to the dialog.
                    dialog.cancel();
                }
            });

            btn = (Button) view.findViewById(AppResource.Id.debug_client_update);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A single update entry marked REQUIRE_UPDATE with fixed literal uri
                            // and package name, wrapped in a one-element list for
                            // SAgentClientUpdate.
                            SAgentClientUpdateInfo info = new SAgentClientUpdateInfo();
                            info.setClientUpdateUri("uri");
                            info.setCompatibility(SAgentClientUpdateInfo.ClientCompatibility.REQUIRE_UPDATE);
                            info.setPackageName("packageName");
                            SAgentClientUpdate clientUpdate = new SAgentClientUpdate(
                                    Arrays.asList(new SAgentClientUpdateInfo[] {info}));
                            noticeManager.showClientUpdate(clientUpdate);
                        }
                    }, 500);
                    dialog.cancel();
                }
            });

            btn = (Button) view.findViewById(AppResource.Id.debug_tts_update);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Passes false to showTtsUpdate; this button builds no other data.
                            noticeManager.showTtsUpdate(false);
                        }
                    }, 500);
                    dialog.cancel();
                }
            });

            btn = (Button) view.findViewById(AppResource.Id.debug_service_notice);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<ServiceNoticeItem> notices = new ArrayList<ServiceNoticeItem>();
                            // Two notices with ids 1 and 2: the first carries per-locale title and
                            // body text and a link, the second a single tagged text and a link of
                            // one space, so the linked and unlinked rendering can both be seen.
                            notices.add(new ServiceNoticeItem(1L, "[TEST:de]おしらせ試験１|[TEST:en_UK]Oshirase Shiken 1|[TEST:en_US]Oshirase Shiken 1|[TEST:es]おしらせ試験１|[TEST:fr]おしらせ試験１|[TEST:it]おしらせ試験１|[TEST:ru]おしらせ試験１|[TEST:ja]おしらせ試験１",
                                    "[TEST:de]おしらせです（リンクあり）|[TEST:en_UK]Oshirase desu.(Link ON)|[TEST:en_US]Oshirase desu.(Link ON)|[TEST:es]おしらせです（リンクあり）|[TEST:fr]おしらせです（リンクあり）|[TEST:it]おしらせです（リンクあり）|[TEST:ru]おしらせです（リンクあり）|[TEST:ja]おしらせです（リンクあり）",
                                    "http://www.product.example/notice"));
                            notices.add(new ServiceNoticeItem(2L, "[TEST]おしらせ試験２", "[TEST]おしらせです（リンクなし）", " "));
                            // Wrapped with ResultType.SUCCEEDED so the presenter receives the list
                            // as a successful result.
                            ServiceNotice serviceNotice = new ServiceNotice(ServiceNotice.ResultType.SUCCEEDED, notices);
                            noticeManager.showServiceNotice(serviceNotice);
                        }
                    }, 500);
                    dialog.cancel();
                }
            });

            btn = (Button) view.findViewById(AppResource.Id.debug_service_large_notice);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This button only writes a debug log line after the delay; no notice
                            // is shown.
                            mLogger.debug("Nothing to do. FAQ website is closed");
                        }
                    }, 500);
                    dialog.cancel();
                }
            });

            btn = (Button) view.findViewById(AppResource.Id.debug_must_tts_update);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Instead of calling the presenter, starts SAgentActivity in a new
                            // task with the startup extra set to the fixed value 258, so the path
                            // where that activity receives the extra on start is exercised.
                            Intent intent = new Intent();
                            intent.setClass(activity, SAgentActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("jp.co.draratro.agent.client.activities.NOTIFY_START_UP_APP", 258);
                            activity.startActivity(intent);
                        }
                    }, 500);
                    dialog.cancel();
                }
            });

            // Created and stored only after every listener is attached; the listeners dereference
            // this field when clicked.
            dialog = builder.create();
            dialog.show();
        }
    }
}
