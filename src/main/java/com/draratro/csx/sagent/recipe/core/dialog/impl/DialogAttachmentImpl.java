/*
 * Ties an attachment to the dialog container of its context and to the component config item
 * pushed into it.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.core.dialog.DialogAttachment;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

/**
 * Implementation of {@link DialogAttachment}.
 *
 */
public final class DialogAttachmentImpl implements DialogAttachment {

    private final DialogContainer container;

    private ComponentConfigItem componentConfigItem;

    /**
     * Captures the container the context holds at this moment, so copyTo builds a new attachment
     * for a copied context.
     */
    DialogAttachmentImpl(DialogContextBase context) {
        container = context.getContainer();
    }

    void setComponentConfigItem(ComponentConfigItem componentConfigItem) {
        this.componentConfigItem = componentConfigItem;
    }
}
