/*
 * Answers reverse-invoke callbacks raised during recipe processing by running a target component
 * on the device. onReverseInvoke loads a target for the given config item and initialises it with
 * the helper and the invoker context's history manager. When the target reports a side effect, it
 * blocks until the invoker context decides, and only then invokes the target.
 * setClientRecipeExecContext must be called first, since onReverseInvoke rejects a null context.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ReverseInvokerLoader;
import com.draratro.csx.sagent.recipe.core.reverse.ReverseInvokeListener;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReverseInvokeHandler implements ReverseInvokeListener {

    private final Logger mLogger = LoggerFactory.getLogger(ReverseInvokeHandler.class);

    private final Context mContext;
    private final ReverseInvokerHelper mReverseInvokerHelper;

    /**
     * Set after construction and null until setClientRecipeExecContext runs.
     */
    private InvokerContext mClientRecipeExecContext;

    public ReverseInvokeHandler(Context context, ReverseInvokerHelper reverseInmvokerHelper) {
        mContext = Preconditions.checkNotNull(context);
        mReverseInvokerHelper = Preconditions.checkNotNull(reverseInmvokerHelper);
    }

    /**
     * Overridable hook that loads the target for a config item; onReverseInvoke calls it on every
     * callback.
     */
    protected ReverseInvokerTarget coordinate(Context context, ComponentConfigItem compoConfItem) {
        return ReverseInvokerLoader.loadReverseInvokerTarget(context, compoConfItem);
    }

    /**
     * Overridable hook for the actual call, kept apart so that a subclass can wrap or replace it.
     */
    protected Object invoke(ReverseInvokerTarget target, Context context, Object input, Locale locale) throws InterruptedException {
        return target.invoke(context, input, locale);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.draratro.csx.sagent.recipe.core.reverse.ReverseInvokeListener#onReverseInvoke(com.draratro.csx.sagent.util.component_config.ComponentConfigItem,
     * java.lang.Object, java.util.Locale)
     */
    @Override
    public Object onReverseInvoke(ComponentConfigItem compoConfItem, Object input, Locale locale) throws InterruptedException {
        Preconditions.checkNotNull(compoConfItem);
        Preconditions.checkNotNull(input);
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(mClientRecipeExecContext);

        ReverseInvokerTarget target = coordinate(mContext, compoConfItem);
        target.init(mReverseInvokerHelper, mClientRecipeExecContext.getHistoryManager(), compoConfItem);

        // A target that reports a side effect only runs once waitForDecided returns true. A false
        // result aborts the callback with InterruptedException, so the target is never invoked.
        if (target.hasSideEffect(mContext, input, locale)) {
            mLogger.debug("onReverseInvoke() : ###### waitForDecided... ######");
            boolean result = mClientRecipeExecContext.waitForDecided();
            mLogger.debug("onReverseInvoke() : waitForDecided()={}", result);
            if (!result) {
                mLogger.warn("onReverseInvoke() : waitForDecided false. compoConfItem={}, input={}, locale={}", compoConfItem, input, locale);
                throw new InterruptedException();
            }
        } else {
            mLogger.debug("onReverseInvoke() : ###### No SideEffect. ######");
        }
        mLogger.debug("onReverseInvoke() : ###### Now invoke ######");
        // Reached by targets without side effects and by those whose wait returned true.
        return invoke(target, mContext, input, locale);
    }

    public void setClientRecipeExecContext(InvokerContext clientRecipeExecContext) {
        mClientRecipeExecContext = Preconditions.checkNotNull(clientRecipeExecContext);
    }
}
