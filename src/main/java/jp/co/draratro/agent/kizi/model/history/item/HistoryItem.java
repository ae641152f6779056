/*
 * Stores an object as two strings, its runtime class name and its Gson JSON text, so it can pass
 * through Java serialization even when the object itself is not serializable. It rebuilds a new
 * instance from those strings on request. A null object is stored as two nulls and comes back as
 * null.
 */
package jp.co.draratro.agent.kizi.model.history.item;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Serializable holder of an object.
 * The object is kept as its class name and its Gson representation.
 *
 */
public class HistoryItem<T> implements Serializable {
    private static final long serialVersionUID = -5l;

    @SuppressWarnings("unused")
    private final String mClassName;

    @SuppressWarnings("unused")
    private final String mClassObject;

    public HistoryItem(final T instance) {
        if (instance == null) {
            mClassName = mClassObject = null;
        } else {
            mClassName = instance.getClass().getName();
            // The class name comes from the runtime class, not from T, so an instance of a
            // subclass is rebuilt as that subclass.
            mClassObject = new Gson().toJson(instance);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<T> getClassName(final String iClassName) {
        try {
            return (Class<T>) Class.forName(mClassName);
        } catch (final ClassNotFoundException e) {
            // An unknown class name yields null, which getHistoryItem passes on as its result.
            return null;
        }
    }

    private Object getObject(final String iRawObject, final Class<?> iClass) {
        return new Gson().fromJson(iRawObject, iClass);
    }

    /**
     * Each call parses the JSON again, so each call returns a new, separate instance.
     */
    public T getHistoryItem() {
        if (mClassName != null) {
            if (mClassObject == null) {
                return null;
            }

            final Class<T> _class = getClassName(mClassName);
            if (_class != null) {
                return (T) getObject(mClassObject, _class);
            }
        }

        return null;
    }
}
