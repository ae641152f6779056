/*
 * Lets PluginController obtain engine instances without naming the concrete class.
 */
package com.velnenor.agent.egfw.plugin;

/*package-private*/
interface EngineFactory {

    EgfwPluginManager createEngine();
}
