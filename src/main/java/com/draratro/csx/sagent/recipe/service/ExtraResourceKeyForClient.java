/*
 * Declares the key type whose getName result becomes a request's resource key, plus a shared
 * prefix constant.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Extraリソースをクライアントから呼び出す場合にkeyとして使用するためのインターフェースです。
 *
 */
public interface ExtraResourceKeyForClient extends Transportable {

    public static final String PREFIX = "CLIENT_";

    String getName();

}
