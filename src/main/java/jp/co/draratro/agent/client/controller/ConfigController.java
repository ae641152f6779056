/*
 * Declares two config-install actions: start a download-and-install, or abort it.
 */
package jp.co.draratro.agent.client.controller;

/**
 * Interface for ConfigController.
 */
public interface ConfigController extends Controller {
  void downloadConfigInstall();

  void abortConfigInstall();
}
