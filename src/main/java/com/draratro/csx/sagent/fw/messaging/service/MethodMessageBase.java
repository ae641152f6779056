/*
 * Shared base for the invocation, return and exception messages. It turns constructor arguments
 * into the data list and exposes the method held in each subclass's metadata. Subclasses must
 * supply getMetaData, which getMethod reads.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.serialize.SerializedName;
import com.draratro.csx.sagent.fw.serialize.wrapper.MethodWrapper;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Common implementation for {@link MethodInvocationMessage} {@link MethodReturnMessage} and {@link MethodExceptionMessage}.
 *
 */
abstract class MethodMessageBase extends SAgentMessage {

    private static final long serialVersionUID = -2746949362775765387L;

    /**
     * The varargs become the data list; with no arguments the list is empty.
     */
    MethodMessageBase(Object... args) {
        super(Arrays.asList(args));
    }

    @Override
    protected abstract MetaData getMetaData();

    public Method getMethod() {
        return getMetaData().getMethod();
    }

    abstract static class MetaData extends SAgentMessage.MetaData {
        private static final long serialVersionUID = -5944456606031131876L;
        @SerializedName("method")
        private final MethodWrapper mMethod;

        MetaData(Method method) {
            // The method is stored wrapped and serialized under the name "method"; getMethod
            // unwraps it.
            mMethod = MethodWrapper.of(method);
        }

        public final Method getMethod() {
            return mMethod.get();
        }
    }
}
