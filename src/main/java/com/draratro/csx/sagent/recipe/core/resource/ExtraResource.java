/*
 * A growable list of arbitrary objects marked Transportable, with no behavior of its own.
 */
package com.draratro.csx.sagent.recipe.core.resource;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;

/**
 * 追加のリソースを格納するリスト.
 */
public final class ExtraResource extends ArrayList<Object> implements Transportable {

    private static final long serialVersionUID = 1L;

}
