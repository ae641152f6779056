package com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * AppLaunchReverseInvokerのcommandを表す
 *
 *
 */
public enum AppLaunchReverseInvokerCommand implements Transportable{
    /** AppInfoを取得する */
    GET_APP_INFO,
    /** AppInfoをClientに通知し最新化する */
    GET_APP_INFO_AND_UPDATE_SETTING
}
