package com.velnenor.stub.coreserver;

import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.messaging.service.MethodInvocationMessage;
import com.draratro.csx.sagent.fw.messaging.service.MethodReturnMessage;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.container.ReverseInvokerContainer;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.service.ExtraResourceResponse;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Stands in for the agent's core server, which runs the recipes and commands the client through
 * reverse invokes; it is not rebuilt. It listens on 127.0.0.1 with plain HTTP, takes the client's
 * POST to "/message", decodes it with the project's own JSON_1 serializer (a
 * {@link MethodInvocationMessage} of a RecipeService method) and records it. An execute call is
 * answered by the next {@link Answer} the test queued (a spoken DONE context, or a WAIT_CLIENT
 * context naming a client component and its input); getRecipeServiceInfo and getExtraResource
 * are answered with what the test set; the client's logs are taken and dropped.
 */
public class CoreServerStandIn {

    /**
     * Turns the context the client sent into the context the server answers.
     */
    public interface Answer {
        /**
         * @param sent the context the client sent
         * @return the context to answer
         */
        RecipeProcessorContext answer(RecipeProcessorContext sent);
    }

    private final HttpServer mServer;
    private final StreamSerializer mSerializer =
            SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.JSON_1);
    private final Deque<Answer> mAnswers = new ConcurrentLinkedDeque<>();
    private final List<MethodInvocationMessage> mReceived = Collections.synchronizedList(new ArrayList<>());
    private volatile RecipeServiceInfo mServiceInfo = new RecipeServiceInfo();
    private volatile List<ExtraResourceResponse> mExtraResources = new ArrayList<>();

    /**
     * Starts the stand-in on a free port of 127.0.0.1.
     */
    public CoreServerStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/message", this::handle);
        mServer.start();
    }

    /**
     * @return the address for the config's CORE_SERVER_URI
     */
    public String getUri() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/algebra";
    }

    /**
     * Queues the answer to the next execute call.
     */
    public void queue(Answer answer) {
        mAnswers.add(answer);
    }

    /**
     * Sets what getRecipeServiceInfo answers.
     */
    public void setServiceInfo(RecipeServiceInfo info) {
        mServiceInfo = info;
    }

    /**
     * Sets what getExtraResource answers.
     */
    public void setExtraResources(List<ExtraResourceResponse> resources) {
        mExtraResources = resources;
    }

    /**
     * @return the calls received so far, in order
     */
    public List<MethodInvocationMessage> getReceived() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    /**
     * @return the contexts of the execute calls received so far, in order
     */
    public List<RecipeProcessorContext> getExecuted() {
        List<RecipeProcessorContext> contexts = new ArrayList<>();
        for (MethodInvocationMessage call : getReceived()) {
            if ("execute".equals(call.getMethod().getName())) {
                contexts.add((RecipeProcessorContext) call.getArguments()[0]);
            }
        }
        return contexts;
    }

    /**
     * Stops the stand-in.
     */
    public void stop() {
        mServer.stop(0);
    }

    /**
     * An answer that ends the dialog, speaking the sentence, for the recipe of the item.
     */
    public static Answer speak(final ComponentConfigItem item, final String sentence) {
        return present(item, new SimplePresentation(
                Collections.singletonList(new SpeechPresentationMessage(sentence))));
    }

    /**
     * An answer that ends the dialog with the presentation, for the recipe of the item.
     */
    public static Answer present(final ComponentConfigItem item, final Presentation presentation) {
        return sent -> {
            DialogOutputObject output = output(sent, item, DialogState.DONE);
            output.addPresentation(presentation);
            output.addPresentation(new StatePresentation(StatePresentation.State.DONE));
            return sent;
        };
    }

    /**
     * An answer that asks the client to run the recipe item's client component on the input.
     */
    public static Answer reverseInvoke(final ComponentConfigItem item, final Object input) {
        return sent -> {
            ReverseInvokerContainer container = new ReverseInvokerContainer();
            container.setObject(input);
            try {
                Field field = DialogOutputObject.class.getDeclaredField("mReverseInvokerContainer");
                field.setAccessible(true);
                field.set(output(sent, item, DialogState.WAIT_CLIENT), container);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return sent;
        };
    }

    private static DialogOutputObject output(RecipeProcessorContext sent, ComponentConfigItem item,
            DialogState state) {
        sent.setComponentConfigItem(item);
        sent.getDialogContainer().setResponseComplexity(ResponseComplexity.NORMAL);
        DialogOutputObject output = sent.getDialogContainer().getOutput();
        output.setState(state);
        return output;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        int status = 200;
        String reply;
        try {
            MethodInvocationMessage call = (MethodInvocationMessage) mSerializer.deserialize(
                    new String(body, StandardCharsets.UTF_8), SAgentMessage.class);
            mReceived.add(call);
            reply = mSerializer.serializeWithType(
                    new MethodReturnMessage(call, invoke(call)), SAgentMessage.class);
        } catch (RuntimeException e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object invoke(MethodInvocationMessage call) {
        switch (call.getMethod().getName()) {
            case "execute":
                Answer answer = mAnswers.poll();
                if (answer == null) {
                    throw new IllegalStateException("no answer queued");
                }
                return answer.answer((RecipeProcessorContext) call.getArguments()[0]);
            case "getRecipeServiceInfo":
                return mServiceInfo;
            case "getExtraResource":
                return mExtraResources;
            case "logging":
                return null;
            default:
                throw new IllegalStateException("not served: " + call.getMethod());
        }
    }
}
