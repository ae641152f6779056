package jp.co.draratro.agent.client.controller;

/**
 * Common interface implemented by all controllers.
 */
public interface Controller {
}
