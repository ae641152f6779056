package com.velnenor.hostapp.xea20.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea20.util.NotificationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * The server notice published through Firebase Remote Config: fetches it, and shows it once as a
 * dialog on the first page or as a notification from the daily report, until the show flags are
 * reset.
 */
public class RemoteConfigUtil {

    private static final Class<RemoteConfigUtil> LOG_TAG = RemoteConfigUtil.class;

    /**
     * Remote Config parameter holding the notice as JSON: {@code {"expire_time": <epoch ms>,
     * "contents": [{"language": "en", "title": "...", "message": "..."}, ...]}}.
     */
    static final String KEY_SERVER_NOTICE = "server_notice";

    private static final long CACHE_EXPIRATION_SECONDS = 60 * 60;

    private static boolean sIsDialogShown;

    private static boolean sIsNotificationShown;

    private RemoteConfigUtil() {
        // Nothing to do.
    }

    /**
     * Told when a fetch of the server notice has finished.
     */
    public interface ServerNoticeCallback {

        /**
         * Called with the fetched notice.
         *
         * @param isFetched whether the fetch succeeded
         * @param data the notice, or null when none is published or it cannot be read
         */
        void onFetchComplete(boolean isFetched, ServerNoticeData data);
    }

    /**
     * Fetches the server notice and hands it to the callback, on the thread that completes the
     * fetch.
     *
     * @param context the calling context
     * @param callback told the result
     */
    public static void fetchServerNotice(Context context, final ServerNoticeCallback callback) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch(CACHE_EXPIRATION_SECONDS).addOnCompleteListener(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        }, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                boolean isFetched;
                try {
                    task.getResult();
                    isFetched = true;
                } catch (RuntimeException e) {
                    HostAppLog.w(LOG_TAG, "fetchServerNotice failed: " + e.getMessage());
                    isFetched = false;
                }
                ServerNoticeData data = null;
                if (isFetched) {
                    remoteConfig.activateFetched();
                    data = ServerNoticeData.parse(remoteConfig.getString(KEY_SERVER_NOTICE));
                }
                callback.onFetchComplete(isFetched, data);
            }
        });
    }

    /**
     * Lets the notice be shown again, as a dialog and as a notification.
     */
    public static synchronized void resetShowFlags() {
        sIsDialogShown = false;
        sIsNotificationShown = false;
    }

    /**
     * Shows the notice as a dialog, unless it has been shown since the flags were reset.
     *
     * @param activity the activity showing the dialog
     * @param content the notice
     */
    public static void showServerNoticeDialog(Activity activity, ServerNoticeData.Content content) {
        synchronized (RemoteConfigUtil.class) {
            if (sIsDialogShown) {
                return;
            }
            sIsDialogShown = true;
        }
        new MaterialAlertDialog.Builder(activity)
                .setTitle(content.getTitle())
                .setMessage(content.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    /**
     * Posts the notice as a notification, unless it has been posted since the flags were reset.
     *
     * @param context the calling context
     * @param content the notice
     */
    public static void showServerNoticeNotification(Context context,
            ServerNoticeData.Content content) {
        synchronized (RemoteConfigUtil.class) {
            if (sIsNotificationShown) {
                return;
            }
            sIsNotificationShown = true;
        }
        NotificationUtil.showServerNotification(context, content.getTitle(), content.getMessage());
    }

    /**
     * A server notice: its texts by language and the time it stops being shown.
     */
    public static class ServerNoticeData {

        private final long mExpireTime;

        private final List<Content> mContents;

        ServerNoticeData(long expireTime, List<Content> contents) {
            mExpireTime = expireTime;
            mContents = Collections.unmodifiableList(contents);
        }

        /**
         * Reads a notice from its JSON form.
         *
         * @param json the parameter value
         * @return the notice, or null when the value is empty or malformed
         */
        static ServerNoticeData parse(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                JSONObject object = new JSONObject(json);
                JSONArray array = object.getJSONArray("contents");
                List<Content> contents = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    contents.add(new Content(item.optString("language"),
                            item.optString("title"), item.optString("message")));
                }
                return new ServerNoticeData(object.optLong("expire_time", Long.MAX_VALUE),
                        contents);
            } catch (JSONException e) {
                HostAppLog.w(LOG_TAG, "ServerNoticeData.parse malformed notice: " + e.getMessage());
                return null;
            }
        }

        /**
         * Returns whether the notice is past its expiry time.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > mExpireTime;
        }

        /**
         * Returns the text for a language: the one in that language, else the first one.
         *
         * @param language a language code, or null for the phone's language
         * @return the text, or null when the notice has none
         */
        public Content selectContent(String language) {
            String wanted = (language != null) ? language : Locale.getDefault().getLanguage();
            for (Content content : mContents) {
                if (wanted.equals(content.getLanguage())) {
                    return content;
                }
            }
            return mContents.isEmpty() ? null : mContents.get(0);
        }

        /**
         * The notice's text in one language.
         */
        public static class Content {

            private final String mLanguage;

            private final String mTitle;

            private final String mMessage;

            Content(String language, String title, String message) {
                mLanguage = language;
                mTitle = title;
                mMessage = message;
            }

            /**
             * Returns the language code of this text.
             */
            public String getLanguage() {
                return mLanguage;
            }

            /**
             * Returns the title.
             */
            public String getTitle() {
                return mTitle;
            }

            /**
             * Returns the message.
             */
            public String getMessage() {
                return mMessage;
            }
        }
    }
}
