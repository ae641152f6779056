/*
 * Engine contract covering the start and stop lifecycle, stopping one component's loader,
 * key-value configuration, and lookups of managers, extensions and queues by class. The nested
 * Dispatcher and Queue make handler registration and message posting generic over a message type.
 * applyToComponents runs a Transformer over components and returns the collected results.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.dispatch.EventHandler;
import com.velnenor.agent.egfw.engine.util.Transformer;

import java.util.Collection;

public interface Engine {

    boolean isStarted();

    void start();

    void stop();

    void stopComponent(ComponentLoader loader) throws ResolveException;

    Component getSystemComponent();

    Object getConfiguration(String key);

    void setConfiguration(String key, Object value);

    public <T> T getManager(Class<T> clazz);

    public <T> T getExtension(Class<T> clazz);

    public <T> void setExtension(Class<T> clazz, T value);

    public <T> T getQueue(Class<T> clazz);

    public interface Dispatcher<M> {

        void addHandler(EventHandler<M> handler);

        void removeHandler(EventHandler<M> handler);

    }

    public interface Queue<M> {

        void post(M message);

    }

    /**
     * Accepts a Runnable task rather than a message, unlike Queue.post.
     */
    void queue(Runnable task);

    <T> Collection<T> applyToComponents(Transformer<Component, Collection<T>> transformer)
            throws FrameworkException;

}
