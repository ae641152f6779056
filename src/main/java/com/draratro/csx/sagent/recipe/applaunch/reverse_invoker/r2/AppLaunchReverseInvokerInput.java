package com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * AppLaunchReverseInvoker.r2のInput
 *
 *
 */
public class AppLaunchReverseInvokerInput implements Transportable{
}
