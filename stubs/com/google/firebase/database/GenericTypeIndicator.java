package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Stands in for Firebase's GenericTypeIndicator: an anonymous subclass names the generic type to
 * read a value as.
 */
public abstract class GenericTypeIndicator<T> {

    Type type() {
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        throw new DatabaseException("Not a direct subclass of GenericTypeIndicator");
    }
}
