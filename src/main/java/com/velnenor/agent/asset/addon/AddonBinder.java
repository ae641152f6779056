package com.velnenor.agent.asset.addon;

import java.io.Closeable;

/**
 * アドオンをバインドするクラス
 * アドオンを検出/追加/更新/削除された場合に
 * {@link AddonListener} に通知する。
 */
public interface AddonBinder extends Closeable {
    /**
     * アドオンリスナーから購読を開始する。
     * @param l リスナー。
     */
    void addListener(AddonListener l);

    /**
     * アドオンリスナーからの購読を解除する。
     * @param l リスナー。
     */
    void removeListener(AddonListener l);
}
