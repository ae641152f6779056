package com.velnenor.agent.asset.addon;

import java.util.List;

/**
 * アドオンの検出状況を通知するリスナー。
 */
public interface AddonListener {

    /**
     * AddonManagerへのリスナー登録時に一度だけ呼ばれる。
     * @param addons 検出されたアドオン（この時点で存在するアドオン）。
     */
    void onDetected(List<AddonItem> addons);

    /**
     * アドオンの追加を通知する。
     * @param addons 追加されたアドオン。
     */
    void onAdded(List<AddonItem> addons);

    /**
     * アドオンの削除を通知する。
     * @param addons 削除されたアドオン。
     */
    void onRemoved(List<AddonItem> addons);

    /**
     * アドオンの更新を通知する。
     * @param addons 更新されたアドオン。
     */
    void onUpdated(List<AddonItem> addons);
}
