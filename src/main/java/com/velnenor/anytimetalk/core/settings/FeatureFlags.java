/*
 * Process-wide holder of three boolean switches, reached only through getInstance; each flag
 * starts false until its setter is called.
 */
package com.velnenor.anytimetalk.core.settings;

public class FeatureFlags {

  /**
   * Built eagerly when the class loads, so getInstance never returns null.
   */
  private static final FeatureFlags INSTANCE = new FeatureFlags();

  private boolean alwaysRefreshNwTokenEnabled;
  private boolean showToastForCandidateTypeEnabled;
  private boolean turnAllCountryEnabled;

  public static FeatureFlags getInstance() {
    return INSTANCE;
  }

  public void setAlwaysRefreshNwTokenEnabled(boolean enabled) {
    alwaysRefreshNwTokenEnabled = enabled;
  }

  public void setShowToastForCandidateTypeEnabled(boolean enabled) {
    showToastForCandidateTypeEnabled = enabled;
  }

  public void setTurnAllCountryEnabled(boolean enabled) {
    turnAllCountryEnabled = enabled;
  }
}
