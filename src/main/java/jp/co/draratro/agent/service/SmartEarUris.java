/*
 * Reads the preferences provider's authority from a string resource, and builds the content type
 * and the preferences URI from it. getPreferencesUri also registers the URI with TimeStatsStore
 * under time_client_req2return, once per loaded class, tracked by a static flag.
 */
package jp.co.draratro.agent.service;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.draratro.csx.sagent.util.timing.TimeStatsStore;

import jp.co.draratro.agent.client.AppResource;

/**
 * Builds the authority, content type and URIs of the smart ear preferences provider.
 */
public final class SmartEarUris {

    public static String getAuthority(Context context) {
        return context.getResources().getString(AppResource.StringRes.sagent_smart_ear_db_provider_authority);
    }

    public static String getContentType(Context context) {
        // For an authority "a.b", this yields "vnd.android.cursor.item/vnd.a.b.preferences".
        return "vnd.android.cursor.item/vnd." +
               context.getResources().getString(AppResource.StringRes.sagent_smart_ear_db_provider_authority) +
               ".preferences";
    }

    public static class PreferencesUriFactory {

        public static Uri getPreferencesUri(Context context) {
            final String authority = getAuthority(context);
            Uri pref = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).path("preferences").build();
            // The flag is static, so setConfig runs only with the context from the first call.
            // Later calls reuse the URI without registering again.
            if(!preferencesRegistered) {
                TimeStatsStore.setConfig(context, pref, "time_client_req2return");
                preferencesRegistered = true;
            }
            return pref;
        }
    }

    private static boolean preferencesRegistered = false;
}
