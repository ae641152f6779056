package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.recipe.knowledge.presentation.p2.KnowledgePresentation;

/**
 * The source link of a knowledge answer; a tap opens the article in the browser.
 */
public class KnowledgeView extends LinearLayout {

    public KnowledgeView(final Context context, final KnowledgePresentation presentation) {
        super(context);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(presentation);
        setOrientation(VERTICAL);

        final String url = presentation.getUrl();
        if (url == null || url.isEmpty()) {
            return;
        }
        final TextView link = new TextView(context);
        link.setText(url);
        link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        addView(link);
    }
}
