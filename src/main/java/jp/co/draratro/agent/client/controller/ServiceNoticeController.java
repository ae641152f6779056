package jp.co.draratro.agent.client.controller;

/**
 * Both checks are no-ops unless a voice has been selected.
 */
public interface ServiceNoticeController extends Controller {
  /**
   * Check service notice information.
   * A voice must be selected before checking.
   */
  void checkServiceNotice();

  /**
   * Check client version update information.
   * A voice must be selected before checking.
   */
  void checkClientUpdateInfo();
}
