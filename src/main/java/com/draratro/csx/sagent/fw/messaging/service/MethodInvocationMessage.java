/*
 * Request message for a remote call. The call arguments become the data list, and the metadata
 * keeps the target method. The data types are the method's generic parameter types, so each
 * argument is written and read with its declared type, and the type code is METHOD_INVOCATION.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * Messaging to execute in remote in the same runtime behavior of normal method invocation.
 *
 */
public class MethodInvocationMessage extends MethodMessageBase {

    public static final String MESSAGE_TYPE = "METHOD_INVOCATION";
    private static final long serialVersionUID = -2692133320195350751L;

    private MetaData mMeta;

    public MethodInvocationMessage(Method method, Object... arguments) {
        super(arguments);
        mMeta = new MetaData(method);
    }

    /**
     * Returns a new array copied from the read-only data list, in parameter order.
     */
    public Object[] getArguments() {
        return getData().toArray();
    }

    @Override
    protected MetaData getMetaData() {
        return mMeta;
    }

    @Override
    protected void readMetaDataFrom(ValueReader valueReader) {
        mMeta = valueReader.read(MetaData.class);
    }

    @Override
    protected void writeMetaDataTo(ValueWriter valueWriter) {
        valueWriter.writeValue(mMeta, MetaData.class);
    }

    protected static class MetaData extends MethodMessageBase.MetaData {

        private static final long serialVersionUID = -5944456606031131876L;

        MetaData(Method m) {
            super(m);
        }

        @Override
        public List<Type> getDataTypes() {
            // Types come from the method rather than from the argument values, so a null argument
            // is still written with its declared type, for example String.
            return Arrays.<Type> asList(getMethod().getGenericParameterTypes());
        }

        @Override
        public String getMessageType() {
            return MESSAGE_TYPE;
        }

    }

}
