package com.draratro.csx.sagent.common.util.common;

/**
 * Contextの独自ベースクラス
 */
public abstract class BaseContext {

}
