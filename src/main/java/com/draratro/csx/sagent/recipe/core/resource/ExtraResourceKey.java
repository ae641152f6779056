package com.draratro.csx.sagent.recipe.core.resource;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Resourceのキーとして使用する.
 */
public interface ExtraResourceKey extends Transportable {

    /**
     * Resourceのキー名を取得する.
     *
     * @return Resourceのキー名
     */
    String getName();

}
