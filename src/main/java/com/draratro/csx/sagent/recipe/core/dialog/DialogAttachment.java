package com.draratro.csx.sagent.recipe.core.dialog;

/**
 * Attachment of a dialog context.
 *
 */
public interface DialogAttachment {
}
