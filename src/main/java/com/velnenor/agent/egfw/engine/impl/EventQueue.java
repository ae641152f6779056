/*
 * Adapts a generic message dispatcher to the event handler API. Each Event.Handler is wrapped in a
 * HandlerImpl the dispatcher can call, and the map from handler to wrapper lets removal hand the
 * same wrapper back. Dumping defers to the event itself.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.dump.DumpSink;
import com.velnenor.agent.egfw.engine.dispatch.EventHandler;
import com.velnenor.agent.egfw.engine.dispatch.MessageDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Queue that dispatches events to registered handlers.
 * 
 */
public class EventQueue extends MessageDispatcher<Event> implements Event.Dispatcher, Event.Queue {

	private static class HandlerImpl implements EventHandler<Event> {

		private final Event.Handler mHandler;

		HandlerImpl(final Event.Handler handler) {
			mHandler = Preconditions.checkNotNull(handler);
		}

		@Override
		public void handle(final Event e) {
			mHandler.handle(e);
		}
	}

	/**
	 * Keyed by the caller's handler, so lookups follow that handler's equals and hashCode.
	 */
	private Map<Event.Handler, HandlerImpl> mMap;

	public EventQueue(final String name) {
		super(Preconditions.checkNotEmpty(name) + "-EventQueue");
		mMap = new HashMap<Event.Handler, HandlerImpl>();
	}

	@Override
	public void addHandler(final Event.Handler handler) {
		Preconditions.checkNotNull(handler);
		// Checked before wrapping, so the dispatcher never holds two wrappers for one handler.
		Preconditions.checkArgument(!mMap.containsKey(handler));

		final HandlerImpl hi = new HandlerImpl(handler);
		super.addHandler(hi);
		mMap.put(handler, hi);
	}

	/**
	 * The cast to EventImpl reaches its package-private dump, which writes id, key, type full
	 * name, timestamp and parameters.
	 */
	@Override
	protected void dumpMessage(final DumpSink sink, final int id, final Event message) {
		((EventImpl) message).dump(sink);
	}

	@Override
	public void removeHandler(final Event.Handler handler) {
		// An unknown handler throws IllegalArgumentException and leaves the dispatcher untouched.
		final HandlerImpl hi = mMap.remove(handler);
		if (hi == null) {
			throw new IllegalArgumentException();
		}

		super.removeHandler(hi);
	}
}
