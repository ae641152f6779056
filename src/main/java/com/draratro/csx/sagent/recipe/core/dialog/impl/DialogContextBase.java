/*
 * Holds one recipe's view of a dialog turn. It keeps its own clone of the container, the component
 * config id, a resource bundle, and helpers for the attachment, debug map, key resolver, sink,
 * extension, text resolver and reverse invoker. Each of those helpers is built lazily with this
 * context and reads the container the context holds at that time. setComponentConfigItem pushes
 * the config item into five helpers and must come before messages reach the sink. copyTo rebuilds,
 * for a target context, only the helpers this context already has.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.context.SentenceContext;
import com.draratro.csx.sagent.recipe.core.ComponentId;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.dialog.DebugMapProvider;
import com.draratro.csx.sagent.recipe.core.dialog.DialogAttachment;
import com.draratro.csx.sagent.recipe.core.dialog.DialogExtension;
import com.draratro.csx.sagent.recipe.core.dialog.DialogKeyResolver;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMarker;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessageSink;
import com.draratro.csx.sagent.recipe.core.dialog.DialogOutput;
import com.draratro.csx.sagent.recipe.core.dialog.DialogReverseInvoker;
import com.draratro.csx.sagent.recipe.core.dialog.DialogTextResolver;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for wrapper object to read a {@link com.draratro.csx.sagent.recipe.core.dialog.DialogInput} object and add to
 * a {@link DialogOutput} object.
 *
 */
public abstract class DialogContextBase implements DialogMarker, Cloneable {

    private final Logger mLogger = LoggerFactory.getLogger(DialogContextBase.class);

    /**
     * Used by copyTo to load the common bundle for a new locale.
     */
    private final ComponentConfigId mCompoConfId;

    private final ResourceBundle resourceBundle;

    /**
     * Replaced on the target by copyTo. Helpers read it only in their constructors, so they stay
     * bound to the container present when they were built.
     */
    private DialogContainer container;

    private DialogAttachmentImpl attachment;

    private DebugMapImpl debugMap;

    private LocalizedDialog localizedDialog;

    private DialogSinkImpl sink;

    private DialogExtensionImpl extension;

    private TextResolverImpl textResolver;

    private ReverseInvokerImpl reverseInvoker;

    /**
     * Rebuilt for the target by copyTo when set here.
     */
    private DialogHolder holder;

    /**
     * The secondary handler.
     */
    private ComponentId secondaryRecipeHandler;

    private ComponentId recipeHandler;

    private SentenceContext mRecipeLog;

    /**
     * Rejects a null id, bundle or container with a logged SAgentException before any field is
     * set. The context keeps a clone, not the caller's container instance.
     */
    public DialogContextBase(ComponentConfigId id, ResourceBundle resourceBundle, DialogContainer container) {
        if (id == null || resourceBundle == null || container == null) {
            mLogger.error("DialogContextObject() is called illegally");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "DialogContextObject() is called illegally");
        }
        mCompoConfId = id;
        this.resourceBundle = resourceBundle;

