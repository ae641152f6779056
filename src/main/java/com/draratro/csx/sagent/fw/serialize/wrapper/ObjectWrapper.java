/*
 * Pairs a non-null value with its runtime class and the version taken from that class's
 * SerializationVersion annotation, stored under the short serialized names @d, @c and @v.
 */
package com.draratro.csx.sagent.fw.serialize.wrapper;

import com.draratro.csx.sagent.fw.serialize.SerializedName;
import com.draratro.csx.sagent.fw.util.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.fw.serialize.SerializationVersion;

public class ObjectWrapper implements SAgentSerializable {

    @SerializedName("@d")
    private Object mValue;
    @SuppressWarnings("unused")
    @SerializedName("@c")
    private Class<?> mClass;
    @SuppressWarnings("unused")
    @SerializedName("@v")
    private int mVersion;

    public ObjectWrapper(Object value) {
        mValue = Preconditions.checkNotNull(value, "value");
        mClass = mValue.getClass();
        // Without the annotation mVersion keeps its default of 0; for a class annotated with value
        // 2 it becomes 2.
        SerializationVersion sv = mClass.getAnnotation(SerializationVersion.class);
        if (sv != null) {
            mVersion = sv.value();
        }
    }
}
