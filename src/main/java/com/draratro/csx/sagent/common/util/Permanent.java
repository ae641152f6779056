package com.draratro.csx.sagent.common.util;

/**
 * 永続化を意図したクラスであることを表すinterface
 */
public interface Permanent {

}
