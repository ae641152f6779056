package com.draratro.csx.sagent.recipe.core.dialog.impl;

/**
 * Keeps the dialog context a copied context belongs to.
 */
final class DialogHolder {

    private final DialogContextBase mContext;

    DialogHolder(final DialogContextBase context) {
        mContext = context;
    }

    DialogContextBase getContext() {
        return mContext;
    }
}
