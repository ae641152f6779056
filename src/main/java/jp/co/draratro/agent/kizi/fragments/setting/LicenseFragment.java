/*
 * Shows the bundled license text. In onCreateView it inflates the license layout, reads the asset
 * license.txt as UTF-8 through the host activity's assets, and puts the whole text into the
 * layout's text view. The host must be an AboutLicenseActivity, captured during attach through
 * whichever onAttach overload the platform calls, and it has to be set before onCreateView runs.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.kizi.activities.AboutLicenseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseFragment extends Fragment {

    /** Logger. */
    private final Logger mLogger = LoggerFactory.getLogger(
            LicenseFragment.class);

    /**
     * Host activity, set on attach; its assets supply the license file.
     */
    private AboutLicenseActivity activity;
    /** ViewGroup of root layout. */
    private View mRootView;

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        this.activity = AboutLicenseActivity.class.cast(activity);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // Skipped on API 23 and later, where onAttach(Context) reaches this method through its
        // super call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        // API23+ will call onAttach(Context context)
        onAttachActivity(activity);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        // API23+ only
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        onAttachActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(AppResource.Layout.sagent_about_license_fragment,
                container, false);

        TextView textView = (TextView)mRootView.findViewById(
                AppResource.Id.license_info_text);

        // Each line read is appended with a newline so the text keeps its line breaks; an empty
        // file yields an empty string.
        StringBuilder fileText = new StringBuilder();

        BufferedReader bufferedReader = null;
        try {
            // The inner finally closes the reader even when reading fails; if opening the asset
            // throws, the reader is still null and nothing is closed.
            try {
                InputStream inputStream = activity.getAssets().open("license.txt");
                bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"));
                String text = "";
                while((text = bufferedReader.readLine()) != null) {
                    fileText.append(text + "\n");
                }
            } finally {
                if(bufferedReader != null) {
                    bufferedReader.close();
                }
            }
        } catch (IOException e) {
            // An IOException from opening, reading or closing is only logged, and the lines read
            // before it are still shown.
            mLogger.error("IOException");
        }

        textView.setText(fileText.toString());

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
