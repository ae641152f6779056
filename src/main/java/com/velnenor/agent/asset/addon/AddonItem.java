/*
 * Holds one add-on's identifier, fixed at construction. Subclasses choose the id type, and
 * toString shows the id for logging.
 */
package com.velnenor.agent.asset.addon;

/**
 * アドオンを表すクラス。
 */
public abstract class AddonItem<T extends AddonId> {
    private final T addonId;

    protected AddonItem(T addonId){
        this.addonId = addonId;
    }

    public T getAddonId(){ return addonId; }

    @Override
    public String toString() {
        return "AddonItem{" +
                "mAddonItemId=" + addonId +
                '}';
    }
}
