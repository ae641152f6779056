package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.history.item.MessageIconDialogItem;

/**
 * A message of the history with its icon: the icon, the caption and the message text.
 */
public class MessageIconView extends LinearLayout {

    public MessageIconView(final Context context, final MessageIconDialogItem item) {
        super(context);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(item);
        setOrientation(HORIZONTAL);

        final ImageView icon = new ImageView(context);
        icon.setImageResource(item.getIconResourceId());
        addView(icon);

        final LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        final TextView caption = new TextView(context);
        caption.setText(item.getCaption());
        texts.addView(caption);
        final TextView message = new TextView(context);
        message.setText(item.getMessage());
        texts.addView(message);
        addView(texts);
    }
}
