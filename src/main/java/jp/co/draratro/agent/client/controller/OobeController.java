package jp.co.draratro.agent.client.controller;

/**
 * Interface for OobeController.
 */
public interface OobeController extends Controller {
}
