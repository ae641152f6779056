/*
 * Creates the reverse-invoker object that pairs with a RECIPE component. It looks in the shared
 * component configuration for a REVERSE_INVOKER entry with the same ID and version, then
 * instantiates the class named in that entry's extra field. Every failure is raised as an
 * SAgentException carrying the recipe item's text.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemType;

public abstract class ReverseInvokerLoader {
    public static ReverseInvokerTarget loadReverseInvokerTarget(Context context,
            ComponentConfigItem componentConfigItem) {

        // This library's class loader is passed to Class.forName below, so the target class is
        // resolved where this loader lives.
        ClassLoader classLoader = ReverseInvokerLoader.class.getClassLoader();
        if (classLoader == null) {
            throw new RuntimeException();
        }

        ComponentConfigItemId itemId = componentConfigItem.getId();
        Integer reverseInvokerVersion = componentConfigItem.getReverseInvokerVersion();
        // Only a RECIPE item with an ID and a positive reverse-invoker version can be paired. A
        // version of 0 or less, or a missing one, is rejected before any search.
        if (componentConfigItem.getType() != ComponentConfigItemType.RECIPE
                || itemId == null
                || reverseInvokerVersion == null
                || reverseInvokerVersion <= 0) {
            throw new SAgentException(
                    SAgentErrorCode.COMPONENT_CONFIG_ITEM_REVERSE_INVOKER_COODINATION_ERROR,
                    componentConfigItem.toString());
        }

        // The first entry that matches type, ID and version decides the outcome. Any later
        // duplicates are never reached.
        for (ComponentConfigItem reverseInvokerCompoItem : ComponentConfigHolder
                .getComponentConfig(context)) {
            if (reverseInvokerCompoItem.getType() != ComponentConfigItemType.REVERSE_INVOKER) {
                continue;
            }
            if (!itemId.equals(reverseInvokerCompoItem.getId())) {
                continue;
            }
            // Integer.equals compares values, so a stored version of 2 matches a requested 2 even
            // if they are different boxed objects.
            if (!reverseInvokerCompoItem.getReverseInvokerVersion().equals(
                    reverseInvokerVersion)) {
                continue;
            }

            // A matching entry with no class name is an error at once. The search does not move on
            // to other entries.
            String className = reverseInvokerCompoItem.getExtra();
            if (className == null) {
                throw new SAgentException(
                        SAgentErrorCode.COMPONENT_CONFIG_ITEM_REVERSE_INVOKER_COODINATION_ERROR,
                        componentConfigItem.toString());
            }
            try {
                // Class.forName with true runs the class's static initializers. newInstance needs
                // a no-argument constructor. A missing class, a failed construction, or a class
                // that is not a ReverseInvokerTarget all land in the catch below.
                ReverseInvokerTarget reverseInvokerTarget = (ReverseInvokerTarget) Class
                        .forName(className, true,
                                classLoader).newInstance();
                return reverseInvokerTarget;
            } catch (Exception e) {
                throw new SAgentException(
                        SAgentErrorCode.COMPONENT_CONFIG_ITEM_REVERSE_INVOKER_COODINATION_ERROR,
                        componentConfigItem.toString(), e);
            }

        }
        // Reached when no entry matched all three conditions.
        throw new SAgentException(
                SAgentErrorCode.COMPONENT_CONFIG_ITEM_REVERSE_INVOKER_COODINATION_ERROR,
                componentConfigItem.toString());

    }

}
