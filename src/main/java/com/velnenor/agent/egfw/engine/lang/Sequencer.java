package com.velnenor.agent.egfw.engine.lang;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.ExecutionOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Arranges items given in source order into nested containers by their timing: an item with
 * timing {@link Command.Timing#AFTER} starts a new step of the serial root container, and items
 * with timing {@link Command.Timing#SAME} join the step before them, which then becomes a parallel
 * container.
 *
 * @param <G> the object a fixed container stands for
 * @param <C> the data of one component
 * @param <D> the data of one added item
 */
public abstract class Sequencer<G, C, D> {

    /**
     * One added item with its place in the source.
     */
    public static class Entry<D> {

        private final D mData;
        private final Command.Timing mTiming;

        Entry(D data, Command.Timing timing) {
            mData = data;
            mTiming = timing;
        }

        public D getData() {
            return mData;
        }

        Command.Timing getTiming() {
            return mTiming;
        }
    }

    /**
     * A leaf or a container in the built tree.
     */
    public interface Component<C> {

        String getName();

        C getData();
    }

    /**
     * A group of components run in its execution order.
     */
    public abstract static class Container<G, C> implements Component<C>, Serializable {

        private static final long serialVersionUID = 4108377512604851950L;

        private final transient Container<G, C> mParent;
        private final ExecutionOrder mOrder;
        private transient List<Component<C>> mComponents = new ArrayList<>();
        private G mObject;

        protected Container(Container<G, C> parent, ExecutionOrder order) {
            mParent = parent;
            mOrder = order;
        }

        public Container<G, C> getParent() {
            return mParent;
        }

        /**
         * Returns the order of the container; the root, made without one, runs its steps serially.
         */
        public ExecutionOrder getExecutionOrder() {
            return mOrder != null ? mOrder : ExecutionOrder.SERIAL;
        }

        public List<Component<C>> getComponents() {
            return mComponents;
        }

        void addComponent(Component<C> component) {
            mComponents.add(component);
        }

        public G getObject() {
            return mObject;
        }

        public void setObject(G object) {
            mObject = object;
        }

        /**
         * Drops the components once the container has been fixed.
         */
        protected void clear() {
            mComponents = new ArrayList<>();
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public C getData() {
            return null;
        }

        /**
         * Turns the collected components into the container's final form.
         */
        protected abstract Container<G, C> fix();
    }

    private final List<Entry<D>> mEntries = new ArrayList<>();

    protected abstract Container createRootContainer();

    protected abstract Component<C> createComponent(Entry<D> item, int index)
            throws ResolveException;

    protected abstract Container createContainer(ExecutionOrder order);

    /**
     * A leaf component carrying the given data.
     */
    protected Component<C> newComponent(final String name, final C data) {
        return new Component<C>() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public C getData() {
                return data;
            }
        };
    }

    /**
     * Adds an item; a null timing counts as {@link Command.Timing#AFTER}.
     */
    public void add(D item, Command.Timing timing) {
        mEntries.add(new Entry<>(item, timing == null ? Command.Timing.AFTER : timing));
    }

    /**
     * Builds and fixes the tree of all added items.
     *
     * @throws ResolveException if a component cannot be created
     */
    @SuppressWarnings("unchecked")
    public Container<G, C> build() throws ResolveException {
        Container<G, C> root = createRootContainer();
        Container<G, C> parallel = null;
        Component<C> previous = null;
        for (int i = 0; i < mEntries.size(); i++) {
            Entry<D> entry = mEntries.get(i);
            Component<C> component = createComponent(entry, i);
            if (entry.getTiming() == Command.Timing.SAME && previous != null) {
                if (parallel == null) {
                    // The step before becomes the first member of a parallel container.
                    parallel = createContainer(ExecutionOrder.PARALLEL);
                    root.getComponents().remove(root.getComponents().size() - 1);
                    parallel.addComponent(previous);
                    root.addComponent(parallel);
                }
                parallel.addComponent(component);
            } else {
                parallel = null;
                root.addComponent(component);
            }
            previous = component;
        }
        return root.fix();
    }
}
