/*
 * Builds the text read aloud for a notification by choosing a localized string template and
 * filling it with the app name, title and body. Tables filled once at class load map a two-letter
 * language code (ja, en, zh) to resource ids: one per Pattern, and one per fixed app name for two
 * providers. getReadoutText resolves the tables for the given locale and turns the non-empty
 * fields into a bit mask. It then picks the Pattern whose mFlags equals that mask and passes the
 * template id to makeString, which substitutes the placeholders. It returns null when no pattern
 * has that mask.
 */
package com.velnenor.hostapp.xea20.readout.notification;

import android.content.Context;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * The notification text table class.
 */
public class NotificationReadoutStrings {
    /**
     * The log tag string.
     */
    private static final Class<?> LOG_TAG = NotificationReadoutStrings.class;

    /**
     * Bits of a mask that records which parts of a notification are present. Each Pattern's mFlags
     * is one such mask, and getReadoutText selects a pattern only by exact equality with the mask
     * it computes.
     */
    private static final int FLG_APP_NAME = 1; // 00000001
    private static final int FLG_TITLE    = 2; // 00000010
    private static final int FLG_BODY     = 4; // 00000100
    /**
     * Set only for the twitter provider. In that case FLG_NAME stands for a present title in place
     * of FLG_TITLE, so makeString fills {NAME} rather than {TITLE}.
     */
    private static final int FLG_TWITTER  = 8; // 00001000
    private static final int FLG_NAME     = 16;// 00010000

    /**
     * definition pattern of notification text.
     */
    //@formatter:off
    public static enum Pattern {
        /**
         * pattern (A, -, -).
         */
        MSG_APPNAME_TALK(FLG_APP_NAME),
        /**
         * pattern (A, -, C).
         */
        MSG_APPNAME_TEXT_TALK(FLG_APP_NAME | FLG_BODY),
        /**
         * pattern (A, B, -).
         */
        MSG_APPNAME_TITLE_TALK(FLG_APP_NAME | FLG_TITLE),
        /**
         * pattern (A, B, C).
         */
        MSG_APPNAME_TITLE_TEXT_TALK(FLG_APP_NAME | FLG_TITLE | FLG_BODY),
        /**
         * pattern (-, -, -).
         */
        MSG_NO_APPNAME_TALK(0),
        /**
         * pattern (-, -, C).
         */
        MSG_NO_APPNAME_TEXT_TALK(FLG_BODY),
        /**
         * pattern (-, B, -).
         */
        MSG_NO_APPNAME_TITLE_TALK(FLG_TITLE),
        /**
         * pattern (-, B, C).
         */
        MSG_NO_APPNAME_TITLE_TEXT_TALK(FLG_TITLE | FLG_BODY),
        /**
         * pattern for twitter app (-, B, C).
         */
        MSG_TWITTER_TWEET_NAME_BODY_TTS(FLG_TWITTER | FLG_NAME | FLG_BODY),
        /**
         * pattern for twitter app (-, B, -).
         */
        MSG_TWITTER_TWEET_NAME_TTS(FLG_TWITTER | FLG_NAME);

        /**
         * The masks of all ten constants are distinct: 0 to 7 for the non-twitter ones, and 24 and
         * 28 for twitter. So at most one pattern can equal a given mask.
         */
        private Pattern(int flags) {
            mFlags = flags;
        }

        public int mFlags;
    }
    //@formatter:on

    /**
     * hash map with notification text table.
     */
    private static HashMap<String, HashMap<Pattern, Integer>> mMap = new HashMap<String, HashMap<Pattern, Integer>>();

    /**
     * definition of application name used in notification text.
     */
    public static enum AppName {
        /**
         * application name on SNS application such as Newssuite.
         */
        APPNAME_NEWSSUITE_TALK, APPNAME_TWITTER_TALK
    }

    /**
     * hash map with application name table.
     */
    private static HashMap<String, HashMap<AppName, Integer>> mAppMap = new HashMap<String, HashMap<AppName, Integer>>();

