/*
 * Builds a configuration object by reflection. It loads derivedClassName through the context's
 * class loader and, if that class extends superClass, calls its public (Context) constructor. If
 * the class is missing, incompatible or fails to construct, it logs and instead calls superClass's
 * own (Context) constructor, made accessible so that a protected one works. A null class loader
 * returns null with no fallback.
 */
package com.velnenor.aa.s3lib;

import android.content.Context;

import com.velnenor.aa.s3lib.util.S3Log;

import java.lang.reflect.Constructor;

public class ConfigUtils {
    public static <T> T install(Context ctx, Class<T> superClass, String derivedClassName) {
        try {
            ClassLoader cl = ctx.getClassLoader();
            if (cl == null) {
                return null;
            }
            Class<?> derivedClass = cl.loadClass(derivedClassName);
            if (superClass.isAssignableFrom(derivedClass)) {
                T derivedInstance = superClass.cast(derivedClass.getConstructor(Context.class).newInstance(ctx));
                S3Log.i("Config", "Using user configuration");
                return derivedInstance;
            } else {
                // This exception is caught by the generic catch just below, so an incompatible
                // class only leads to a log line and the fallback.
                throw new IllegalArgumentException(derivedClassName + " is not compatible with " + superClass.getName());
            }
        } catch (ClassNotFoundException e) {
            S3Log.i("Config", "Using default configuration since " + derivedClassName + " was not exist on this package");
        } catch (Exception e) {
            S3Log.i("Config", "Failed to create an instance of " + derivedClassName, e);
        }
        try {
            Constructor<T> defaultConstructor = superClass.getDeclaredConstructor(Context.class);
            defaultConstructor.setAccessible(true);
            return defaultConstructor.newInstance(ctx);
        } catch (Exception e2) {
        }
        // Reached only when the fallback constructor itself threw.
        throw new InternalError();
    }
}
