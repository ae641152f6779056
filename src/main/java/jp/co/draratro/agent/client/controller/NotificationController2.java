/*
 * Adds and deletes notifications through the NotificationModel and switches notification access
 * through the SecurityModel. It implements only the empty Controller interface, so callers use
 * this concrete class directly.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;
import jp.co.draratro.agent.client.model.security.SecurityModel;

/**
 * Controller for notifications and notification access.
 */
public class NotificationController2 implements Controller {
  private NotificationModel mNotificationModel;
  private SecurityModel mSecurityModel;

  public NotificationController2(final NotificationModel notificationModel,
      final SecurityModel securityModel) {
    // Both models are required; a null fails at construction rather than on a later call.
    checkNotNull(notificationModel);
    checkNotNull(securityModel);

    this.mNotificationModel = notificationModel;
    this.mSecurityModel = securityModel;
  }

  public void add(NotificationObject notificationObject) {
    // add and delete both reject a null notification with NullPointerException before the model is
    // touched.
    checkNotNull(notificationObject);

    mNotificationModel.add(notificationObject);
  }

  public void delete(NotificationObject notificationObject) {
    checkNotNull(notificationObject);

    mNotificationModel.delete(notificationObject);
  }

  /**
   * Set notification access enabled/disabled.
   *
   * @param shouldBeEnabled If true, enable notification access.
   */
  public void setNotificationAccess(final boolean shouldBeEnabled) {
    mSecurityModel.setNotificationAccess(shouldBeEnabled);
  }
}
