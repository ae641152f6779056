/*
 * Immutable pair of a result limit and a timeout for a contact query, made either with fixed
 * defaults or through the nested builder, whose two fields are copied into the new instance.
 */
package com.draratro.csx.sagent.recipe.common.contacts;

/**
 * 
 * Holds the limit and timeout values for a contact query.
 * 
 */
public final class QueryWindow {
    
    /*
     * fields
     */
    
    private final int limit;
    
    private final long timeout;
    
    /**
     * Constructor
     */
    public QueryWindow() {
        // Defaults of the no-argument constructor: at most 100 results and a timeout of 0.
        this.limit = 100;
        this.timeout = 0;
    }
    
    /**
     * Constructor
     * 
     * @param config
     *            MatchConfigBuilder instance
     */
    public QueryWindow(MatchConfigBuilder config) {
        // Reads the builder's private fields directly, which a nested class permits; changing the
        // builder afterwards does not affect this instance.
        this.limit = config.limit;
        this.timeout = config.timeout;
    }
    
    /**
     * Get the timeout value
     * 
     * @return The timeout value for the query
     */
    public long getTimeout() {
        return timeout;
    }
    
    /**
     * Get the limit for data fetching
     * 
     * @return The maximum number of items to fetch.
     */
    public int getLimit() {
        return this.limit;
    }
    
    /**
     * Builder for a QueryWindow instance
     * 
     */
    public static class MatchConfigBuilder {
        /**
         * Unset builder fields keep the Java default of 0, so new MatchConfigBuilder().build()
         * gives a limit of 0, not the 100 of the no-argument constructor.
         */
        private int limit;
        
        private long timeout;
        
        /**
         * Set the maximum result size to be fetched.
         * 
         * @param limit
         *            the maximum number of results.
         * @return The current builder configuration object.
         */
        public MatchConfigBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }
        
        /**
         * Specify the timeout value.
         * 
         * @param timeout
         *            the maximum time a query can take.
         * @return The current builder configuration object.
         */
        public MatchConfigBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }
        
        /**
         * Build the query window instance
         * 
         * @return The populated QueryWindow
         */
        public QueryWindow build() {
            // The builder can be reused; each call makes a new instance from its current values.
            return new QueryWindow(this);
        }
    }
    
}
