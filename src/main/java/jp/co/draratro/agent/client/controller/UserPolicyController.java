package jp.co.draratro.agent.client.controller;

/**
 * Interface for UserPolicyController.
 */
public interface UserPolicyController extends Controller {
}
