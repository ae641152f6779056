package com.velnenor.agent.egfw.engine.dispatch;

import com.velnenor.agent.egfw.engine.Disposable;
import com.velnenor.agent.egfw.engine.dump.DumpSink;
import com.velnenor.agent.egfw.engine.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A message queue that is run by a thread of its own: {@link #run()} takes the posted messages in
 * the order they were posted and hands each to every registered handler, in registration order,
 * until {@link #stop()} is called. Messages posted before the loop starts wait in the queue.
 *
 * @param <T> the message type
 */
public class MessageDispatcher<T> implements Runnable, MessageQueue<T>, Disposable {

    /** Marks the end of the loop; it is never handed to handlers. */
    private static final Object STOP = new Object();

    private final String mName;
    private final LinkedBlockingQueue<Object> mQueue = new LinkedBlockingQueue<>();
    private final List<EventHandler<T>> mHandlers = new CopyOnWriteArrayList<>();
    private final AtomicBoolean mRunning = new AtomicBoolean(false);

    public MessageDispatcher(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void addHandler(EventHandler<T> handler) {
        mHandlers.add(handler);
    }

    public void removeHandler(EventHandler<T> handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void post(T message) {
        if (message == null) {
            throw new NullPointerException();
        }
        mQueue.add(message);
    }

    /**
     * True while the loop runs, from the start of {@link #run()} until {@link #stop()}.
     */
    public boolean isRunning() {
        return mRunning.get();
    }

    /**
     * Ends the loop once the messages posted before this call have been handed out.
     */
    public void stop() {
        if (mRunning.getAndSet(false)) {
            mQueue.add(STOP);
        }
    }

    @Override
    public void dispose() {
        stop();
    }

    /**
     * Runs the dispatch loop on the calling thread; returns at once if the loop already runs on
     * another thread.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (!mRunning.compareAndSet(false, true)) {
            return;
        }
        try {
            while (true) {
                Object next = mQueue.take();
                if (next == STOP) {
                    break;
                }
                dispatch((T) next);
            }
        } catch (InterruptedException e) {
            mRunning.set(false);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Hands one message to every handler; a failing handler does not keep the others from it.
     */
    protected void dispatch(T message) {
        for (EventHandler<T> handler : mHandlers) {
            try {
                handler.handle(message);
            } catch (RuntimeException e) {
                Log.errorCategory("EGFW:" + mName, e);
            }
        }
    }

    /**
     * Writes the waiting messages into the sink, each under its position.
     */
    public void dump(DumpSink sink) {
        sink.set("name", mName);
        sink.set("running", isRunning());
        List<Object> waiting = new ArrayList<>(mQueue);
        DumpSink messages = sink.child("messages");
        int id = 0;
        for (Object message : waiting) {
            if (message == STOP) {
                continue;
            }
            @SuppressWarnings("unchecked")
            T typed = (T) message;
            dumpMessage(messages.child(String.valueOf(id)), id, typed);
            id++;
        }
    }

    /**
     * Writes one waiting message; subclasses write the message's own fields.
     */
    protected void dumpMessage(DumpSink sink, int id, T message) {
        sink.set("message", String.valueOf(message));
    }
}
