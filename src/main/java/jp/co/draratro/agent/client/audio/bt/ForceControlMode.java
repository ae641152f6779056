/*
 * Selects how SCO switching is forced, each constant carrying an int code and a display label.
 * fromValue maps a code back by scanning all constants, so -1 gives DEFAULT and 2 gives FORCE_B.
 * Any unknown code, such as 3, throws IllegalArgumentException.
 */
package jp.co.draratro.agent.client.audio.bt;

  /**
   * 強制切替モード
   * コントロール・タイプ（NOPは無効化、Aは AudioManagerを利用するAndroid標準の制御、BはBluetoothHeadsetを利用したKizi指定方式）
   */
  public enum ForceControlMode {

    DEFAULT(- 1, "Default"),
    FORCE_NOP(0, "No Control"),
    FORCE_A(1, "AudioManager API"),
    FORCE_B(2, "BluetoothHeadset API");

    private final int value;
    private final String mText;

    ForceControlMode(int value, String text) {
      this.value = value;
      this.mText = text;
    }

    public static ForceControlMode fromValue(int categoryValue) {

      for (ForceControlMode category : ForceControlMode.values()) {

        if (category.getInt() == categoryValue) {
          return category;
        }
      }
      throw new IllegalArgumentException();
    }

    public int getInt() {
      return value;
    }

    @Override
    public String toString() {
      return mText;
    }
  }
