/*
 * Abstract FirstPageActivity subclass declaring no members; all behavior is inherited.
 */
package com.velnenor.hostapp.xea20.base;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageActivity;

public abstract class BaseFirstPageActivity extends FirstPageActivity {
}