    //@formatter:off
    static {
        {
            // Each block builds one language's tables and stores them under Locale.getLanguage(),
            // the same code form that getReadoutText looks up.
            HashMap<Pattern, Integer> m;
            HashMap<AppName, Integer> a;

            // for ja
            a= new HashMap<AppName, Integer>(2);
            a.put(AppName.APPNAME_NEWSSUITE_TALK, R.string.mlc_notification_strings_appname_newssuite_talk_txt_ja);
            a.put(AppName.APPNAME_TWITTER_TALK, R.string.mlc_notification_strings_appname_twitter_talk_txt_ja);
            // Ten entries, one per Pattern constant, so every pattern has a template in this
            // language and a matched pattern always yields a resource id.
            m = new HashMap<Pattern, Integer>(10);
            m.put(Pattern.MSG_APPNAME_TALK, R.string.mlc_notification_strings_msg_appname_talk_txt_ja);
            m.put(Pattern.MSG_APPNAME_TEXT_TALK, R.string.mlc_notification_strings_msg_appname_text_talk_txt_ja);
            m.put(Pattern.MSG_APPNAME_TITLE_TALK, R.string.mlc_notification_strings_msg_appname_title_talk_txt_ja);
            m.put(Pattern.MSG_APPNAME_TITLE_TEXT_TALK, R.string.mlc_notification_strings_msg_appname_title_text_talk_txt_ja);
            m.put(Pattern.MSG_NO_APPNAME_TALK, R.string.mlc_notification_strings_msg_no_appname_talk_txt_ja);
            m.put(Pattern.MSG_NO_APPNAME_TEXT_TALK, R.string.mlc_notification_strings_msg_no_appname_text_talk_txt_ja);
            m.put(Pattern.MSG_NO_APPNAME_TITLE_TALK, R.string.mlc_notification_strings_msg_no_appname_title_talk_txt_ja);
            m.put(Pattern.MSG_NO_APPNAME_TITLE_TEXT_TALK, R.string.mlc_notification_strings_msg_no_appname_title_text_talk_txt_ja);
            m.put(Pattern.MSG_TWITTER_TWEET_NAME_BODY_TTS, R.string.mlc_notification_strings_msg_twitter_tweet_name_body_tts_txt_ja);
            m.put(Pattern.MSG_TWITTER_TWEET_NAME_TTS, R.string.mlc_notification_strings_msg_twitter_tweet_name_tts_txt_ja);

            // store
            mMap.put(Locale.JAPANESE.getLanguage(), m);
            mAppMap.put(Locale.JAPANESE.getLanguage(), a);
        }
        {
            HashMap<Pattern, Integer> m;
            HashMap<AppName, Integer> a;

            // for en
            a= new HashMap<AppName, Integer>(2);
            a.put(AppName.APPNAME_NEWSSUITE_TALK, R.string.mlc_notification_strings_appname_newssuite_talk_txt_en);
            a.put(AppName.APPNAME_TWITTER_TALK, R.string.mlc_notification_strings_appname_twitter_talk_txt_en);
            m = new HashMap<Pattern, Integer>(10);
            m.put(Pattern.MSG_APPNAME_TALK, R.string.mlc_notification_strings_msg_appname_talk_txt_en);
            m.put(Pattern.MSG_APPNAME_TEXT_TALK, R.string.mlc_notification_strings_msg_appname_text_talk_txt_en);
            m.put(Pattern.MSG_APPNAME_TITLE_TALK, R.string.mlc_notification_strings_msg_appname_title_talk_txt_en);
            m.put(Pattern.MSG_APPNAME_TITLE_TEXT_TALK, R.string.mlc_notification_strings_msg_appname_title_text_talk_txt_en);
            m.put(Pattern.MSG_NO_APPNAME_TALK, R.string.mlc_notification_strings_msg_no_appname_talk_txt_en);
            m.put(Pattern.MSG_NO_APPNAME_TEXT_TALK, R.string.mlc_notification_strings_msg_no_appname_text_talk_txt_en);
            m.put(Pattern.MSG_NO_APPNAME_TITLE_TALK, R.string.mlc_notification_strings_msg_no_appname_title_talk_txt_en);
            m.put(Pattern.MSG_NO_APPNAME_TITLE_TEXT_TALK, R.string.mlc_notification_strings_msg_no_appname_title_text_talk_txt_en);
            m.put(Pattern.MSG_TWITTER_TWEET_NAME_BODY_TTS, R.string.mlc_notification_strings_msg_twitter_tweet_name_body_tts_txt_en);
            m.put(Pattern.MSG_TWITTER_TWEET_NAME_TTS, R.string.mlc_notification_strings_msg_twitter_tweet_name_tts_txt_en);

            // store
            mMap.put(Locale.ENGLISH.getLanguage(), m);
            mAppMap.put(Locale.ENGLISH.getLanguage(), a);
        }
        {
            HashMap<Pattern, Integer> m;
            HashMap<AppName, Integer> a;

            // for zh
            a= new HashMap<AppName, Integer>(2);
            a.put(AppName.APPNAME_NEWSSUITE_TALK, R.string.mlc_notification_strings_appname_newssuite_talk_txt_zh);
            a.put(AppName.APPNAME_TWITTER_TALK, R.string.mlc_notification_strings_appname_twitter_talk_txt_zh);
            m = new HashMap<Pattern, Integer>(10);
            m.put(Pattern.MSG_APPNAME_TALK, R.string.mlc_notification_strings_msg_appname_talk_txt_zh);
            m.put(Pattern.MSG_APPNAME_TEXT_TALK, R.string.mlc_notification_strings_msg_appname_text_talk_txt_zh);
            m.put(Pattern.MSG_APPNAME_TITLE_TALK, R.string.mlc_notification_strings_msg_appname_title_talk_txt_zh);
            m.put(Pattern.MSG_APPNAME_TITLE_TEXT_TALK, R.string.mlc_notification_strings_msg_appname_title_text_talk_txt_zh);
            m.put(Pattern.MSG_NO_APPNAME_TALK, R.string.mlc_notification_strings_msg_no_appname_talk_txt_zh);
            m.put(Pattern.MSG_NO_APPNAME_TEXT_TALK, R.string.mlc_notification_strings_msg_no_appname_text_talk_txt_zh);
            m.put(Pattern.MSG_NO_APPNAME_TITLE_TALK, R.string.mlc_notification_strings_msg_no_appname_title_talk_txt_zh);
            m.put(Pattern.MSG_NO_APPNAME_TITLE_TEXT_TALK, R.string.mlc_notification_strings_msg_no_appname_title_text_talk_txt_zh);
            m.put(Pattern.MSG_TWITTER_TWEET_NAME_BODY_TTS, R.string.mlc_notification_strings_msg_twitter_tweet_name_body_tts_txt_zh);
            m.put(Pattern.MSG_TWITTER_TWEET_NAME_TTS, R.string.mlc_notification_strings_msg_twitter_tweet_name_tts_txt_zh);

            // store
            mMap.put(Locale.CHINESE.getLanguage(), m);
            mAppMap.put(Locale.CHINESE.getLanguage(), a);
        }
    }
    //@formatter:on