        this.container = container.clone();
    }

    // <editor-fold defaultstate="collapsed" desc="accessors">
    public DialogContainer getContainer() {
        return container;
    }

    public DialogAttachment getAttachment() {
        // This getter and those below build their helper on first call and return that same
        // instance afterwards.
        if (attachment == null) {
            attachment = new DialogAttachmentImpl(this);
        }
        return attachment;
    }

    public DebugMapProvider getDebugHolder() {
        if (debugMap == null) {
            debugMap = new DebugMapImpl(this);
        }
        return debugMap;
    }

    public DialogKeyResolver getKeyResolver() {
        if (localizedDialog == null) {
            localizedDialog = new LocalizedDialog(this);
        }
        return localizedDialog;
    }

    public DialogMessageSink getSink() {
        if (sink == null) {
            // DialogSinkImpl's constructor calls getTextResolver, so building the sink also builds
            // the text resolver when it is absent. The extension below does the same.
            sink = new DialogSinkImpl(this);
        }
        return sink;
    }

    public DialogExtension getExtension() {
        if (extension == null) {
            extension = new DialogExtensionImpl(this);
        }
        return extension;
    }

    public DialogTextResolver getTextResolver() {
        if (textResolver == null) {
            textResolver = new TextResolverImpl(this);
        }
        return textResolver;
    }

    public DialogReverseInvoker getReverseInvoker() {
        if (reverseInvoker == null) {
            reverseInvoker = new ReverseInvokerImpl(this);
        }
        return reverseInvoker;
    }

    public ComponentId getRecipeHandler() {
        return recipeHandler;
    }

    protected ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    // </editor-fold>

    public DialogOutput getOutput() {
        // Goes through getContainer, so after copyTo the target sees the output of its own cloned
        // container.
        return getContainer().getOutput();
    }

    @Deprecated
    public void clearReverseInvoker() {
        // Delegates to the reverse invoker helper, which is built first when absent.
        getReverseInvoker().clearReverseInvoker();
    }

    /**
     * Copies this object to specified context object.
     */
    protected void copyTo(DialogContextBase d, Locale locale) {
        // The container must be assigned first. Every helper built below reads d.getContainer() in
        // its constructor, so each binds to the target's fresh clone rather than to this context's
        // container.
        d.container = container.clone();
        d.recipeHandler = recipeHandler;
        // A helper absent here stays absent on the target. A present one is rebuilt for d, not
        // shared. Of these, only the sink and the extension keep the component config item.
        d.reverseInvoker = (reverseInvoker == null) ? null : new ReverseInvokerImpl(d);
        // Set before the sink and the extension, whose constructors call d.getTextResolver(). If
        // it is null here, that call builds a new one on d.
        d.textResolver = (textResolver == null) ? null : new TextResolverImpl(d);
        d.debugMap = (debugMap == null) ? null : new DebugMapImpl(d);
        d.sink = (sink == null) ? null : new DialogSinkImpl(d, sink.getComponentConfigItem());
        d.extension =
                (extension == null) ?
                        null : new DialogExtensionImpl(d, extension.getComponentConfigItem());
        d.holder = (holder == null) ? null : new DialogHolder(d);
        d.attachment = (attachment == null) ? null : new DialogAttachmentImpl(d);

        // A null locale copies the key resolver as it is. Otherwise the common bundle for this
        // component config id and locale is loaded and applied with withLocale. That goes through
        // this context's key resolver, which getKeyResolver builds first when absent.
        if (locale == null) {
            d.localizedDialog = (localizedDialog == null) ? null : new LocalizedDialog(localizedDialog);
        } else {
            ResourceBundle loader =
                    com.draratro.csx.sagent.resource.dialog.RecipeDialogResourceManager.INSTANCE.getCommonBundle(mCompoConfId, locale);

            d.localizedDialog = ((LocalizedDialog) this.getKeyResolver()).withLocale(locale, loader);
        }
    }

    public void setRecipeHandler(ComponentId handler) {
        recipeHandler = handler;
    }

    public void setSecondaryRecipeHandler(ComponentId handler) {
        secondaryRecipeHandler = handler;
    }

    public boolean accepts(ComponentConfigItem ci) {
        // The answer comes from the key resolver helper's isConfigured, and the helper is built if
        // needed.
        return ((LocalizedDialog) getKeyResolver()).isConfigured(ci);
    }

    protected ComponentConfigId getComponentConfigId() {
        return mCompoConfId;
    }

    public Map<String, Object> getDebugMap() {
        return getDebugHolder().getDebugMap();
    }

    public SentenceContext getRecipeLog() {
        return mRecipeLog;
    }

    @Deprecated
    public Object getReverseInvokerOutput() {
        return getReverseInvoker().getReverseInvokerOutput();
    }

    public DialogState getState() {
        // The state is read from and written to the container's output, not kept in this context.
        return getContainer().getOutput().getState();
    }

    /**
     * Must be called before messages reach DialogSinkImpl.addMessage. Until then the sink has no
     * item and its settings step throws IllegalStateException. Each cast call below builds any
     * missing helper before setting the item on it.
     */
    public void setComponentConfigItem(ComponentConfigItem componentConfigItem) {
        if (componentConfigItem == null) {
            mLogger.error("setComponentConfigItem() is called illegally");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "setComponentConfigItem() is called illegally");
        }
        ((LocalizedDialog) getKeyResolver()).setComponentConfigItem(componentConfigItem);
        ((ReverseInvokerImpl) getReverseInvoker()).setComponentConfigItem(componentConfigItem);
        ((DialogAttachmentImpl) getAttachment()).setComponentConfigItem(componentConfigItem);
        ((DialogSinkImpl) getSink()).setComponentConfigItem(componentConfigItem);
        ((DialogExtensionImpl) getExtension()).setComponentConfigItem(componentConfigItem);
    }

    public void setDebugMap(Map<String, Object> debugMap) {
        // Replaces the entries of the existing map, not the map itself, so maps obtained earlier
        // from getDebugMap show the new entries. The argument must be non-null.
        Map<String, Object> map = getDebugHolder().getDebugMap();
        map.clear();
        map.putAll(debugMap);
    }

    public void setRecipeLog(SentenceContext recipeLog) {
        mRecipeLog = recipeLog;
    }

    public void setState(DialogState state) {
        getContainer().getOutput().setState(state);
    }

    @Override
    public String toString() {
        // Builds the string by reflection in short-prefix style, leaving out the logger and the
        // other listed field names.
        org.apache.commons.lang3.builder.ReflectionToStringBuilder sb = new org.apache.commons.lang3.builder.ReflectionToStringBuilder(this, org.apache.commons.lang3.builder.ToStringStyle.SHORT_PREFIX_STYLE);
        return sb.setExcludeFieldNames("mLogger", "mDebugs", "mAttributes", "mClientCapabilities", "mMessages", "mMoreMessages", "mResources", "mSlots", "mFrame", "mProcessLogs").toString();
    }
}
