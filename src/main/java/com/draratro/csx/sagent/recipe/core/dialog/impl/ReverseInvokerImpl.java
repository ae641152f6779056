/*
 * Reverse invoker helper that forwards both operations to the input of the container captured from
 * its context.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.core.dialog.DialogReverseInvoker;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link DialogReverseInvoker}.
 *
 */
public final class ReverseInvokerImpl implements DialogReverseInvoker {

    private final Logger mLogger = LoggerFactory.getLogger(ReverseInvokerImpl.class);

    private final DialogContextBase context;

    private final DialogContainer container;

    private ComponentConfigItem componentConfigItem;

    /**
     * The container is captured once here, so copyTo creates a new instance to follow the copied
     * container.
     */
    ReverseInvokerImpl(DialogContextBase context) {
        this.context = context;
        this.container = context.getContainer();
    }

    @Override
    public void clearReverseInvoker() {
        // Acts on the container's input, not the output, and so on the state that
        // getReverseInvokerOutput reads.
        container.getInput().clearReverseInvoker();
    }

    @Override
    public Object getReverseInvokerOutput() {
        return container.getInput().getReverseInvokerOutput();
    }

    void setComponentConfigItem(ComponentConfigItem componentConfigItem) {
        this.componentConfigItem = componentConfigItem;
    }

}
