package com.draratro.csx.sagent.common.util.common;

/**
 * マーカーインタフェース
 */
public interface Transportable {

}
