/*
 * Runs one dialog turn for a recipe-driven agent. process() resets the per-turn cycle tracking,
 * gives the container a fresh output and loads the common resource bundle. If the context has no
 * current node key, it picks a starting handler by sorting scored entry-point candidates,
 * optionally replaced by a frame candidate. processNode() then builds the handler class resolved
 * from the recipe and calls one of its methods, chosen by node state and input kind. It writes the
 * resulting node state, next node key and container back into the context, and recurses while the
 * returned dialog state is CONTINUE. The visited and cyclic transition sets are instance fields
 * shared by every step of one process() call.
 */
package com.draratro.csx.sagent.recipe.processor;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.config.ComponentConfigManager;
import com.draratro.csx.sagent.recipe.context.SentenceContext;
import com.draratro.csx.sagent.recipe.action.ActionSpec;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.container.PresentationContainer;
import com.draratro.csx.sagent.recipe.core.DialogResolver;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.HandlerAnnotations;
import com.draratro.csx.sagent.recipe.core.NodeState;
import com.draratro.csx.sagent.recipe.core.ScoredCandidate;
import com.draratro.csx.sagent.recipe.core.ComponentId;
import com.draratro.csx.sagent.recipe.core.DialogHandler;
import com.draratro.csx.sagent.recipe.core.dialog.impl.DialogContextBase;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.resource.dialog.RecipeDialogResourceManager;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply six hooks: dialog context creation, entry-point and frame entry-point listing,
 * the decision to use a frame, and recipe and context logging.
 */
