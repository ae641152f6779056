package com.velnenor.agent.asset.addon;

import java.io.Closeable;

/**
 * アドオンを管理するためのインターフェースです
 */
public interface AddonManager extends Closeable {

    /**
     * インストールされたすべてのアドオンを通知するためのリスナーを追加する。登録後、onDetectedメソッドが呼び出される。
     * だたし、AddonManagerBuilder.addBinder()を使用して、同じアドオンのBinderを複数追加してはいけない。
     * 複数追加された場合、AddonListener#onAddedが複数回呼び出される。
     * @param listener　登録するリスナー
     * @see AddonListener#onDetected(java.util.List)
     */
    void addListener(AddonListener listener);

    /**
     * インストールされたアドオンの通知に使用されたリスナーを削除する
     * @param listener 接続解除されたリスナー
     */
    void removeListener(AddonListener listener);
}
