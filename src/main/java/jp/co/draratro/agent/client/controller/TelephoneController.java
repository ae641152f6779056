package jp.co.draratro.agent.client.controller;

/**
 * Interface for TelephoneController
 */
public interface TelephoneController extends Controller {
}