public abstract class StatelessRecipeProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(StatelessRecipeProcessor.class);

    /**
     * Keys made of a handler class name plus a node state, each seen at least once during the
     * current process() call; replaced at the start of every call.
     */
    private Set<String> visitedTransitions;

    /**
     * Keys seen at least twice in the current call; reaching one of these keys again stops the
     * chain of steps.
     */
    private Set<String> cyclicTransitions;

    /**
     * Loaded lazily and kept for the life of the instance. A non-null bundle is not reloaded on
     * later calls, even if the locale or config id differs.
     */
    private ResourceBundle commonResourceBundle;

    /**
     * Maps a handler's returned dialog state to the node state for the next step. WAIT_CLIENT
     * always gives WAITING_CLIENT. Otherwise a NEW node becomes INVOKED and any other node goes
     * back to NEW. For example, NEW returning WAIT_USER gives INVOKED, and INVOKED returning DONE
     * gives NEW.
     */
    private NodeState resolveNodeState(final DialogState stepState, final NodeState nodeState) {

        // These three waiting states cannot be mapped to a node state here, so a handler returning
        // one of them ends the turn with an exception.
        if (DialogState.WAIT_INTERRUPT.equals(stepState) || DialogState.WAIT_TRAVERSE.equals(stepState) || DialogState.WAIT_EVENT.equals(stepState)) {
            LOGGER.error("Invalid DialogState:" + stepState);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Invalid DialogState:" + stepState);
        }

        NodeState retState;
        if (DialogState.WAIT_CLIENT.equals(stepState)) {
            retState = NodeState.WAITING_CLIENT;
        } else if (nodeState == NodeState.NEW) {
            retState = NodeState.INVOKED;
        } else {
            retState = NodeState.NEW;
        }
        return retState;

    }

    /**
     * Returns null when no config id is given. The caller then stores null, so the lookup is tried
     * again on the next process() call.
     */
    private ResourceBundle loadResourceBundle(final Locale locale, final ComponentConfigId configId) {

        if (configId != null) {
            return RecipeDialogResourceManager.INSTANCE.getCommonBundle(configId, locale);
        }
        return null;

    }

    /**
     * Runs on the context a handler returned. Clearing the consumed ui doc, event and reverse
     * invoker prevents a CONTINUE recursion into the next handler from taking the same input
     * branch again.
     */
    private void clearInput(final DialogContextBase dialogContext) {

        dialogContext.clearReverseInvoker();
        if (dialogContext.getContainer().getInput().getUiDoc() != null) {
            dialogContext.getContainer().getInput().setUiDoc(null);
        }
        if (dialogContext.getContainer().getInput().hasEvent()) {
            dialogContext.getContainer().getInput().clearEvent();
        }

    }

    /**
     * With no reverse invoker output, WAITING_CLIENT is rejected. When that output is present,
     * only WAITING_CLIENT or WAITING_EVENT are accepted.
     */
    private void validateNodeState(final DialogContextBase dialogContext, final NodeState nodeState) {

        if (dialogContext.getReverseInvokerOutput() == null) {
            if (NodeState.WAITING_CLIENT.equals(nodeState)) {
                LOGGER.error("Unexpected NodeState:" + nodeState);
                throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Unexpected NodeState:" + nodeState);
            }
        } else {
            if (!NodeState.WAITING_CLIENT.equals(nodeState) && !NodeState.WAITING_EVENT.equals(nodeState)) {
                LOGGER.error("Unexpected NodeState:" + nodeState);
                throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Unexpected NodeState:" + nodeState);
            }
        }

    }

    /**
     * Debug output only: one header line, then one line per candidate with its config item name,
     * score and component id.
     */
    private void logScores(final String clientAppId, final List<ScoredCandidate> scoredCandidates, final String type, final String sentence) {

        LOGGER.debug("StatelessRecipeProcessor scores : {}, {} = \"{}\"", clientAppId, type, sentence);
        for (ScoredCandidate candidate : scoredCandidates) {
            LOGGER.debug("{} : \"{}\" -> {} : {}", candidate.getComponentConfigItem().getFullName(), sentence, candidate.getScore(),
                    candidate.getComponentId());
        }
    }

    /**
     * Marks the output as ERROR when the same node and state are reached a third time in one run.
     */
    private boolean detectCycle(final RecipeProcessorContext context, final DialogHandler node, final NodeState nodeState) {

        // The key joins the class name and the state with no separator, for example
        // "com.x.AskNode" plus "NEW". Two instances of one class in the same state therefore share
        // a key.
        String nodeKey = node.getClass().getName() + nodeState.toString();
        if (visitedTransitions.contains(nodeKey)) {
            if (cyclicTransitions.contains(nodeKey)) {
                LOGGER.warn("Cyclic transition is detected: {}", context.toString());
                DialogOutputObject output = context.getDialogContainer().getOutput();
                // Messages from earlier steps are dropped and the state becomes ERROR. The
                // enclosing processNode levels then see ERROR and add the done StatePresentation
                // after this returns true.
                output.clearMessages();
                output.setState(DialogState.ERROR);
                return true;
            }
            cyclicTransitions.add(nodeKey);
        }
        visitedTransitions.add(nodeKey);

        return false;
    }

    /**
     * Reverse invoker input is allowed only when the next node state is WAITING_CLIENT.
     * Recognition inhibition is allowed only when the returned dialog state is WAIT_USER.
     */
    private void validateRecognitionState(final DialogContextBase dialogContext, final NodeState nodeState) {

        if (!NodeState.WAITING_CLIENT.equals(nodeState) && ((DialogOutputObject) dialogContext.getOutput()).getReverseInvokerInput() != null) {
            LOGGER.error("Unexpected NodeState:" + nodeState);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Unexpected NodeState:" + nodeState);
        }
        if (!DialogState.WAIT_USER.equals(dialogContext.getState()) && ((DialogOutputObject) dialogContext.getOutput()).isRecognitionInhibited()) {
            LOGGER.error("Unexpected NodeState:" + nodeState);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Unexpected NodeState:" + nodeState);
        }

    }

    /**
     * Takes one handler step, then recurses while the result is CONTINUE. dialogContext is null on
     * the call from process(). Recursive calls pass the previous step's returned context, so its
     * container and data carry forward.
     */
    private void processNode(final RecipeProcessorContext context, DialogContextBase dialogContext) {

        // A new handler instance is built on every step by reflection from the class resolved for
        // the current node key.
        DialogHandler node = createNode(context);

        NodeState nodeState = context.getNodeState();
        DialogContextBase stepContext = null;
        String nodeDescription = node.getClass().getSimpleName() + ":" + nodeState;

        if (dialogContext == null) {
            dialogContext = createDialogContext(context);
        }
        // The recipe handler is cleared before the call, so any non-null value read afterwards was
        // set by this step's handler.
        dialogContext.setSecondaryRecipeHandler(node.getComponentId());
        NodeState newNodeState = null;
        dialogContext.setRecipeHandler(null);
        ActionSpec frame = context.getFrame();
        // Checked before cycle detection, so an invalid state throws even on a path that would
        // otherwise end as a cycle.
        validateNodeState(dialogContext, nodeState);

        if (detectCycle(context, node, nodeState)) {
            return;
        }

        // For an invalid client, the notice's context replaces the container and no handler method
        // runs. Node state and node key are left unchanged.
        boolean isInvalidClient = ClientUpdateNotice.isInvalidClient(context);
        if (isInvalidClient) {
            stepContext = ClientUpdateNotice.applyNotice(context, dialogContext);
            context.setDialogContainer(stepContext.getContainer());
            ensureDonePresentation(context);
            return;
        }

        switch (nodeState) {

            case NEW:
                // Input kinds are checked in a fixed order: ui doc, then control command, then
                // event, then a plain invoke. Input carrying both a ui doc and an event therefore
                // goes to suspend().
                if (context.getDialogContainer().getInput().getUiDoc() != null) {
                    LOGGER.debug("onPresentationUpdate: " + node.getClass().getSimpleName());
                    stepContext = (DialogContextBase) node.suspend(dialogContext);
                } else if (context.getDialogContainer().getInput().getControlCommand() != null) {
                    LOGGER.debug("onControlCommand: " + node.getClass().getSimpleName());
                    stepContext = (DialogContextBase) node.retry(dialogContext);
                } else if (hasEvent(context)) {
                    LOGGER.debug("onEvent: " + node.getClass().getSimpleName());
                    stepContext = (DialogContextBase) node.reset(dialogContext);
                } else {
                    LOGGER.debug("onInvoke: " + node.getClass().getSimpleName());
                    // onInvoke() with the frame is used only when a frame exists and the handler
                    // has the matching method; otherwise prepare() runs.
                    if (frame == null || !HandlerAnnotations.hasOnInvokeMethod(node)) {
                        stepContext = (DialogContextBase) node.prepare(dialogContext);
                    } else {
                        stepContext = (DialogContextBase) node.onInvoke(dialogContext, frame);
                    }

                    // The invoke step may not choose a next node; only later steps may set one.
                    if (stepContext.getRecipeHandler() != null) {
                        LOGGER.error("Can't set NextNodeKey in onInvoke(), " + nodeDescription);
                        throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Can't set NextNodeKey in onInvoke(), " + nodeDescription);
                    }
                    // the next node state is resolved from the returned dialog state
                    break;
                }

                // The ui doc, control command and event branches keep the node in NEW whatever
                // dialog state the handler returns.
                newNodeState = NodeState.NEW;
                break;

            case INVOKED:
                if (context.getDialogContainer().getInput().getUiDoc() != null) {
                    LOGGER.debug("onPresentationUpdate: " + node.getClass().getSimpleName());
                    stepContext = (DialogContextBase) node.suspend(dialogContext);
                } else if (context.getDialogContainer().getInput().getControlCommand() != null) {
                    LOGGER.debug("onControlCommand: " + node.getClass().getSimpleName());
                    stepContext = (DialogContextBase) node.retry(dialogContext);
                } else if (hasEvent(context)) {
                    LOGGER.debug("onEvent: " + node.getClass().getSimpleName());
                    stepContext = (DialogContextBase) node.reset(dialogContext);
                } else {
                    LOGGER.debug("onAnalyze: " + node.getClass().getSimpleName());
                    // Same input priority as NEW. Without special input, finish() runs, or
                    // onAnalyze() with the frame when both a frame and the method are present.
                    if (frame == null || !HandlerAnnotations.hasOnAnalyzeMethod(node)) {
                        stepContext = (DialogContextBase) node.finish(dialogContext);
                    } else {
                        stepContext = (DialogContextBase) node.onAnalyze(dialogContext, frame);
                    }
                }
                break;

            // INTERRUPTED, WAITING_CLIENT and WAITING_EVENT each call one handler method, whatever
            // the input holds.
            case INTERRUPTED:
                LOGGER.debug("onResume: " + node.getClass().getSimpleName());
                stepContext = (DialogContextBase) node.resume(dialogContext);
                break;

            case WAITING_CLIENT:
                LOGGER.debug("onReverseInvokerOutput: " + node.getClass().getSimpleName());
                stepContext = (DialogContextBase) node.cancel(dialogContext);
                break;

            case WAITING_EVENT:
                LOGGER.debug("onEvent: " + node.getClass().getSimpleName());
                stepContext = (DialogContextBase) node.reset(dialogContext);
                break;

            default:
                LOGGER.error("invalid state: " + node.getClass().getSimpleName());
                // The stored node state is reset to NEW before the exception is thrown.
                context.setNodeState(NodeState.NEW);
                LOGGER.error("Invalid NodeState:" + nodeState);
                throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Invalid NodeState:" + nodeState);
        }

        if (stepContext == null) {
            LOGGER.error("Returned context is null, " + nodeDescription);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Returned context is null, " + nodeDescription);
        }

        // For example, an INVOKED node whose handler returns CONTINUE gets NEW here; the same node
        // returning WAIT_CLIENT gets WAITING_CLIENT.
        if (newNodeState == null) {
            newNodeState = resolveNodeState(stepContext.getState(), nodeState);
        }
        logRecipe(stepContext.getRecipeLog(), node, context.getComponentConfigItem());
        // The new state is stored before clearInput() and is the value validateRecognitionState()
        // checks.
        context.setNodeState(newNodeState);
        clearInput(stepContext);
        validateRecognitionState(stepContext, newNodeState);

        // Without a key from the handler, the current node key stays. The same handler class then
        // runs the next step or the next turn.
        ComponentId nextNodeKey = stepContext.getRecipeHandler();
        if (nextNodeKey != null) {
            context.setCurrentNodeKey(nextNodeKey.toString());
        }

        context.setDialogContainer(stepContext.getContainer());
        context.setDebugMap(stepContext.getDebugMap());

        // Each class-and-state key can recur at most twice before detectCycle() stops the chain,
        // which bounds the recursion depth.
        if (DialogState.CONTINUE.equals(stepContext.getState())) {
            processNode(context, stepContext);
        }
        // Runs at every recursion level once the inner calls return. It only adds a presentation
        // when none exists, so repeated calls add at most one.
        ensureDonePresentation(context);
    }

    /**
     * Uses the locale for user speech and the client app's config id. A missing bundle becomes an
     * SAgentException that carries the component config item's code.
     */
    private void loadCommonResource(final RecipeProcessorContext context) {
        Locale locale = context.getClientAppInfo().getLocaleForUserSpeech();
        try {
            if (commonResourceBundle == null) {
                commonResourceBundle = loadResourceBundle(locale, context.getClientAppInfo().getComponentConfigId());
            }
        } catch (MissingResourceException mre) {
            LOGGER.error("Cannot load resource: {}", context.getComponentConfigItem().getId().getCode());
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot load resource:" + context.getComponentConfigItem().getId().getCode());
        }
    }

    private DialogHandler createNode(final RecipeProcessorContext context) {

        // Class.newInstance() needs an accessible no-argument constructor. Its checked reflection
        // failures are rethrown as SAgentException with the class name.
        Class<? extends DialogHandler> nodeClass = resolveNodeClass(context, context.getComponentConfigItem(), context.getCurrentNodeKey());
        try {
            return nodeClass.newInstance();
        } catch (ClassCastException e) {
            LOGGER.error("ClassCastException:" + nodeClass.getName());
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "ClassCastException:" + nodeClass.getName());
        } catch (InstantiationException e) {
            LOGGER.error("InstantiationException:" + nodeClass.getName());
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "InstantiationException:" + nodeClass.getName());
        } catch (IllegalAccessException e) {
            LOGGER.error("IllegalAccessException:" + nodeClass.getName());
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "IllegalAccessException:" + nodeClass.getName());
        }
    }

    /**
     * State が DONE または ERROR のとき、StatePresentation が無ければ
     * StatePresentation ({ state: done }) を追加する.
     *
     * @param context
     */
    private void ensureDonePresentation(final RecipeProcessorContext context) {

        DialogOutputObject dialogOutput = context.getDialogContainer().getOutput();
        // getState() must not return null here, since equals is called on it.
        if (!dialogOutput.getState().equals(DialogState.DONE) && !dialogOutput.getState().equals(DialogState.ERROR)) {
            return;
        }
        // Any StatePresentation counts, whatever state it holds.
        boolean hasDoneState = false;
        final List<PresentationContainer> presentations = dialogOutput.getPresentationContainers();
        for (PresentationContainer container : presentations) {
            if (container.getPresentation() instanceof StatePresentation) {
                hasDoneState = true;
                break;
            }
        }
        if (!hasDoneState) {
            dialogOutput.addPresentation(new StatePresentation(StatePresentation.State.DONE));
        }
    }

    /**
     * Builds a fresh context that shares the current dialog container. It picks the first
     * candidate after sorting and sets its config item and start node key with node state NEW. Ui
     * doc input is not allowed when starting a task.
     */
    private RecipeProcessorContext selectNewTask(final RecipeProcessorContext currentContext) {
        LOGGER.debug("selectNewTask: {}", currentContext.toString());
        if (currentContext.getDialogContainer().getInput().getUiDoc() != null) {
            LOGGER.info("Unexpected uiDoc");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Unexpected uiDoc");
        }
        RecipeProcessorContext newContext = new RecipeProcessorContext(currentContext.getClientAppInfo(), currentContext.getClientServiceInfo(),
                currentContext.getComponentConfigItem(), currentContext.getDialogContainer().getCurrentDatetime(), currentContext.getRecipeContextId());
        // Use the same container
        newContext.setDialogContainer(currentContext.getDialogContainer());

        List<ScoredCandidate> scoredCandidates;
        ScoredCandidate selectedCandidate;

        Locale locale = currentContext.getClientAppInfo().getLocaleForUserSpeech();
        // The dialog context is built from the current context; the candidate-listing hooks may
        // read and change it.
        DialogContextBase dialogContext = createDialogContext(currentContext);

        // Event input scores each config item's fallback candidate; any other input uses the
        // subclass's entry-point listing.
        if (hasEvent(newContext)) {
            scoredCandidates = collectEntryPoints(newContext, dialogContext, locale);
        } else {
            scoredCandidates = listEntryPoints(newContext, dialogContext, locale);
        }

        if (scoredCandidates.size() == 0) {
            LOGGER.error("No EntryPoint");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "No EntryPoint");
        }

        // The order comes from ScoredCandidate's natural ordering; the first element after sorting
        // is taken.
        Collections.sort(scoredCandidates);
        logEntryPoints(newContext, scoredCandidates, null);
        selectedCandidate = scoredCandidates.get(0);

        // Update frame only if the selected entry point asks for it
        if (shouldUseFrame(selectedCandidate, currentContext)) {

            // With no frame candidates, the earlier selection stays and the frame remains null.
            // The empty list is still logged.
            List<ScoredCandidate> scoredFrameCandidates = listFrameEntryPoints(newContext, dialogContext, locale);
            if (scoredFrameCandidates.size() > 0) {
                Collections.sort(scoredFrameCandidates);
                selectedCandidate = scoredFrameCandidates.get(0);
                newContext.setFrame(selectedCandidate.getFrame());
                Class<? extends DialogHandler> startNodeClass = resolveNodeClass(newContext, selectedCandidate.getComponentConfigItem(), selectedCandidate.getComponentId().toString());
                // A frame-started handler class must pass
                // HandlerAnnotations.hasComponentAnnotation; otherwise the turn fails.
                if (!HandlerAnnotations.hasComponentAnnotation(startNodeClass)) {
                    throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "StartNode that is attached with frame, must have FrameCapable annotation: " + selectedCandidate.getComponentConfigItem() + "-" + selectedCandidate.getComponentId().toString());
                }
            }

            logEntryPoints(newContext, scoredFrameCandidates, newContext.getFrame());

        }

        ComponentConfigItem configItem = selectedCandidate.getComponentConfigItem();
        ComponentId startNodeKey = selectedCandidate.getComponentId();
        if (startNodeKey == null) {
            LOGGER.error("StartNodeKey is null");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "StartNodeKey is null");
        }
        newContext.setCurrentNodeKey(startNodeKey.toString());

        newContext.setComponentConfigItem(configItem);
        newContext.setNodeState(NodeState.NEW);
        // The debug map gathered while listing candidates is carried into the new context.
        newContext.setDebugMap(dialogContext.getDebugMap());
        return newContext;

    }

    protected ResourceBundle getCommonResourceBundle() {
        // Guava's checkState throws IllegalStateException with this message while the bundle is
        // still null.
        com.google.common.base.Preconditions.checkState(commonResourceBundle != null, "please loadCommonResource");
        return commonResourceBundle;
    }

    protected abstract DialogContextBase createDialogContext(RecipeProcessorContext currentContext);

    /**
     * Looks up the recipe for the user-speech locale and the given config item, then asks it for
     * the handler class for the node key and the client's dialog type. A missing recipe, a
     * rejected key or a null class each become an SAgentException.
     */
    protected Class<? extends DialogHandler> resolveNodeClass(final RecipeProcessorContext context, final ComponentConfigItem configItem, final String nextNodeKey) {
        DialogResolver recipe = RecipeLoader.getRecipe(context.getClientAppInfo().getLocaleForUserSpeech(), configItem);
        if (recipe == null) {
            LOGGER.error("Cannot create EntryPoint");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot create EntryPoint");
        }

        DialogType dialogType = context.getClientServiceInfo().getDialogType();
        final Class<? extends DialogHandler> nodeClass;
        try {
            nodeClass = recipe.resolveHandlerClass(nextNodeKey, dialogType);
        } catch (IllegalArgumentException e) {
            LOGGER.error("IllegalArgumentException:" + nextNodeKey);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "IllegalArgumentException:" + nextNodeKey);
        }
        if (nodeClass == null) {
            LOGGER.error("NodeClass is null");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "NodeClass is null");
        }

        return nodeClass;
    }

    /**
     * 各 Recipe に対して EntryPoint を列挙する。
     */
    protected abstract List<ScoredCandidate> listEntryPoints(final RecipeProcessorContext recipeContext, final DialogContextBase context, final Locale locale);

    /**
     * Called once per handler step with the step's recipe log, the handler instance and the
     * current config item.
     */
    protected abstract void logRecipe(final SentenceContext log, DialogHandler node, ComponentConfigItem configItem);

    /**
     * The logged text is the event if present, else the frame, else the input sentence, with type
     * set to match. Candidates are joined as name-id=score followed by a colon, for example
     * "A-start=0.8:B-start=0.5:".
     */
    protected void logEntryPoints(final RecipeProcessorContext recipeContext, final List<ScoredCandidate> scoredCandidates, final ActionSpec frame) {

        StringBuilder candidatesStringBuilder;
        String type = "sentence";
        String text;
        if (hasEvent(recipeContext)) {
            text = recipeContext.getDialogContainer().getInput().getEvent().toString();
            type = "event";
        } else if (frame != null) {
            text = frame.toString();
            type = "frame";
        } else {
            text = recipeContext.getDialogContainer().getInput().getSentence();
        }

        candidatesStringBuilder = new StringBuilder();
        for (ScoredCandidate candidate : scoredCandidates) {
            candidatesStringBuilder.append(candidate.getComponentConfigItem().getFullName());
            candidatesStringBuilder.append("-");
            candidatesStringBuilder.append(candidate.getComponentId());
            candidatesStringBuilder.append("=");
            candidatesStringBuilder.append(candidate.getScore());
            candidatesStringBuilder.append(":");
        }
        logContext(recipeContext, type, text, candidatesStringBuilder.toString());

        ComponentConfigId clientAppId = recipeContext.getClientAppInfo().getComponentConfigId();
        // Also writes the same candidates line by line at debug level through logScores().
        logScores(clientAppId.toString(), scoredCandidates, type, text);
    }

    protected abstract void logContext(final RecipeProcessorContext recipeContext, final String... messages);

    /**
     * Decides, for the top sorted candidate, whether frame entry points should be listed and used
     * instead.
     */
    protected abstract boolean shouldUseFrame(final ScoredCandidate scoredCandidate, final RecipeProcessorContext currentContext);

    protected abstract List<ScoredCandidate> listFrameEntryPoints(final RecipeProcessorContext recipeContext, final DialogContextBase context, final Locale locale);

    /**
     * Walks the client app's config items in order and skips items with no recipe for the locale.
     * Each accepted item contributes one fallback candidate tagged with that item.
     */
    protected List<ScoredCandidate> collectEntryPoints(final RecipeProcessorContext recipeContext, final DialogContextBase context, final Locale locale) {
        List<ScoredCandidate> candidates = new ArrayList<ScoredCandidate>();
        ComponentConfigItemList configItemList = ComponentConfigManager.getComponentConfig(recipeContext.getClientAppInfo().getComponentConfigId());
        if (configItemList == null) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "illegal component config");
        }

        for (int i = 0, len = configItemList.size(); i < len; i++) {
            ComponentConfigItem item = configItemList.getItem(i);
            DialogResolver recipe = RecipeLoader.getRecipe(locale, item);
            if (recipe != null) {
                try {
                    // The shared dialog context is repointed to each item before accepts() is
                    // asked. After the loop it holds the last item that had a recipe.
                    context.setComponentConfigItem(item);
                    if (context.accepts(item)) {
                        ScoredCandidate scoredCandidate = recipe.resolveFallbackCandidate(context);
                        scoredCandidate.setComponentConfigItem(item);
                        candidates.add(scoredCandidate);
                    }
                } catch (MissingResourceException mre) {
                    String code = item.getId().getCode();
                    LOGGER.error("Cannot load resource: {}", code);
                    throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot load resource:" + code);
                }
            }
        }
        return candidates;
    }

    /**
     * Entry point for one turn. Returns either the given context or, for a new task, a new context
     * sharing the same container, after handler steps have updated its node key, node state and
     * output.
     */
    public RecipeProcessorContext process(final RecipeProcessorContext context) {

        visitedTransitions = new HashSet<String>();
        cyclicTransitions = new HashSet<String>();

        // Each turn starts with an empty output, so messages and presentations come only from this
        // turn's steps.
        context.getDialogContainer().setOutput(new DialogOutputObject());
        context.setRecipeLog(null);

        // Load the common resource bundle before a task is selected and run
        loadCommonResource(context);

        RecipeProcessorContext resultContext = context;
        final String currentNodeKey = context.getCurrentNodeKey();
        // A blank node key starts a new task; otherwise the stored node key and node state resume
        // where the last turn stopped.
        if (StringUtils.isBlank(currentNodeKey)) {
            LOGGER.debug("StatelessRecipeProcessor - new task");
            resultContext = selectNewTask(context);
        }
        LOGGER.debug("StatelessRecipeProcessor - existed task");
        processNode(resultContext, null);

        // The turn count rises once per process() call, however many handler steps ran.
        resultContext.getDialogContainer().upTurnCount();
        LOGGER.debug("StatelessRecipeProcessor#run turnCount:" + resultContext.getDialogContainer().getTurnCount());
        // The frame is cleared after the turn, so a later turn does not reuse it.
        resultContext.setFrame(null);
        return resultContext;
    }

    /**
     * input にイベントがあるか否かを確認、true または false を返す。
     */
    protected boolean hasEvent(final RecipeProcessorContext context) {
        // Reads the event flag of the container's current input; clearInput() resets it after a
        // step consumes the event.
        return context.getDialogContainer().getInput().hasEvent();
    }

}
