/*
 * Wraps a reflective Method so it can be externalized as its declaring class, name and parameter
 * types, and resolved back into a Method when read. writeTo and readFrom must keep the same order
 * of values: Class, then String, then Class array.
 */
package com.draratro.csx.sagent.fw.serialize.wrapper;

import com.draratro.csx.sagent.fw.common.ReflectiveObject;
import com.draratro.csx.sagent.fw.util.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentExternalizable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;

import java.lang.reflect.Method;

public final class MethodWrapper extends ReflectiveObject implements SAgentExternalizable {

    private Method mMethod;

    private MethodWrapper(Method method) {
        // The factory of is the only way in, so every wrapper starts with a non-null method.
        Preconditions.checkNotNull(method, "method");
        mMethod = method;
    }

    public static MethodWrapper of(Method method) {
        return new MethodWrapper(method);
    }

    public Method get() {
        return mMethod;
    }

    @Override
    public void readFrom(SAgentExternalizable.ValueReader reader) {
        // Reads values in exactly the order writeTo wrote them.
        Class cls = reader.read(Class.class);
        String name = reader.read(String.class);
        Class[] parameterTypes = reader.read(Class[].class);
        try {
            // getDeclaredMethod finds only methods declared by this class itself, at any access
            // level, not inherited ones; lookup failures are rethrown as
            // SAgentSerializationException.
            mMethod = cls.getDeclaredMethod(name, parameterTypes);
        } catch (SecurityException e) {
            throw new SAgentSerializationException(e);
        } catch (NoSuchMethodException e) {
            throw new SAgentSerializationException(e);
        }
    }

    @Override
    public void writeTo(SAgentExternalizable.ValueWriter writer) {
        // XXX: mMethod を null 可能にする場合はこの仕様でいいのか検討
        writer.writeValue(mMethod.getDeclaringClass(), Class.class);
        // The name plus parameter types identifies overloads, since methods with the same name
        // differ only in parameters.
        writer.writeValue(mMethod.getName(), String.class);
        writer.writeValue(mMethod.getParameterTypes(), Class[].class);
    }
}
