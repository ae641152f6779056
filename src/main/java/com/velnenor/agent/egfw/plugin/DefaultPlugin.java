/*
 * Subclass that keeps every default of PluginBase2 without overriding anything.
 */
package com.velnenor.agent.egfw.plugin;

class DefaultPlugin extends PluginBase2 {
}
