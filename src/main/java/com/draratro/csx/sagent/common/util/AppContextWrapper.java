/*
 * Carries an Android Context behind the project's own BaseContext type. Code that only sees
 * BaseContext can then recover the Android context through unwrap.
 */
package com.draratro.csx.sagent.common.util;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.BaseContext;

/**
 * ApplicationContextを保持するクラス
 */
public class AppContextWrapper extends BaseContext {

    private final Context mApplicationContext;

    public AppContextWrapper(Context appContext){
        // A null context fails here, so getApplicationContext never returns null.
        Preconditions.checkNotNull(appContext);
        mApplicationContext = appContext;
    }

    /**
     * BaseContextから元のAndroid ContextであるApplicationContextを取り出す。
     * @param aContext Context
     * @return ApplicationContext
     */
    public static Context unwrap(BaseContext aContext){
        // Any other BaseContext subclass fails with IllegalArgumentException, and so does null,
        // because instanceof is false for null.
        Preconditions.checkArgument(aContext instanceof AppContextWrapper);
        AppContextWrapper appContextWrapper = (AppContextWrapper) aContext;
        return appContextWrapper.getApplicationContext();
    }

    public Context getApplicationContext(){
        return mApplicationContext;
    }
}
