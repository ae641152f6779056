/*
 * Preference category whose title is drawn in the app's primary color; the three constructors only
 * pass their arguments through to PreferenceCategory.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.util.LanguageUtils;

public class SAgentPreferenceCategory extends PreferenceCategory {
    public SAgentPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SAgentPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAgentPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        // Requires the bound layout to hold a TextView with id android.R.id.title; the color is
        // resolved through LanguageUtils.getColorCompat and applied before super binds the view.
        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTextColor(LanguageUtils.getColorCompat(getContext(), AppResource.ColorRes.sagent_color_primary));
        super.onBindView(view);
    }
}
