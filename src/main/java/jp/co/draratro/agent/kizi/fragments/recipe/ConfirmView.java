package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocImplement;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocItem;

import java.util.List;

import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.DialogController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the choices of a confirmation, one button per item. While the confirmation is open a tap
 * selects the item and hands the document back to the dialog controller, as a choice on the
 * headset does.
 */
public class ConfirmView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(ConfirmView.class);

    /**
     * @param context a ClientActivity
     * @param uiDoc the confirmation document
     * @param selectable whether a tap answers the confirmation
     */
    public ConfirmView(final Context context, final ConfirmUiDocImplement uiDoc, final boolean selectable) {
        super(context);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uiDoc);
        setOrientation(VERTICAL);

        final List<ConfirmUiDocItem> items = uiDoc.getConfirmUiDocItems();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final Button button = new Button(context);
            button.setText(items.get(i).getCaption());
            button.setEnabled(selectable);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mLogger.debug("onClick index={}", index);
                    uiDoc.setSelectedItemIndex(index);
                    final DialogController controller = ClientActivity.class.cast(context)
                            .getController(ControllerRegistry.ControllerType.DIALOG);
                    controller.putUiDoc(uiDoc);
                }
            });
            addView(button);
        }
    }
}
