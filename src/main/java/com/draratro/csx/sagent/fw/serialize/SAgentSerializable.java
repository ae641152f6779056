package com.draratro.csx.sagent.fw.serialize;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * A tag indicates that the class is what SAgentSerializer deals with.
 */
public interface SAgentSerializable extends Transportable {

}
