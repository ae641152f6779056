/*
 * An enum with no constants, so a variable of this type can hold only null.
 */
package com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * AppLaunchReverseInvokerのコマンドを表す のVersion2
 *
 *
 */
public enum AppLaunchReverseInvokerCommand implements Transportable{
    
    ;
}
