/*
 * Carries a Throwable back as the response to a method invocation, so that a proxy caller can
 * rethrow it. The throwable is wrapped and stored as the only data element. The metadata records
 * the target method, fixes the data type list to the wrapper class and reports the type code
 * METHOD_EXCEPTION. Serialization goes through the read and write hooks below, which the base
 * message calls before it handles the data.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.fw.util.Preconditions;
import com.draratro.csx.sagent.fw.serialize.wrapper.ThrowableWrapper;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * Messaging to return the exception.
 *
 */
public class MethodExceptionMessage extends MethodMessageBase {

    public static final String MESSAGE_TYPE = "METHOD_EXCEPTION";
    private static final long serialVersionUID = -6619130863140835369L;

    private MetaData mMeta;

    public MethodExceptionMessage(MethodInvocationMessage invocation, Throwable thrown) {
        this(invocation.getMethod(), thrown);
    }

    public MethodExceptionMessage(Method method, Throwable thrown) {
        super(new ThrowableWrapper(thrown));
        mMeta = new MetaData(method, thrown);
    }

    @Override
    protected MetaData getMetaData() {
        return mMeta;
    }

    public Throwable getThrown() {
        // Exactly one element, the wrapper, is expected here, because the cast on the next line
        // relies on it.
        Preconditions.checkState(getData().size() == 1, "getData().size() == 1");
        return ((ThrowableWrapper) getData(0)).get();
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

        private static final long serialVersionUID = -3579439746910892555L;

        /**
         * Only the method is kept in metadata; the throwable travels as data, not as metadata.
         */
        MetaData(Method method, Throwable e) {
            super(method);
        }

        @Override
        public List<Type> getDataTypes() {
            return Arrays.<Type> asList(ThrowableWrapper.class);
        }

        @Override
        public String getMessageType() {
            return MESSAGE_TYPE;
        }

    }
}
