package com.velnenor.agent.asset.common.nlu.interaction.handling;

import static com.google.common.base.Preconditions.checkNotNull;

import com.velnenor.agent.asset.common.nlu.NluPriorities;
import com.velnenor.agent.asset.common.nlu.result.NluPriority;

/**
 * This class is for management of NluInteraction handling.
 * If "systemId" is found in <code>NluInteraction</code>, it should sent the information to the
 * external system("systemId" is used).
 * If "systemID" is not found in <code>NluInteraction</code>, it should be handled at Agent itself.
 */
public class ExternalInteractionHandling {

  /**
   * Shared instance with no system id, so isHandledExternalSystem() is false and the Agent handles
   * the interaction itself.
   */
  public static final ExternalInteractionHandling EMPTY = new ExternalInteractionHandling(null);

  private final String systemId;

  private final NluPriority nluPriority;

  /**
   * create ExternalInteractionHandling object.
   */
  @Deprecated
  public ExternalInteractionHandling(String systemId) {
    // Falls back to the default priority, so getNluPriority() never throws for objects built this
    // way.
    this(systemId, NluPriorities.priorityDefault);
  }

  /**
   * create ExternalInteractionHandling object.
   */
  public ExternalInteractionHandling(String systemId, NluPriority nluPriority) {
    this.systemId = systemId;
    this.nluPriority = nluPriority;
  }

  public NluPriority getNluPriority() {
    // Throws NullPointerException when built with a null priority, even though
    // isHandledExternalSystem() only looks at the system id.
    return checkNotNull(nluPriority, "must call #isHandledExternalSystem() before");
  }

  /**
   * This method returns true if Nlu Interaction should be sent to external system.
   * Otherwise return false that Agent should handle.
   * @return true: systemId exists: sent information to external system
   *           <BR>
   *         false: systemId does not exists: handled at Agent itself.
   */
  public boolean isHandledExternalSystem() {
    // Only a null id means local handling; an empty string still counts as an external system.
    return systemId != null;
  }

  /**
   * get the system ID.
   * @return the system ID if it is known.
   * @exception java.lang.NullPointerException no this system id exists.
   */
  public String getSystemId() {
    // Throws NullPointerException when no id is set; check isHandledExternalSystem() first.
    return checkNotNull(systemId, "must call #isHandledExternalSystem() before");
  }

  @Override
  public String toString() {
    return "ExternalInteractionHandling{"
            + "mSystemId='" + systemId + '\''
            +  ", mNluPriority=" + nluPriority
            + '}';
  }
}
