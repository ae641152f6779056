package com.velnenor.agent.asset.common.text_to_speech_ex;

import java.io.Closeable;

/**
 * This class presents application data store resources.
 */
public interface DataStore extends Closeable {
    
    /**
     * Data store that stores nothing.
     */
	public static final DataStore NULL_STORE = new DataStore() {

		public void open(String name) {}

		public boolean write(String key, String value) { return false; }

		public boolean remove(String key) { return false; }

		public boolean clear() { return false; }
		
		@Override
		public void close() {}
	};
}
