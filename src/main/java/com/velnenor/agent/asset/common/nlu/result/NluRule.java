package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Rule is a result of which semantic slot with plain interaction name.
 * It can have a complex structured data type.
 * It is more complex slot embedded rule than {@link Frame}.
 */
public class NluRule extends Frame {
  private final RuleId ruleKey;
  private final RegularExpression regex;
  private final ResultSourceFactory selectionPriority;

  public NluRule(RuleId ruleKey,
                 NluGroup nluGroup,
                 RegularExpression regex,
                 ResultSourceFactory selectionPriority,
                 String readOut) {
    // The group is checked for null in Frame before the fields below are set.
    super(nluGroup, readOut);
    this.ruleKey = checkNotNull(ruleKey);
    this.regex = checkNotNull(regex);
    this.selectionPriority = checkNotNull(selectionPriority);
  }

  public ResultSourceFactory getSelectionPriority() {
    return selectionPriority;
  }

  public RegularExpression getRegex() {
    return regex;
  }

  public RuleId getRuleKey() {
    return ruleKey;
  }

  @Override
  public String toString() {
    return "NluRule{Frame" +
        super.toString() +
        ", mNluRuleKey=" + ruleKey +
        ", mNluRegex=" + regex +
        ", mSelectionPriority=" + selectionPriority +
        '}';
  }
}
