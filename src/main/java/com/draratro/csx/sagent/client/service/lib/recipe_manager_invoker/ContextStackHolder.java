/*
 * Holds a working stack of recipe processor contexts plus a stack of earlier such stacks. Both are
 * handed out live, so callers push and pop on them directly.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;

import java.util.Stack;

/**
 * Holder of current recipe context stack and the previous recipe context stacks.
 */
public class ContextStackHolder {

    private final Stack<Stack<RecipeProcessorContext>> stackHistory = new Stack<Stack<RecipeProcessorContext>>();
    private Stack<RecipeProcessorContext> currentStack = new Stack<RecipeProcessorContext>();

    public ContextStackHolder() {

    }

    /**
     * Copy constructor: clones each context of the other holder's current stack from bottom to
     * top, so the order is kept. The history is not copied and starts empty.
     */
    public ContextStackHolder(ContextStackHolder holder) {
        Preconditions.checkNotNull(holder);
        {
            for (RecipeProcessorContext context : holder.currentStack) {
                this.currentStack.push(context.clone());
            }
        }
    }

    public void clear() {
        currentStack.clear();
        stackHistory.clear();
    }

    public Stack<Stack<RecipeProcessorContext>> getStackHistory() {
        return stackHistory;
    }

    public Stack<RecipeProcessorContext> getCurrentStack() {
        return currentStack;
    }

    public void setCurrentStack(Stack<RecipeProcessorContext> currentStack) {
        this.currentStack = Preconditions.checkNotNull(currentStack);
    }
}
