/*
 * Enumerates common command kinds as Transportable values, with the single constant COMMON_SEARCH.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum CommonCommandType implements Transportable {
  COMMON_SEARCH
}
