/*
 * Shows a dialog fragment after removing any fragment with the same tag in the same transaction.
 * The transaction goes on the back stack, so Back pops it.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class DialogUtil {

    public static void show(DialogFragment fragment, FragmentManager fm, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        // Remove duplication transaction
        Fragment oldFragment = fm.findFragmentByTag(tag);
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }
        ft.addToBackStack(null);
        fragment.show(ft, tag);
    }

}
