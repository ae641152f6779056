package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;

/**
 * Frame is a result of which semantic slot with plain interaction name. It does not have complex data type.
 */
public abstract class Frame {
  private final NluGroup mNluGroup;
  private final String mReadOut;

  /**
   * Package-private, so only classes in this package can extend Frame.
   */
  Frame(NluGroup nluGroup, String readOut) {
    mNluGroup = checkNotNull(nluGroup);
    mReadOut = readOut;
  }

  public Optional<String> getReadOut() {
    return Optional.fromNullable(mReadOut);
  }

  public NluGroup getNluGroup() {
    return mNluGroup;
  }

  @Override
  public String toString() {
    return "Frame{" +
        "mNluGroup=" + mNluGroup +
        ", mReadOut='" + mReadOut + '\'' +
        '}';
  }
}
