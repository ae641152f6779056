package com.draratro.csx.sagent.fw.messaging.service;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * Response message of remote method invocations.
 * It holds the return value of the invoked method, or no data if the method returns void.
 *
 */
public class MethodReturnMessage extends MethodMessageBase {

    public static final String MESSAGE_TYPE = "METHOD_RETURN";
    private static final long serialVersionUID = -2488365305298941126L;

    private MetaData mMeta;

    public MethodReturnMessage(MethodInvocationMessage invocation, Object value) {
        this(invocation.getMethod(), value);
    }

    /**
     * Constructor from caller's parameters.
     *
     * @param method
     *            The method should be invoked remotely.
     * @param value
     *            the result of remote method invocation.
     */
    public MethodReturnMessage(Method method, Object value) {
        // Starts with no data, so a void method keeps an empty list.
        super();
        mMeta = new MetaData(method);
        // Data is set only when the return type is not void, so isVoid and getReturn depend on
        // this check.
        if (getDataType().size() > 0) {
            setData(Collections.singletonList(value));
        }
    }

    @Override
    protected MetaData getMetaData() {
        return mMeta;
    }

    /**
     * Gets result of remote method invocation.
     *
     * @return {@code null} if the method returns with 'void'.
     */
    public Object getReturn() {
        // A null return from a non-void method is still wrapped in the list, so it is not mistaken
        // for void.
        return isVoid() ? null : getData(0);
    }

    public boolean isVoid() {
        return isEmpty();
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

        private static final long serialVersionUID = -7433277850900199502L;

        MetaData(Method method) {
            super(method);
        }

        @Override
        protected List<Type> getDataTypes() {
            Type t = getMethod().getGenericReturnType();
            // Only primitive void yields no type; a method returning Void still carries one value.
            return void.class == t ? Collections.<Type>emptyList() : Collections.singletonList(t);
        }

        @Override
        public String getMessageType() {
            return MESSAGE_TYPE;
        }
    }

}
