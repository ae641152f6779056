/*
 * Immutable key identifying a rule, wrapping a non-null string. Equality and hash code follow that
 * string, so rules can be looked up by key.
 */
package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

public final class RuleId {

  private final String mKey;

  private RuleId(String key) {
    mKey = checkNotNull(key);
  }

  /**
   * A null argument throws NullPointerException from the constructor.
   */
  public static RuleId of(String nluId) {
    return new RuleId(nluId);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RuleId)) {
      return false;
    }
    RuleId that = (RuleId) o;
    return mKey.equals(that.mKey);
  }

  public String getKey() {
    return mKey;
  }

  @Override
  public int hashCode() {
    return mKey.hashCode();
  }

  @Override
  public String toString() {
    return "NluRuleKey{" +
        "mKey='" + mKey + '\'' +
        '}';
  }
}
