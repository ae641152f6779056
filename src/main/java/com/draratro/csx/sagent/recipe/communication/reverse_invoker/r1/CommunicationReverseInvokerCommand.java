/*
 * Names the two actions a communication request can ask for: phone or message.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum CommunicationReverseInvokerCommand implements Transportable {
    PHONE,
    MESSAGE,
}