    /**
     * get notification text for specific annunciation pattern and language.
     * 
     * @param context the context.
     * @param locale current locale.
     * @param data the message item.
     * @return notification text, or {@code null} when not applicable.
     */
    public static String getReadoutText(Context context, Locale locale, NotificationMessageItem data) {
        String ret;
        String language = locale.getLanguage();
        // A language with no table is replaced by a display name rather than a code. The two
        // lookups below then fall back to the English tables whenever the value has no entry.
        if(!mMap.containsKey(language)) {
            language = Locale.ENGLISH.getDisplayLanguage();
        }

        // app map
        HashMap<AppName, Integer> a = mAppMap.get(language);
        if(a == null) {
            a = mAppMap.get(Locale.ENGLISH.getLanguage());
        }

        // message map
        HashMap<Pattern, Integer> m = mMap.get(language);
        if(m == null) {
            m = mMap.get(Locale.ENGLISH.getLanguage());
        }

        int resid = 0;
        boolean twitter = false;

        // Only the providers "NEWSSUITE" and "TWITTER" get a fixed localized app name. Any other
        // provider, including null, leaves resid at 0. Both keys exist in every app table, so the
        // unboxing of a.get cannot see null.
        if("NEWSSUITE".equals(data.getProvider())) {
            // newssuite
            resid = a.get(AppName.APPNAME_NEWSSUITE_TALK);
        } else if("TWITTER".equals(data.getProvider())) {
            // twitter
            twitter = true;
            resid = a.get(AppName.APPNAME_TWITTER_TALK);
        }

        // make app name
        String appname;
        // A resid of 0 means no fixed name applies, so the provider name from the message item is
        // used. It may be null or empty, and is then treated as absent when the mask is built.
        if(resid != 0) {
            // target app
            appname = context.getString(resid);
        } else {
            // inspect field
            String tmpAppname = data.getProviderName();
            appname = tmpAppname;
        }

        // inspect title, body
        String title = data.getName();
        String body = data.getBody();
        // A value counts as present only when it is non-null and non-empty, and each flag below
        // depends on this.
        boolean validAppname = isValid(appname); // for provider
        boolean validTitle = isValid(title); // for display
        boolean validBody = isValid(body); // for display

        // Example for a non-twitter item with an app name, an empty title and a body: 1 | 4 = 5,
        // which selects MSG_APPNAME_TEXT_TALK. Every mask from 0 to 7 has a matching pattern.
        int flags = 0;
        if(validAppname && !twitter) {
            flags |= FLG_APP_NAME; // 00000001
        }
        if(validTitle && !twitter) {
            flags |= FLG_TITLE; // 00000010
        }
        if(validBody) {
            flags |= FLG_BODY; // 00000100
        }
        // For twitter, the app name and title bits are never set above; a present title sets
        // FLG_NAME instead. Title "Ann" with body "hi" gives 8 | 16 | 4 = 28, which selects
        // MSG_TWITTER_TWEET_NAME_BODY_TTS. FLG_BODY is set again here, but it was already set
        // above when the body is present.
        if(twitter) {
            flags |= FLG_TWITTER; // 00001000
            if(validTitle){
                flags |= FLG_NAME; // 00010000
            }
            if(validBody){
                flags |= FLG_BODY;
            }
        }

        HostAppLog.d(LOG_TAG, "getReadoutText flags:" + flags);

        Pattern selectPattern = null;
        // The loop has no break, so it keeps the last match. Because masks are distinct, that is
        // the only match. A twitter item without a title yields 8 or 12, which matches no pattern
        // and leaves selectPattern null.
        for(Pattern pattern : Pattern.values()) {
            if(pattern.mFlags == flags) {
                selectPattern = pattern;
            }
        }

        // When selectPattern is null, HashMap.get(null) finds no entry and returns null. The
        // method then logs and returns null.
        Integer tmp = m.get(selectPattern);
        if(tmp == null) {
            // no match
            HostAppLog.d(LOG_TAG, "getReadoutText no match pattern");
            ret = null;
        } else {
            ret = makeString(context, tmp, appname, title, body, flags);

            HostAppLog.d(LOG_TAG, "getReadoutText lang:" + language + " text:" + ret);
        }
        return ret;
    }

    private static boolean isValid(String target) {
        return target != null && !target.isEmpty();
    }

    /**
     * Loads the template for resid and replaces each placeholder only when its flag is set. This
     * guarantees that every substituted value passed the non-empty check. A placeholder whose flag
     * is unset stays in the text unchanged, and String.replace substitutes every occurrence of a
     * placeholder.
     */
    private static String makeString(Context context, int resid, String appname, String title, String body, int flags) {
        String ret = null;
        ret = context.getString(resid);

        HostAppLog.d(LOG_TAG, "makeString base:" + ret);

        // The app name is never inserted for twitter, because getReadoutText never sets
        // FLG_APP_NAME for that provider.
        if((flags & FLG_APP_NAME) != 0) {
            ret = ret.replace("{APPNAME}", appname);
        }
        if((flags & FLG_TITLE) != 0) {
            ret = ret.replace("{TITLE}", title);
        }
        // In twitter templates {NAME} receives the same title value that {TITLE} would receive in
        // the other patterns.
        if((flags & FLG_NAME) != 0) {
            ret = ret.replace("{NAME}", title);
        }
        if((flags & FLG_BODY) != 0) {
            ret = ret.replace("{BODY}", body);
        }
        return ret;
    }
}
