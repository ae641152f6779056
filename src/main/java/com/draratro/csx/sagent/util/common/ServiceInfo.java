package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.fw.common.ReflectiveObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

/**
 * Base class of ServiceInfo which has basic information of service.
 */
public abstract class ServiceInfo extends ReflectiveObject implements SAgentSerializable {
}
