package jp.co.draratro.agent.client.controller;

/**
 * Interface for LogController
 */
public interface LogController extends Controller {
}
