/*
 * Collects distinct AddonBinder instances and passes them to a new AddonManagerImpl. The private
 * constructor leaves create() as the only way in, and addBinder returns the builder so calls can
 * chain.
 */
package com.velnenor.agent.asset.addon;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

/**
 * AddonManagerを生成するクラス
 */
public final class AddonManagerBuilder {
    private final Set<AddonBinder> binders = new HashSet<>();

    private AddonManagerBuilder(){
    }

    public static AddonManagerBuilder create(){
        return new AddonManagerBuilder();
    }

    /**
     * AddonManagerのインスタンスを生成する。
     * @return 生成されたAddonManager。
     */
    public AddonManager build() {
        // Hands over the builder's own set. The manager wraps it and makes a separate copy to
        // track binders still pending detection.
        return new AddonManagerImpl(binders);
    }

    /**
     * アドオンを取得する方式を定義する{@link AddonBinder}を登録する。
     * @param binder 追加するAddonBinder。重複して追加できない。
     * @return AddonManagerBuilderのインスタンス
     */
    public AddonManagerBuilder addBinder(AddonBinder binder){
        // Set.add returns false for a binder that is already present, and checkArgument then
        // throws IllegalArgumentException with this message.
        Preconditions.checkArgument(binders.add(binder), "binder is already appended.");
        return this;
    }
}
