/*
 * Shows a service status dashboard page inside a WebView fragment. getUri builds the page address
 * from string resources and picks the Japanese or English path from the configuration locale.
 * onActivityCreated sets up the WebView to fit the page to the screen and starts loading, and
 * onResume reloads so the status shown is current each time the screen returns.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFragment;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.audioprompt.LocaleUtil;

import java.util.Locale;

public class ServiceStatusFragment extends WebViewFragment {

    private static final Class<ServiceStatusFragment> LOG_TAG = ServiceStatusFragment.class;

    private Uri getUri(Context context) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(context.getString(R.string.about_service_status_dashboard_scheme));
        builder.authority(context.getString(R.string.about_service_status_dashboard_host));
        // Compares only the language code of the configuration locale. For example, a Japanese
        // locale for any region selects the ja path, and every other language selects the en path.
        boolean isJapanese = LocaleUtil.getConfigurationLocale(context).getLanguage().equals(new Locale(Locale.JAPANESE.toString()).getLanguage());
        if (isJapanese) {
            builder.path(context.getString(R.string.about_service_status_dashboard_path_ja));
        } else {
            builder.path(context.getString(R.string.about_service_status_dashboard_path_en));
        }
        return builder.build();
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        WebView webView = getWebView();
        // With a plain WebViewClient set, links open inside this WebView instead of being handed
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // A scale of 1 together with wide viewport and overview mode lets the page zoom out to fit
        // its full width on screen.
        webView.setInitialScale(1);
        String url = getUri(getActivity()).toString();
        HostAppLog.d(LOG_TAG, "url = " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated runs before the first onResume, so this also runs right after the
        // first load request. On later resumes it refreshes the dashboard.
        getWebView().reload();
    }
}
