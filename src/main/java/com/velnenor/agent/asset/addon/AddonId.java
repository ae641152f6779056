package com.velnenor.agent.asset.addon;

/**
 * アドオンのIDを表すインターフェース。
 */
public interface AddonId {
}
