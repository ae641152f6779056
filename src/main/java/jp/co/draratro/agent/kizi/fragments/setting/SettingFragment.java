/*
 * Inflates the settings screen layout and sets up its toolbar: a title taken from a string
 * resource and a back icon whose click finishes the host activity.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;

public class SettingFragment extends Fragment {

    /**
     * Toolbar
     */
    private Toolbar mToolbar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sagent_setting_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout must contain a toolbar with a TextView whose id is title inside it; otherwise
        // the cast or the setText call fails.
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        ((TextView) mToolbar.findViewById(R.id.title)).setText(getResources().getString(R.string.sagent_setting_title_from_k));

        // set homebutton
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity closes the whole screen rather than popping only this
                // fragment.
                getActivity().finish();
            }
        });
    }
}
