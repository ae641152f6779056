/*
 * Holds the OOBE flag as a read-once value: setOobe stores it and posts an OobeEvent, and pollOobe
 * returns it while clearing it. For example, setOobe(true) followed by two pollOobe calls returns
 * true and then false.
 */
package jp.co.draratro.agent.client.model.oobe;

import android.content.Context;

import jp.co.draratro.agent.client.model.BaseModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oobe状態を管理するモデルクラス。
 */
public class OobeModel extends BaseModel {

    /** ロガー */
    private final Logger mLogger = LoggerFactory.getLogger(OobeModel.class);

    /** Oobeが起動している場合はtrue */
    private boolean mOobe;

    public OobeModel(Context context) {
        super(context);
    }

    /**
     * Oobeが起動中かどうかを確認する。
     * ただし、本メソッドを呼び出した後はoobeを未起動状態に移行する。
     * @return Oobeが起動している場合はtrue
     */
    public boolean pollOobe() {
        boolean ret = mOobe;
        if (mOobe) {
            // Clearing after reading makes a true value be reported to only one caller.
            mOobe = false;
        }
        return ret;
    }

    /**
     * Oobe起動状況を設定する。
     * @param oobe Oobeが起動している場合はtrue
     */
    public void setOobe(boolean oobe) {
        mLogger.debug("setOobe {}", oobe);
        mOobe = oobe;
        // The event is posted on every call, even when the value is unchanged or false.
        postEvent(new OobeEvent(OobeEvent.OobeEventType.REQUEST_UPDATE_IS_OOBE));
    }
}
